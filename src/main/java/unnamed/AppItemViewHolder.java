/*
 * Builds and updates the views of one app row in a list. createContentView, getBottomContentView
 * and createOpView create the title, rating, info texts, middle images, progress bars and the
 * action button and keep them in fields, and the setters change those fields later, most of them
 * doing nothing when their view was not created. Most setters wrap their changes in a matching
 * enableRequestLayout and disableRequestLayout pair. The action area shows either opText or
 * opProgressBar: setOpText hides the bar and setOpProgress hides the text. Middle images are kept
 * in slot order through the slotMask bits, and a recommend widget can be placed in a FrameLayout
 * container once a subclass supplies bindWidget.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.BaseAppInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketProgressBar;
import com.priravan.market.ui.widget.RichTxtView;
import com.priravan.market.ui.widget.TextWithDrawableView;
import com.azyx.play.R;

/**
 * Abstract row holder, generic over its bound Data. It listens for clicks on its own op view and
 * reports them through OnItemClickListener.
 */
public abstract class AppItemViewHolder<Data> extends ExpandableItemView<Data>
        implements SectionViews, View.OnClickListener {

    protected TextView titleText;
    protected TextWithDrawableView titleWithDrawable;
    protected RatingBar ratingBar;
    protected TextView centerProgressLeftInfo;
    protected TextView centerProgressRightInfo;
    protected TextView centerInfo;
    protected TextView centerInfoWithoutImg;
    protected TextView rightInfo;
    protected TextView rightInfoWithoutImg;
    protected TextView bottomInfo;
    protected TextView bottomRightInfo;
    protected RichTxtView bottomRichInfo;
    protected View centerContainer;
    protected View centerContainerWithoutImg;
    protected View centerContainerWithImg;
    protected View bottomContainer;
    /**
     * Three positions filled by findMiddleImages. setMiddleImageSlot moves drawables between
     * indexes so that filled slots stay in bit order from index 0 upward.
     */
    private View[] middleImages;
    private TextView[] textViews;
    protected TextView opText;
    protected MarketProgressBar opProgressBar;
    protected MarketProgressBar bottomProgressBar;
    protected TextProgressBar multipleProgressBar;
    protected RelativeLayout progressLayout;
    protected RelativeLayout centerProgressLayout;
    /**
     * Receives op-view clicks from onClick. When it is null, those clicks are ignored.
     */
    protected OnItemClickListener clickListener;
    private FrameLayout widgetContainer;
    /**
     * Recommend widget stored by setWidget. bindView and refreshGif forward to it when it is
     * present.
     */
    private AppRecommendView widget;
    /**
     * Bit set of the middle-image slots that hold a drawable: 0x1, 0x2 and 0x4 each name one slot,
     * so 0x7 means all three. hideMiddleImages and invisibleMiddleImages clear it, and
     * setMiddleImageSlot reads it to decide where a new drawable goes.
     */
    private int slotMask = 0x00000000;
    /** Set by setOpStyleAnimated. setOpStyle switches the look at once either way. */
    private boolean opStyleAnimated = true;

    /**
     * Callback for taps on the action area. onClick passes the holder itself, so the listener can
     * reach its data and its views.
     */
    public interface OnItemClickListener {
        void onOpViewClick(AppItemViewHolder<?> item);
    }

    public AppItemViewHolder(MarketBaseActivity activity, ListContext context, Data data) {
        super(activity, context, data);
    }

    public AppItemViewHolder(MarketBaseActivity activity, ListContext context, Data data, boolean useCache) {
        super(activity, context, data, useCache);
    }

    public View[] getMiddleImages() {
        return middleImages;
    }

    protected MarketProgressBar getOpProgressBar() {
        return opProgressBar;
    }

    protected TextView getOpText() {
        return opText;
    }

    protected TextView getBottomInfo() {
        return bottomInfo;
    }

    protected RichTxtView getBottomRichInfo() {
        return bottomRichInfo;
    }

    public TextView getCenterInfo() {
        return centerInfo;

    }

    public TextView getCenterInfoWithoutImg() {
        return centerInfoWithoutImg;

    }

    /**
     * Replaces any earlier listener. Passing null stops op-view callbacks.
     */
    public void setStateListener(OnItemClickListener stateListener) {
        this.clickListener = stateListener;
    }

    @Override
    public void setIconDrawable(Drawable iconDrawable, boolean runTransition) {
        // Layout requests are enabled only around the super call, the same bracketing most setters
        // here use.
        enableRequestLayout();
        super.setIconDrawable(iconDrawable, runTransition);
        disableRequestLayout();
    }

    /**
     * The params are cast, so titleText must sit in a RelativeLayout. setLayoutParams is called
     * again so that the changed margin is applied.
     */
    public void setTitleTopMargin(int topMargin) {
        if (titleText != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleText
                    .getLayoutParams();
            params.topMargin = topMargin;
            titleText.setLayoutParams(params);
        }
    }

    /**
     * Makes the drawable title visible before filling it. It then hands over the bitmaps and text
     * and invalidates, so the new bitmaps are painted.
     */
    public void setTitleWithDrawable(Bitmap[] bitmaps, CharSequence title) {
        if (titleWithDrawable != null) {
            setTitleWithDrawableVisible(true);
            enableRequestLayout();
            titleWithDrawable.setToDrawBmp(bitmaps);
            titleWithDrawable.setText(title);
            titleWithDrawable.invalidate();
            disableRequestLayout();
        }
    }

    public void setTitleWithDrawableVisible(boolean visible) {
        if (titleWithDrawable != null) {
            enableRequestLayout();
            titleWithDrawable.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            disableRequestLayout();
        }
    }

    public void setTitle(CharSequence title) {
        if (titleText != null) {
            enableRequestLayout();
            titleText.setText(title);
            disableRequestLayout();
        }
    }

    public void setTitleColor(int color) {
        if (titleText != null) {
            enableRequestLayout();
            titleText.setTextColor(color);
            disableRequestLayout();
        }
    }

    public void setTitleMaxWidth(int maxWidth) {
        if (titleText != null) {
            titleText.setMaxWidth(maxWidth);
        }
    }

    public void setTitleSize(float fontSize) {
        if (titleText != null) {
            enableRequestLayout();
            titleText.setTextSize(fontSize);
            disableRequestLayout();
        }
    }

    public void setRating(float rating) {
        if (ratingBar != null) {
            enableRequestLayout();
            ratingBar.setRating(rating);
            disableRequestLayout();
        }
    }

    /**
     * A 4dp gap between text and drawable is added only when a drawable is given, so text without
     * an icon starts flush. setCompoundDrawables uses the drawable's current bounds, so a caller
     * must set those bounds first or the drawable will not show.
     */
    public void setBottomInfo(CharSequence bottom, Drawable drawable) {
        if (bottomInfo != null) {
            enableRequestLayout();
            bottomInfo.setText(bottom);

            if (drawable == null) {
                bottomInfo.setCompoundDrawablePadding(0);
            } else {
                bottomInfo.setCompoundDrawablePadding(getActivity().dip2px(4.0F));
            }

            bottomInfo.setCompoundDrawables(drawable, null, null, null);
            disableRequestLayout();
        }
    }

    /**
     * Picks the target view by the text's trailing marker. A tripleSpace suffix shows the trimmed
     * text in rich mode and a doubleSpace suffix shows it in text mode, both in the delta color,
     * and either case hides the plain bottomInfo. Any other text goes to bottomInfo, and the rich
     * view is emptied and hidden. The tripleSpace test runs first, so it wins when both suffixes
     * match. bottom must be non-null because toString is called on it.
     */
    public void setBottomText(CharSequence bottom) {
        if (bottomInfo != null && bottomRichInfo != null) {
            enableRequestLayout();
            if (bottom.toString().endsWith(RichTxtView.tripleSpace)) {
                bottomRichInfo.setRichTextColor(getActivity().getColorRes(
                        R.color.item_delta_text));
                bottomRichInfo.setMode(RichTxtView.MODE_RICH);
                // trim drops the marker spaces, and any leading spaces, before the text is
                // displayed.
                bottomRichInfo.setRichText(bottom.toString().trim());
                bottomRichInfo.setVisibility(View.VISIBLE);
                bottomRichInfo.requestLayout();
                // bottomInfo is emptied as well as hidden, so its old text cannot come back when
                // setBottomInfoVisible makes it visible again.
                bottomInfo.setText("");
                bottomInfo.setVisibility(View.INVISIBLE);
            } else if (bottom.toString().endsWith(RichTxtView.doubleSpace)) {
                bottomRichInfo.setRichTextColor(getActivity().getColorRes(
                        R.color.item_delta_text));
                bottomRichInfo.setMode(RichTxtView.MODE_TEXT);
                bottomRichInfo.setRichText(bottom.toString().trim());
                bottomRichInfo.setVisibility(View.VISIBLE);
                bottomRichInfo.requestLayout();
                bottomInfo.setText("");
                bottomInfo.setVisibility(View.INVISIBLE);
            } else {
                bottomRichInfo.setMode(RichTxtView.MODE_TEXT);
                bottomRichInfo.setRichText("");
                bottomRichInfo.setVisibility(View.INVISIBLE);
                bottomRichInfo.requestLayout();
                bottomInfo.setText(bottom);
                bottomInfo.setVisibility(View.VISIBLE);
            }

            disableRequestLayout();
        }
    }

    public void setBottomRightInfo(CharSequence info) {
        if (bottomRightInfo != null) {
            enableRequestLayout();
            bottomRightInfo.setText(info);
            disableRequestLayout();
        }
    }

    /**
     * GONE frees the images' space. slotMask is cleared even when no images were found, so the
     * next setMiddleImage starts at index 0.
     */
    public void hideMiddleImages() {
        enableRequestLayout();
        if (middleImages != null) {
            for (View img : middleImages)
                img.setVisibility(View.GONE);
        }
        disableRequestLayout();
        slotMask = 0x00000000;
    }

    /**
     * Unlike hideMiddleImages, INVISIBLE keeps the images' space, and slotMask is cleared only
     * when the images exist.
     */
    public void invisibleMiddleImages() {
        if (middleImages != null) {
            enableRequestLayout();
            for (View img : middleImages)
                img.setVisibility(View.INVISIBLE);
            disableRequestLayout();
            slotMask = 0x00000000;
        }
    }

    /**
     * Always uses slot bit 0x1, so a second call while that bit is set changes nothing.
     */
    public void setMiddleImage(Drawable drawable) {
        enableRequestLayout();
        setMiddleImageSlot(drawable, 0x00000001);
        disableRequestLayout();
    }

    /**
     * Shows view slotIndex with the drawable and records iSlotVal in slotMask. A null drawable still
     * makes the view visible but sets no bit. The shifting branches in setMiddleImageSlot read
     * middleImages directly, so they need it to be non-null.
     */
    private void setMiddleImageAt(Drawable drawable, int slotIndex, int iSlotVal) {
        if (middleImages != null) {
            middleImages[slotIndex].setVisibility(View.VISIBLE);
            middleImages[slotIndex].setBackgroundDrawable(drawable);
            if (drawable != null) {
                slotMask |= iSlotVal;
            }
        }
    }

    /**
     * Places a drawable for slot iSlotVal so that filled slots stay ordered 0x1, then 0x2, then
     * 0x4, moving existing drawables to higher indexes when a lower slot arrives. If the bit is
     * already set, the call does nothing, and an empty mask puts the drawable at index 0. Example:
     * mask 0x4 holds one image at index 0. Adding 0x2 takes the 0x4 branch, moves that image to
     * index 1 and puts the new one at index 0, giving 0x6. Adding 0x1 then moves both up, giving
     * 0x7.
     */
    private void setMiddleImageSlot(Drawable drawable, int iSlotVal) {
        if ((slotMask & iSlotVal) != iSlotVal) {
            if (slotMask == 0) {
                setMiddleImageAt(drawable, 0, iSlotVal);
            } else {
                switch (iSlotVal) {
                    case 0x00000001:
                        if (slotMask == 0x00000006) {
                            // Each old drawable is read before its index is overwritten. Index 0
                            // is read first, and index 1 is read after only index 0 has changed,
                            // so both survive the move to indexes 1 and 2.
                            Drawable drawableOld0 = middleImages[0].getBackground();
                            setMiddleImageAt(drawable, 0, iSlotVal);
                            Drawable drawableOld1 = middleImages[1].getBackground();
                            setMiddleImageAt(drawableOld0, 1, iSlotVal);
                            setMiddleImageAt(drawableOld1, 2, iSlotVal);
                        } else {
                            // The mask is 0x2 or 0x4 here, so its single image moves from index 0
                            // to index 1.
                            Drawable drawableOld0 = middleImages[0].getBackground();
                            setMiddleImageAt(drawable, 0, iSlotVal);
                            setMiddleImageAt(drawableOld0, 1, iSlotVal);
                        }

                        break;

                    case 0x00000002:
                        // Mask 0x5 means images at index 0 (0x1) and index 1 (0x4). The new image
                        // goes between them, and the 0x4 image moves to index 2.
                        if (slotMask == 0x00000005) {
                            Drawable drawableOld1 = middleImages[1].getBackground();
                            setMiddleImageAt(drawable, 1, iSlotVal);
                            setMiddleImageAt(drawableOld1, 2, iSlotVal);
                        } else if ((slotMask & 0x00000001) == 0x00000001) {
                            // Only 0x1 is set here, so the new image goes right after it at index
                            // 1.
                            setMiddleImageAt(drawable, 1, iSlotVal);
                        } else if ((slotMask & 0x00000004) == 0x00000004) {
                            // Only 0x4 is set here, so the new image takes index 0 and pushes the
                            // existing one to index 1.
                            Drawable drawableOld0 = middleImages[0].getBackground();
                            setMiddleImageAt(drawable, 0, iSlotVal);
                            setMiddleImageAt(drawableOld0, 1, iSlotVal);

                        }
                        break;

                    case 0x00000004:
                        // 0x4 is the last slot, so it only appends: at index 2 after two images,
                        // or at index 1 after one.
                        if (slotMask == 0x00000003) {
                            setMiddleImageAt(drawable, 2, iSlotVal);
                        } else {
                            setMiddleImageAt(drawable, 1, iSlotVal);
                        }
                        break;
                }
            }
        }
    }

    /**
     * A doubleSpace suffix marks delta text and turns both center views to the delta color; any
     * other text gets the normal content color. The trimmed text is then written to both views, so
     * the with-image and without-image layouts match. info must be non-null.
     */
    public void setCenterInfo(CharSequence info) {
        if (centerInfo != null) {
            enableRequestLayout();
            if (info.toString().endsWith(RichTxtView.doubleSpace)) {
                centerInfo.setTextColor(getActivity().getColorRes(
                        R.color.item_delta_text));
                if (centerInfoWithoutImg != null) {
                    centerInfoWithoutImg
                            .setTextColor(getActivity().getColorRes(
                                    R.color.item_delta_text));
                }
            } else {
                centerInfo.setTextColor(getActivity().getColorRes(
                        R.color.item_content));
                if (centerInfoWithoutImg != null) {
                    centerInfoWithoutImg.setTextColor(getActivity().getColorRes(
                            R.color.item_content));
                }
            }

            centerInfo.setText(info.toString().trim());

            if (centerInfoWithoutImg != null) {
                centerInfoWithoutImg.setText(info.toString().trim());
            }
            disableRequestLayout();
        }
    }

    /**
     * Mirrors the text into rightInfoWithoutImg, so whichever center layout is shown has it.
     * Nothing changes when rightInfo is missing.
     */
    public void setRightInfo(CharSequence info) {
        if (rightInfo != null) {
            enableRequestLayout();
            rightInfo.setText(info);
            if (rightInfoWithoutImg != null) {
                rightInfoWithoutImg.setText(info);
            }
            disableRequestLayout();
        }
    }

    public void setRightInfoColor(int color) {
        if (rightInfo != null) {
            enableRequestLayout();
            rightInfo.setTextColor(color);
            if (rightInfoWithoutImg != null) {
                rightInfoWithoutImg.setTextColor(color);
            }
            disableRequestLayout();
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the hidden view's space.
     */
    public void setRightInfoVisible(boolean visible) {
        if (rightInfo != null) {
            enableRequestLayout();
            rightInfo.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            if (rightInfoWithoutImg != null) {
                rightInfoWithoutImg
                        .setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
            disableRequestLayout();
        }
    }

    public void setBottomRightInfoVisible(boolean visible) {
        if (bottomRightInfo != null) {
            enableRequestLayout();
            bottomRightInfo.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            disableRequestLayout();
        }
    }


    /**
     * Used by setOpText and setOpProgress to swap between the text and the progress bar in the
     * action area.
     */
    private void setOpTextVisible(boolean visible) {
        if (opText != null) {
            enableRequestLayout();
            opText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            disableRequestLayout();
        }
    }

    public void setOpBackground(Drawable drawable) {
        if (opText != null) {
            enableRequestLayout();
            opText.setBackgroundDrawable(drawable);
            disableRequestLayout();
        }
    }

    public void setOpTextColor(int color) {
        if (opText != null) {
            enableRequestLayout();
            opText.setTextColor(color);
            disableRequestLayout();
        }
    }

    public void setOpTextColorList(ColorStateList color) {
        if (opText != null) {
            enableRequestLayout();
            opText.setTextColor(color);
            disableRequestLayout();
        }
    }

    /**
     * An empty or null txt leaves the old text and its visibility as they are. The progress bar is
     * hidden in every case.
     */
    public void setOpText(CharSequence txt) {
        if (opText != null && !TextUtils.isEmpty(txt)) {
            enableRequestLayout();
            opText.setText(txt);
            setOpTextVisible(true);
            disableRequestLayout();
        }
        setOpProgressVisible(false);
    }

    /**
     * Enables or disables the view that getOpView returns, the same view onClick checks for.
     */
    public void setOpEnabled(boolean enabled) {
        View opView = getOpView();
        if (opView != null) {
            opView.setEnabled(enabled);
        }
    }

    private void setOpProgressVisible(boolean visible) {
        if (opProgressBar != null) {
            enableRequestLayout();
            opProgressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            disableRequestLayout();
        }
    }

    /**
     * Sets opProgressBar's starting value. Any value from 0 up shows the bar, and a negative value
     * turns the starting value off without hiding the bar.
     */
    public void setBottomProgress(float progress) {
        if (opProgressBar != null) {
            if (progress >= 0) {
                enableRequestLayout();
                opProgressBar.setInitialProgress(progress);
                opProgressBar.setVisibility(View.VISIBLE);
                disableRequestLayout();
            } else {
                opProgressBar.setInitialProgressEnabled(false);
            }
        }
    }


    /**
     * Only a positive count updates and shows the bar; 0 or less leaves the bar as it was. The op
     * text is hidden in every case.
     */
    public void setOpProgress(int progress, boolean animate) {
        if (opProgressBar != null) {
            enableRequestLayout();
            if (progress > 0) {
                opProgressBar.setProgressCount(progress, animate);
                opProgressBar.setVisibility(View.VISIBLE);
            }
            disableRequestLayout();
        }
        setOpTextVisible(false);
    }

    public void setMultipleMax(long max) {
        if (multipleProgressBar != null) {
            enableRequestLayout();
            multipleProgressBar.setMax(max);
            disableRequestLayout();
        }
    }

    public void setMultipleProgressTextColor(int color) {
        if (multipleProgressBar != null) {
            enableRequestLayout();
            multipleProgressBar.setProgressTextColor(color);
            disableRequestLayout();
        }
    }

    /**
     * A value above 0 enables and shows the starting value. A value of 0 or below only disables it
     * and leaves visibility unchanged.
     */
    public void setBottomProgressBarValue(float progress) {
        if (bottomProgressBar != null) {
            enableRequestLayout();
            if (progress > 0) {
                bottomProgressBar.setInitialProgressEnabled(true);
                bottomProgressBar.setInitialProgress(progress);
                bottomProgressBar.setVisibility(View.VISIBLE);
            } else {
                bottomProgressBar.setInitialProgressEnabled(false);
            }

            disableRequestLayout();
        }
    }

    /**
     * Unlike setBottomProgressBarValue, 0 counts as a value here. setTitleProgress(0) shows the
     * multiple bar at 0 while the bottom bar's starting value is turned off.
     */
    public void setMultipleProgress(float progress) {
        if (multipleProgressBar != null) {
            if (progress >= 0) {
                enableRequestLayout();
                multipleProgressBar.setInitialProgress(progress);
                multipleProgressBar.setVisibility(View.VISIBLE);
                disableRequestLayout();
            } else {
                multipleProgressBar.setInitialProgressEnabled(false);
            }
        }
    }

    /**
     * Shows progress as the starting value of the center and bottom progress bars, as a paused
     * download does after their animations were cleared.
     */
    public void setTitleProgress(float progress) {
        setMultipleProgress(progress);
        setBottomProgressBarValue(progress);
    }

    public void setMultipleCenterText(String text) {
        if (multipleProgressBar != null) {
            enableRequestLayout();
            multipleProgressBar.setCenterText(text);
            disableRequestLayout();
        }
    }

    /**
     * Moving backwards is never animated. With the bar at 60, a call with 40 jumps straight to 40
     * even when animated is true.
     */
    public void setMultipleProgressAnimated(float progress, boolean animated) {
        if (multipleProgressBar != null) {
            enableRequestLayout();
            if (progress < multipleProgressBar.getProgress()) {
                animated = false;
            }
            multipleProgressBar.setProgress(progress, animated);
            disableRequestLayout();
        }
    }

    /**
     * Clears both the starting value and the count without animation. createOpView calls this
     * right after creating the bar.
     */
    public void resetOpProgress() {
        if (opProgressBar != null) {
            opProgressBar.setInitialProgress(0);
            opProgressBar.setProgressCount(0, false);
        }
    }

    public void clearMultipleProgress() {
        if (multipleProgressBar != null) {
            enableRequestLayout();
            multipleProgressBar.resetAnimation();
            disableRequestLayout();
        }
    }

    public void clearBottomProgress() {
        if (bottomProgressBar != null) {
            enableRequestLayout();
            bottomProgressBar.resetAnimation();
            disableRequestLayout();
        }
    }


    /**
     * Same reset as resetOpProgress, applied to the multiple bar. createContentView runs it on a
     * newly built bar.
     */
    public void resetMultipleProgressZero() {
        if (multipleProgressBar != null) {
            multipleProgressBar.setInitialProgress(0);
            multipleProgressBar.setProgressCount(0, false);
        }
    }

    /**
     * Returns false here, so createContentView builds neither the multiple bar nor the bottom bar,
     * and the setters for those bars do nothing unless a subclass returns true.
     */
    public boolean hasMultipleProgress() {
        return false;
    }

    public void setRatingVisible(boolean visible) {
        if (ratingBar != null) {
            enableRequestLayout();
            ratingBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            disableRequestLayout();
        }
    }

    /**
     * GONE frees the rating's space, while setRatingVisible uses INVISIBLE.
     */
    public void setRatingGone(boolean gone) {
        if (ratingBar != null) {
            enableRequestLayout();
            ratingBar.setVisibility(gone ? View.GONE : View.VISIBLE);
            disableRequestLayout();
        }
    }

    /**
     * Existing params are widened in place and must be RelativeLayout params, because they are
     * cast. When no params are set yet, new ones are created that align bottomInfo to the left and
     * center it vertically at wrap-content height.
     */
    public void setBottomInfoWidth(int width) {
        if (bottomInfo != null) {
            enableRequestLayout();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomInfo
                    .getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = width;
            } else {
                // no layout params assigned yet
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                bottomInfo.setLayoutParams(params);
            }
            disableRequestLayout();
        }
    }

    /**
     * Shows or hides the plain and rich bottom views together. setBottomText decides which of the
     * two carries the text.
     */
    public void setBottomInfoVisible(boolean visible) {
        if (bottomInfo != null) {
            enableRequestLayout();
            bottomInfo.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            bottomRichInfo.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            disableRequestLayout();
        }
    }

    public void setCenterInfoVisible(boolean visible) {
        if (centerInfo != null) {
            enableRequestLayout();
            centerInfo.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            if (centerInfoWithoutImg != null) {
                centerInfoWithoutImg.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
            disableRequestLayout();
        }
    }

    public void setBottomInfoColor(int color) {
        if (bottomInfo != null) {
            bottomInfo.setTextColor(color);
        }
    }

    public void setBottomRightInfoColor(int color) {
        if (bottomRightInfo != null) {
            bottomRightInfo.setTextColor(color);
        }
    }

    /**
     * Each center view is checked on its own, so the color reaches whichever views exist.
     */
    public void setCenterInfoColor(int color) {
        if (centerInfo != null) {
            centerInfo.setTextColor(color);
        }
        if (centerInfoWithoutImg != null) {
            centerInfoWithoutImg.setTextColor(color);
        }
    }

    /**
     * Writes the width into each center view's existing params and skips a view that has none.
     */
    public void setCenterInfoWidth(int width) {
        if (centerInfo != null) {
            ViewGroup.LayoutParams layoutParams = centerInfo
                    .getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = width;
            }
        }
        if (centerInfoWithoutImg != null) {
            ViewGroup.LayoutParams layoutParams = centerInfoWithoutImg
                    .getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = width;
            }
        }
    }

    public void setCenterContainerVisible(boolean visible) {
        if (centerContainer != null) {
            enableRequestLayout();
            centerContainer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            disableRequestLayout();
        }
    }

    public void setBottomContainerVisible(boolean visible) {
        if (bottomContainer != null) {
            bottomContainer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * true shows the with-image container and hides the without-image one, and false does the
     * reverse, so exactly one of them is visible.
     */
    public void setCenterContainerImage(boolean flag) {
        if (centerContainer != null && centerContainerWithoutImg != null) {
            enableRequestLayout();
            centerContainerWithImg.setVisibility(flag ? View.VISIBLE
                    : View.INVISIBLE);
            centerContainerWithoutImg.setVisibility(flag ? View.INVISIBLE
                    : View.VISIBLE);
            disableRequestLayout();
        }
    }

    /**
     * The left info is made invisible in both cases. Only the layout, the right info and the
     * multiple bar follow visible.
     */
    public void setCenterProgressVisible(boolean visible) {
        if (centerProgressLayout != null) {
            enableRequestLayout();
            centerProgressLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            if (centerProgressRightInfo != null) {
                centerProgressRightInfo.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
            if (centerProgressLeftInfo != null) {
                centerProgressLeftInfo.setVisibility(View.INVISIBLE);
            }
            if (multipleProgressBar != null) {
                multipleProgressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
            disableRequestLayout();
        }
    }

    /**
     * Content view
     */
    @Override
    public View createContentView() {
        // titleText is used below without a null check, so the inflated layout must contain
        // txt_title.
        View content = inflateLayout(R.layout.base_app_item_content);

        if (content != null) {
            centerContainer = content.findViewById(R.id.center_container);
            centerContainerWithoutImg = content
                    .findViewById(R.id.center_container_without_img);
            centerContainerWithImg = content.findViewById(R.id.center_container_with_img);

            titleText = (TextView) content.findViewById(R.id.txt_title);
            titleText.setTypeface(Typeface.DEFAULT);

            titleWithDrawable = (TextWithDrawableView) content.findViewById(R.id.txt_with_drawable);

            ratingBar = (RatingBar) content.findViewById(R.id.rat_rating);
            // The rating starts INVISIBLE until a caller shows it.
            setRatingVisible(false);

            // centerProgressLeftInfo is assigned in getBottomContentView, so it is ellipsized here
            // only if that method ran first.
            if (centerProgressLeftInfo != null) {
                centerProgressLeftInfo.setEllipsize(TextUtils.TruncateAt.END);
            }
            centerProgressRightInfo = (TextView) content.findViewById(R.id.center_progress_right_info);
            if (centerProgressRightInfo != null) {
                centerProgressRightInfo.setEllipsize(TextUtils.TruncateAt.END);
            }

            centerInfo = (TextView) content.findViewById(R.id.txt_center_info);
            centerInfoWithoutImg = (TextView) content.findViewById(R.id.txt_center_info_without_img);
            findMiddleImages(content);

            rightInfo = (TextView) content.findViewById(R.id.txt_center_right_info);
            rightInfoWithoutImg = (TextView) content.findViewById(R.id.txt_center_right_info_without_img);

            centerProgressLayout = (RelativeLayout) content.findViewById(R.id.center_progress);

            // Both extra bars are built only when hasMultipleProgress is true. The multiple bar
            // goes into lay_multiple_progress, which is made visible, and the bottom bar goes into
            // lay_progress at the height getProgressHeight returns.
            if (hasMultipleProgress()) {
                multipleProgressBar = new TextProgressBar(getActivity());

                resetMultipleProgressZero();
                multipleProgressBar.setProgressTextSize(getActivity().getDimensionPixelRes(
                        R.dimen.text_size_14_pt));
                multipleProgressBar.setProgressTextColor(getActivity().getColorRes(
                        R.color.item_content));
                // Duplicating the parent's state lets the bar draw the row's pressed and enabled
                // states.
                multipleProgressBar.setDuplicateParentStateEnabled(true);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                RelativeLayout lay = (RelativeLayout) content
                        .findViewById(R.id.lay_multiple_progress);
                lay.setVisibility(View.VISIBLE);
                lay.addView(multipleProgressBar, params);


                progressLayout = (RelativeLayout) content.findViewById(R.id.lay_progress);
                bottomProgressBar = new MarketProgressBar(getActivity());
                bottomProgressBar
                        .setProgressBackgroundResource(R.drawable.bg_progress_bottom);
                bottomProgressBar.setInitialProgress(0);
                bottomProgressBar.setProgressResource(R.drawable.bg_progress_blue);
                bottomProgressBar.setProgressTextVisible(false);
                bottomProgressBar
                        .setInitialProgressResource(R.drawable.bg_progress_gray);
                bottomProgressBar
                        .setProgressTextColor(getActivity().getColorRes(
                                R.color.txt_op_downloading));

                RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, getProgressHeight());
                progressLayout.addView(bottomProgressBar, progressParams);
            }
        }

        return content;
    }

    @Override
    public View getBottomContentView() {
        // setBottomText and setBottomInfoVisible depend on the bottomInfo and bottomRichInfo
        // fields found here.
        bottomContainer = inflateLayout(R.layout.base_app_item_content_bottom);
        centerProgressLeftInfo = (TextView) bottomContainer.findViewById(R.id.center_progress_left_info);
        bottomRichInfo = (RichTxtView) bottomContainer.findViewById(R.id.txt_bottom_rich_info);
        bottomInfo = (TextView) bottomContainer.findViewById(R.id.txt_bottom_info);
        bottomRightInfo = (TextView) bottomContainer.findViewById(R.id.txt_bottom_right_info);

        return bottomContainer;
    }

    /**
     * Subclasses can override this to change the bottom bar height that createContentView uses.
     */
    protected int getProgressHeight() {
        return activity.getDimensionRes(R.dimen.download_progress_height);
    }

    public void setCenterProgressRightInfo(CharSequence info) {
        if (centerProgressRightInfo != null) {
            enableRequestLayout();
            centerProgressRightInfo.setText(info);
            disableRequestLayout();
        }
    }

    public void setCenterProgressRightInfoColor(int color) {
        if (centerProgressRightInfo != null) {
            enableRequestLayout();
            centerProgressRightInfo.setTextColor(color);
            disableRequestLayout();
        }
    }

    /**
     * As in setMultipleProgressAnimated, a count lower than the current one is set without
     * animation.
     */
    public void setBottomProgressTo(int progress, boolean animate) {
        if (bottomProgressBar != null) {
            enableRequestLayout();
            if (progress < bottomProgressBar.getProgress()) {
                animate = false;
            }
            bottomProgressBar.setProgressCount(progress, animate);
            disableRequestLayout();
        }
    }

    protected void findMiddleImages(View content) {
        // Always allocates three entries, one for each slot bit that setMiddleImageSlot uses, so
        // middleImages is non-null after this runs.
        middleImages = new View[3];
        middleImages[0] = content.findViewById(R.id.item_middle_img);
        middleImages[1] = content.findViewById(R.id.item_middle_img);
        middleImages[2] = content.findViewById(R.id.item_middle_img);
    }

    @Override
    public View createWidgetContainer() {
        // setWidget does nothing until this container exists.
        widgetContainer = new FrameLayout(getActivity());
        return widgetContainer;
    }

    @Override
    public void bindView() {
        // Binds the row first and then the widget.
        super.bindView();
        if (widget != null) {
            widget.bindView();
        }
    }

    /**
     * Subclasses must override this to use a recommend widget.
     */
    protected void bindWidget(AppRecommendView widget) {
        throw new RuntimeException("subclass must implements the " +
                "method if you want to add DownloadRecommendWidgetHolder");
    }

    /**
     * Subclasses must override this to use a recommend widget.
     */
    protected AppRecommendView createWidget() {
        throw new RuntimeException("subclass must implements the " +
                "method if you want to add DownloadRecommendWidgetHolder");
    }

    /**
     * The widget is stored and bound before its listeners are registered and its root view is
     * added. bindWidget throws unless a subclass overrides it.
     */
    public void setWidget(AppRecommendView widget) {
        if (widgetContainer != null) {
            this.widget = widget;
            bindWidget(widget);
            widget.registerListeners();
            widgetContainer.addView(widget.getRootView(), new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * True only after a widget root has been added to the container.
     */
    public boolean hasWidget() {
        return widgetContainer != null && widgetContainer.getChildCount() > 0;
    }

    @Override
    public void refreshGif() {
        super.refreshGif();
        // Checks both hasWidget and widget, so refreshGif is forwarded only when a widget is
        // attached and stored.
        if (hasWidget() && widget != null) {
            widget.refreshGif();
        }
    }

    @Override
    public Object getIconKey() {
        return null;
    }

    @Override
    public Object getPlaceholderKey() {
        return null;
    }

    public RelativeLayout getCenterProgressLayout() {
        return centerProgressLayout;
    }

    /* Op view */
    @Override
    public View createOpView() {
        // Ignores a press passed down from a pressed parent, so tapping elsewhere in the row does
        // not show the button as pressed, while a direct press still does.
        RelativeLayout root = new RelativeLayout(getContext()) {
            @Override
            public void setPressed(boolean pressed) {
                if(pressed && getParent() instanceof View && ((View) getParent()).isPressed()){
                    // ignore press state propagated from a pressed parent
                } else {

                    super.setPressed(pressed);

                }

            }

        };

        // opText and opProgressBar get the same size and the same alignment rules, so they sit in
        // one spot and setOpText and setOpProgress swap between them.
        opText = new TextView(getContext());

        opText.setGravity(Gravity.CENTER);
        opText.setBackgroundDrawable(getActivity().getDrawableRes(R.drawable.feautred_btn_new));
        opText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionRes(R.dimen.list_item_info_text_size));
        // Takes its pressed state from root, which is the state the setPressed override filters.
        opText.setDuplicateParentStateEnabled(true);
        opText.setTextColor(getActivity().getColorStateListRes(
                R.color.featured_btn_txt_new));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                getActivity().getDimensionPixelRes(R.dimen.list_op_txt_width),
                getActivity().getDimensionPixelRes(R.dimen.list_progress_height));
        // When initViews returns true, as it does here, the button is centered vertically. A
        // subclass returning false places it at a fixed top margin instead.
        if (initViews()) {
            params.addRule(RelativeLayout.CENTER_VERTICAL);
        } else {
            params
                    .topMargin = getActivity()
                    .getDimensionPixelRes(R.dimen.list_item_op_magin_top);

        }
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        root.addView(opText, params);

        opProgressBar = new MarketProgressBar(getActivity());

        opProgressBar.setBackgroundDrawable(getActivity().getDrawableRes(R.drawable.feautred_btn_new));
        resetOpProgress();


        opProgressBar
                .setProgressTextSize(getActivity().getDimensionPixelRes(
                        R.dimen.half_row_list_progress_text_size));
        opProgressBar.setProgressTextColor(getActivity().getColorRes(
                R.color.featured_btn_txt_new));

        opProgressBar.setDuplicateParentStateEnabled(true);
        // The progress bar starts hidden, so the text shows first.
        setOpProgressVisible(false);


        RelativeLayout.LayoutParams opParams = new RelativeLayout.LayoutParams(
                getActivity().getDimensionPixelRes(R.dimen.list_op_txt_width),
                getActivity().getDimensionPixelRes(R.dimen.list_progress_height));
        if (initViews()) {
            opParams.addRule(RelativeLayout.CENTER_VERTICAL);
        } else {
            opParams.topMargin = getActivity().getDimensionPixelRes(R.dimen.list_item_op_magin_top);
        }
        opParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        root.addView(opProgressBar, opParams);

        // Clicks on root go to onClick, which forwards them only when root is the view that
        // getOpView returns.
        root.setOnClickListener(this);

        return root;
    }


    /**
     * createOpView reads this twice to pick the vertical placement of both op views.
     */
    protected boolean initViews() {
        return true;
    }

    /**
     * Records whether the coming op style change comes from the download task (true) or from a
     * state set directly (false).
     */
    public void setOpStyleAnimated(boolean animated) {
        opStyleAnimated = animated;
    }

    /**
     * Style 1 picks the yellow look and style 2 the open look. 0 and any other value keep the
     * default drawable and colors. The same drawable and colors go to both opText and the progress
     * bar, so switching between them keeps one look.
     */
    public void setOpStyle(final int style) {
        Drawable mOpDrawable = getActivity().getDrawableRes(R.drawable.feautred_btn_new);
        ColorStateList mOpText = getActivity().getColorStateListRes(R.color.featured_btn_txt_new);

        switch (style) {
            case 0:
                mOpDrawable = getActivity().getDrawableRes(R.drawable.feautred_btn_new);
                mOpText = getActivity().getColorStateListRes(R.color.featured_btn_txt_new);

                break;
            case 1:
                mOpDrawable = getActivity().getDrawableRes(R.drawable.feautred_btn_yellow);
                mOpText = getActivity().getColorStateListRes(R.color.yellow_btn_txt);
                break;
            case 2:
                mOpDrawable = getActivity().getDrawableRes(R.drawable.feautred_btn_open);
                mOpText = getActivity().getColorStateListRes(R.color.open_btn_txt);
                break;

        }

        if (getOpText() != null) {
            getOpText().setBackgroundDrawable(mOpDrawable);
            getOpText().setTextColor(mOpText);
        }
        if (getOpProgressBar() != null) {
            getOpProgressBar().setBackgroundDrawable(mOpDrawable);
            getOpProgressBar().setProgressTextColor(mOpText);
        }
    }

    @Override
    public TextView[] getTextViews() {
        return textViews;
    }

    /**
     * Returns the holder itself, not the bound data. getData gives the data.
     */
    @Override
    public Object getExpandableItem() {
        return this;
    }

    @Override
    public Drawable getErrorDrawable(Object obj) {
        return null;
    }

    @Override
    public void onClick(View v) {
        // Fires only for the op view, and only when a listener is set.
        if (v == getOpView() && clickListener != null) {
            clickListener.onOpViewClick(this);
        }
    }

    @Override
    public void setBodyExpanded(boolean isExpanded) {
        // After the super call, flips the stored expand state of BaseAppInfo data: EXPAND becomes
        // COLLAPSED and any other state becomes EXPAND, whatever isExpanded is. Data of any other
        // type is left alone.
        super.setBodyExpanded(isExpanded);

        if (getData() instanceof BaseAppInfo) {
            BaseAppInfo app = (BaseAppInfo) getData();
            if (app.getExpandState() == BaseAppInfo.ExpandState.EXPAND) {
                app.setExpandState(BaseAppInfo.ExpandState.COLLAPSED);
            } else {
                app.setExpandState(BaseAppInfo.ExpandState.EXPAND);
            }
        }
    }
}
