/*
 * Builds and runs one card in an action list: a time row on top, an image banner sized from the
 * screen width, and a bottom bar with the action's name and a clickable state label. The
 * constructor builds the whole view tree once through initViews. refresh recomputes the banner
 * size and starts a countdown toward the action's start or end time, measured against
 * BaseRequest.getServerElapsed. Each CountdownTicker rewrites the name label every second with
 * colored spans, and when it finishes it calls updateCountdown again, so a start countdown hands
 * over to an end countdown and then to the ended texts. Icons come from ImageLoader3, which gets
 * this object as its target; imageKey, shownKey and fromCache decide whether a delivered image
 * fades in.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.ui.ActionListWithTabActivity;
import com.priravan.market.ui.ActionWebPageActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.ShortCutActivity;
import com.priravan.market.ui.widget.IconView;
import com.azyx.play.R;

@SuppressLint("InlinedApi")
public class ActionItemHolder extends BaseCardItem<LaunchInfo> implements ItemView, SectionViews, ImageLoader3.ImageTarget {
    private RelativeLayout rootLayout;
    private RelativeLayout contentLayout;
    private View timeCountView;
    private TextView nameView, stateView, timeView;
    private IconView iconView;
    /**
     * Adapter that owns this card. When it is non-null, canLoadIcon also requires its
     * canLoadImages before icons may load.
     */
    private ListAdapterBase listContext;
    protected ImageLoader3 imageLoader;
    /**
     * the list view that holds the ActionItemHolder
     */
    private AbsListView listView;
    /**
     * Banner size in pixels. initViews and updateLayoutSize both recompute it, with the height a
     * fixed fraction of the width.
     */
    private int itemWidth, itemHeight = 0;

    /**
     * initViews runs last so that listView is already set when the banner width is divided by the
     * grid's column count. Called earlier, the instanceof check would see null and every card
     * would take the full row width.
     */
    public ActionItemHolder(MarketBaseActivity context, ListAdapterBase listContext,
                            LaunchInfo item, AbsListView listView) {
        super(context, item, listContext);
        this.listContext = listContext;
        this.listView = listView;
        this.imageLoader = ImageLoader3.getInstance(context);
        initViews();
    }

    /**
     * With fadeIn requested, the fade runs only the first time a key is shown: if shownKey is the
     * same key object as the current one, the call returns without touching the view, so a
     * repeated delivery does not flash. Without fadeIn the image is set directly and shownKey is
     * left as it is.
     */
    public void setIcon(Drawable val, boolean fadeIn) {
        if (iconView != null) {
            if (fadeIn) {
                fadeIn = shownKey != getIconKey();
                if (!fadeIn) {
                    return;
                }
                shownKey = getIconKey();
            }
            iconView.setImage(val, fadeIn);
        }
    }

    public void setNameText(CharSequence name) {
        if (nameView != null) {
            nameView.setText(name);
        }
    }

    /**
     * At most one of these is non-null at a time, because updateCountdown cancels both before it
     * creates either.
     */
    private CountdownTicker startCountdown, endCountdown;

    /**
     * Cancels and drops both timers, so no earlier ticker keeps rewriting the name label once the
     * card shows another phase.
     */
    private void cancelCountdowns() {
        if (startCountdown != null) {
            startCountdown.cancel();
            startCountdown = null;
        }
        if (endCountdown != null) {
            endCountdown.cancel();
            endCountdown = null;
        }
    }

    /**
     * Lets outside code halt both timers. Otherwise they keep rescheduling through onFinish until
     * the action has ended.
     */
    public void stopCountdowns() {
        cancelCountdowns();
    }

    /**
     * Picks one of three phases from the server clock. Example: start 5000, end 9000. At now 2000
     * it runs a 3000 ms start countdown, at now 6000 a 3000 ms end countdown, and at now 9000 or
     * later it shows the ended texts with no timer.
     */
    private void updateCountdown() {
        long currentTms = BaseRequest.getServerElapsed();
        Logger.debug(getData().getName() + ",currentTms=" + currentTms + ",DEnd-value=" + (getData().getEndTime() - currentTms) + ",DStart-value=" + (getData().getStartTime() - currentTms));
        if (getData().getStartTime() > currentTms) {
            cancelCountdowns();
            long millisInFuture = getData().getStartTime() - currentTms;
            // Ticks every 1000 ms. The string resource becomes the label printed before the
            // remaining time.
            startCountdown = new CountdownTicker(millisInFuture, 1000, R.string.banner_action_begin);
            startCountdown.start();
        } else if (getData().getEndTime() > currentTms) {
            cancelCountdowns();
            long millisInFuture = getData().getEndTime() - currentTms;
            endCountdown = new CountdownTicker(millisInFuture, 1000, R.string.banner_action_end);
            endCountdown.start();
        } else if (currentTms >= getData().getEndTime()) {
            // Ended phase: recolor the name, put in the over and action texts, and remove any
            // compound drawables on the name.
            cancelCountdowns();
            nameView.setTextColor(getMarketActivity().getColorInt(R.color.action_end_txt));
            setNameText(getMarketActivity().loadString(R.string.banner_action_over));
            setStateText(getMarketActivity().loadString(R.string.banner_action));
            nameView.setCompoundDrawables(null, null, null, null);
        }
        // Runs after every branch, so the time-count view is visible in the ended phase as well.
        timeCountView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the view tree in code. contentLayout holds the top time row, the icon banner anchored
     * below it by id, the inflated bottom bar below the banner, and a 1 px divider pinned to the
     * bottom. The content height is top bar plus banner plus bottom bar, so the three rows fill it
     * exactly.
     */
    private void initViews() {
        rootLayout = new RelativeLayout(getMarketActivity());
        RelativeLayout.LayoutParams params;
        int spacing = getMarketActivity().getDimensionOffset(R.dimen.banner_multi_padding);
        int bottomHeight = getResources().getDimensionPixelSize(R.dimen.act_item_bottom_height);
        int topHeight = getResources().getDimensionPixelSize(R.dimen.act_item_top_height);
        // Example: a 1080 px screen with 24 px padding gives 1080 - 48 = 1032 px, or 516 px in a
        // two-column grid. The height is then (int) (516 * 0.3377193) = 174 px.
        itemWidth = getMarketActivity().getScreenWidth() - spacing * 2;
        if (listView instanceof DialogGridView) {
            int numColumns = ((DialogGridView) listView).getNumColumns();
            // A column count of zero or less is skipped to avoid dividing by zero, and the width
            // stays the full row width.
            if (numColumns > 0) {
                itemWidth /= numColumns;
            }
        }
        itemHeight = (int) (itemWidth * 0.3377193F);

        contentLayout = new RelativeLayout(getMarketActivity());
        rootLayout.addView(contentLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topHeight + bottomHeight + itemHeight));

        //add a time view on top
        LinearLayout timeLayout = new LinearLayout(getMarketActivity());
        timeLayout.setOrientation(LinearLayout.HORIZONTAL);
        timeLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        LinearLayout.LayoutParams timelayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        timeView = new TextView(getMarketActivity());
        timeView.setTextColor(getMarketActivity().getColorInt(R.color.banner_secondary_time_color));
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getMarketActivity().getDimensionOffset(R.dimen.text_size_18_pt));
        // The id gives the banner below a target for its RelativeLayout.BELOW rule.
        timeLayout.setId(R.id.action_item_time);
        timeLayout.addView(timeView, timelayoutParams);
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.setMargins(getMarketActivity().dipToPx(12.0F), 0, getMarketActivity().dipToPx(12.0F), 0);
        contentLayout.addView(timeLayout, params);


        //adds iconView below the time view
        iconView = new IconView(getContext());
        iconView.setId(R.id.action_item_image);
        iconView.setFeature(16, false);
        iconView.setFeature(1, false);
        iconView.setDefaultResource(R.drawable.ic_app_default);
        // The banner gets the computed width and height here. updateLayoutSize later changes only
        // its height.
        params = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        params.addRule(RelativeLayout.BELOW, timeLayout.getId());
        params.rightMargin = spacing;
        params.leftMargin = spacing;
        contentLayout.addView(iconView, params);

        //adds a bottom layout
        View bottomLayout = inflateLayout(R.layout.action_item_bottom);
        bottomLayout.setId(100);
        timeCountView = bottomLayout.findViewById(R.id.state_timecount);
        timeCountView.setBackgroundDrawable(getMarketActivity().loadDrawable(R.drawable.ic_time));
        nameView = (TextView) bottomLayout.findViewById(R.id.act_name);
        stateView = (TextView) bottomLayout.findViewById(R.id.act_state);
        if (nameView != null) {
            nameView.setEllipsize(TextUtils.TruncateAt.END);
        }
        // The state label keeps its own pressed state and click handling instead of mirroring the
        // parent.
        stateView.setDuplicateParentStateEnabled(false);
        stateView.setClickable(true);
        // Records an op-path label chosen by the host activity and, for non-shortcut hosts, by its
        // from-type. Then it reports the click to AdAnalyticsManager and either hands the item's
        // launch action to LaunchManager or, when there is none, opens ActionWebPageActivity with
        // the action's name, URL and id. Any host that is not a ShortCutActivity is cast to
        // ActionListWithTabActivity to read the from-type.
        stateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LaunchInfo info = getData();
                if (info != null) {
                    if (getMarketActivity() instanceof ShortCutActivity) {
                        OpPathLabels.record(44040193L);
                    } else {
                        if (((ActionListWithTabActivity) getMarketActivity()).getFromType() == 1) {
                            OpPathLabels.record(53739521L);
                        } else if (((ActionListWithTabActivity) getMarketActivity()).getFromType() == 2) {
                            OpPathLabels.record(53805057L);
                        } else {
                            OpPathLabels.record(1441793L);
                        }
                    }
                    AdAnalyticsManager.getInstance().recordClicked(info);

                    if (info.getLaunchAction() != null) {
                        info.setLaunchAction(info.getLaunchAction());
                        LaunchManager.getInstance().launch(info.getLaunchAction(), getMarketActivity(), 1, info.getId() + "");
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(getMarketActivity(), ActionWebPageActivity.class);
                        intent.putExtra("ACTION_NAME", info.getName());
                        intent.putExtra("ACTION_URL", info.getUrl());
                        intent.putExtra("ACTION_ID", info.getId());
                        intent.putExtra("ACTION_FROM", 1);
                        // From a shortcut host, the web page starts with NEW_TASK and CLEAR_TOP
                        // and with EXTRA_BACK2PARENT set to true.
                        if (getMarketActivity() instanceof ShortCutActivity) {
                            intent.putExtra("EXTRA_BACK2PARENT", true);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        }
                        getMarketActivity().startActivity(intent);
                    }
                }
            }
        });
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottomHeight);
        // Anchored below the banner by its id, so the bottom bar follows any banner height change
        // made in updateLayoutSize.
        params.addRule(RelativeLayout.BELOW, iconView.getId());
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        bottomLayout.setPadding(getMarketActivity().dipToPx(12.0F), 0, getMarketActivity().dipToPx(12.0F), 0);
        contentLayout.addView(bottomLayout, params);

        View divider = new View(activity);
        divider.setBackgroundDrawable(activity.getDrawableRes(R.drawable.divider));
        // A 1 px divider aligned to the parent bottom. Since the content height leaves no spare
        // room, it lies over the last pixel row of the bottom bar.
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        contentLayout.addView(divider, params);
        // Applies sizing through the same path refresh uses. It does nothing while the item, list
        // or views are missing.
        updateLayoutSize();
    }

    /**
     * Recomputes the banner size the same way initViews does, so a change in screen width or
     * column count since construction takes effect. It then writes the new banner height, and the
     * matching total content height, into the existing layout params. The banner width in its
     * params is not changed here.
     */
    private void updateLayoutSize() {
        if (getData() == null || rootLayout == null || listView == null || iconView == null) {
            return;
        }
        int spacing = getMarketActivity().getDimensionOffset(R.dimen.banner_multi_padding);

        itemWidth = getMarketActivity().getScreenWidth() - spacing * 2;
        if (listView instanceof DialogGridView) {
            int numColumns = ((DialogGridView) listView).getNumColumns();
            if (numColumns > 0) {
                itemWidth /= numColumns;
            }
        }
        itemHeight = (int) (itemWidth * 0.3377193F);

        RelativeLayout.LayoutParams iconLayoutParams = (RelativeLayout.LayoutParams) iconView.getLayoutParams();

        if (iconLayoutParams != null) {
            iconLayoutParams.height = itemHeight;
            iconView.setLayoutParams(iconLayoutParams);
        }


        // Content height is kept equal to bottom bar plus top bar plus banner, so the three rows
        // still fit.
        RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        if (contentLayoutParams != null) {
            contentLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            contentLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.act_item_bottom_height) + (getResources().getDimensionPixelSize(R.dimen.act_item_top_height) + itemHeight);
            contentLayout.setLayoutParams(contentLayoutParams);
        }
    }

    /**
     * Repeated calls do not stack timers, because updateCountdown cancels both before it starts a
     * new one. With no item bound, this does nothing.
     */
    public void refresh() {
        if (getData() == null) return;

        updateLayoutSize();

        updateCountdown();
    }

    @Override
    public TextView[] getTextViews() {
        return null;
    }

    @Override
    public Object getExpandableItem() {
        return this;
    }

    /**
     * A null time leaves the current text in place rather than clearing it.
     */
    public void setTimeText(CharSequence time) {
        if (time != null)
            timeView.setText(time);
    }

    public void setStateText(CharSequence state) {
        if (stateView != null) {
            stateView.setText(state);
        }
    }

    /**
     * Uses the key's hash code as the cache name. It first looks up a stored drawable, then
     * fetches one using the key itself as the source. The key must be a String, since it is cast
     * for the fetch.
     */
    @Override
    public Drawable getErrorDrawable(Object key) {
        String keys = String.valueOf(key.hashCode());
        Drawable val = ImageLoader3.loadDrawable(getMarketActivity(), keys, false);
        if (val == null) {
            val = ImageLoader3.fetchDrawable(getMarketActivity(), keys, (String) key, false);
        }
        return val;
    }

    @Override
    public View getRootView() {
        return rootLayout;
    }

    /**
     * Statuses 1 and 2 share the to-start color and 3 takes the ended color. Any other status
     * leaves the color unchanged.
     */
    public void setNameColor(int status) {
        if (nameView == null) return;
        switch (status) {
            case 1:
            case 2:
                nameView.setTextColor(getMarketActivity().getColorInt(R.color.action_to_start_txt));
                break;
            case 3:
                nameView.setTextColor(getMarketActivity().getColorInt(R.color.action_end_txt));
                break;
        }
    }

    /**
     * Requires a bound item, since getData is dereferenced directly.
     */
    public Object getIconKey() {
        return getData().getIconKey();
    }

    /**
     * Cancels any load still pending for the previous key, clears the icon without fade so a
     * reused card does not show the old item's image, and resets fromCache. Then it records the
     * new key and asks the loader for the icon, with the icon URL as fallback. The loader gets
     * this object as its target, whose getDefaultDrawable, needsLoad and setDrawable callbacks are
     * defined below.
     */
    @Override
    public void bindView() {
        imageLoader.cancel(imageKey, this);
        setIcon((Drawable) null, false);
        fromCache = false;
        imageKey = getIconKey();
        imageLoader.displayImageWithFallback(imageKey, getData().getIconUrl(), this);
    }

    @Override
    public void unbindView() {
        imageLoader.cancel(imageKey, this);
    }

    /**
     * When the cache holds the key, returns that drawable and sets fromCache. The next setDrawable
     * then skips the fade once and clears the flag.
     */
    @Override
    public Drawable getDefaultDrawable(Object key) {
        Drawable val = DrawableCache.getDrawable(key);
        if (val != null && !fromCache) {
            fromCache = true;
        }
        return val;
    }

    /**
     * True when either the icon key or the icon URL is found in DrawableCache.
     */
    protected boolean hasCachedIcon() {
        return DrawableCache.getDrawable(getIconKey()) != null || DrawableCache.getDrawable(getData().getIconUrl()) != null;
    }

    /**
     * Ignores results for any key other than the current item's icon key. Otherwise it stores and
     * retains the drawable in DrawableCache, then shows it without fade if the cache path already
     * supplied it, or with the fade that setIcon limits to the first showing of a key.
     */
    @Override
    public void setDrawable(Object key, Drawable val) {
        if (!key.equals(getIconKey())) return;
        DrawableCache.putDrawable(key, val);
        DrawableCache.retainDrawable(val);
        if (fromCache) {
            setIcon(val, false);
            fromCache = false;
        } else {
            setIcon(val, true);
        }
    }

    /**
     * Only the key from the last bindView is loaded, and only while canLoadIcon allows it.
     */
    @Override
    public boolean needsLoad(Object key) {
        if (key.equals(imageKey)) {
            return shouldLoadIcon();
        }
        return false;
    }

    /**
     * Key requested by the last bindView, and the one that unbindView cancels.
     */
    private Object imageKey;
    /**
     * Key whose image last faded in. setIcon compares against it.
     */
    private Object shownKey;
    /**
     * Set when the cache supplied the icon, so the following setDrawable shows it without fade and
     * clears the flag.
     */
    private boolean fromCache;

    public boolean isImageLoadingOn() {
        return SettingsManager.getInstance(getMarketActivity()).isImageLoadingOn();
    }

    public boolean shouldLoadIcon() {
        return canLoadIcon();
    }

    /**
     * Needs images on, and also the adapter's canLoadImage when there is a list context.
     */
    public boolean canLoadIcon() {
        if (listContext != null) {
            return isImageLoadingOn() && listContext.canLoadImages();
        }
        return isImageLoadingOn();
    }

    // counts down to the action's start or end and shows the remaining time
    class CountdownTicker extends CountDownTimer {

        /**
         * String resource for the label printed before the remaining time.
         */
        private int textRes;
        /**
         * Last rendered text. onTick skips rebuilding spans and resetting the name when the text
         * is unchanged.
         */
        private String lastText;

        public CountdownTicker(long millisInFuture,
                               long countDownInterval, int textRes) {
            super(millisInFuture, countDownInterval);
            this.textRes = textRes;
        }

        /**
         * Reruns phase selection, so a finished start countdown is followed by the end countdown,
         * and a finished end countdown by the ended texts.
         */
        @Override
        public void onFinish() {
            updateCountdown();
        }

        /**
         * Splits the remaining whole seconds into days, hours, minutes and seconds and leaves out
         * leading zero units. Days are folded into hours, so no day unit is ever shown. Example:
         * 90061000 ms is 90061 s, which is 1 day, 1 h, 1 min, 1 s, and is shown as 25 hours 1
         * minute 1 second after the label. Sub-second remainders are dropped, so 999 ms shows 0
         * seconds.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            long second = millisUntilFinished / 1000;
            long day = second / (24 * 60 * 60);
            long hour = second % (24 * 60 * 60) / (60 * 60);
            long minute = second % (60 * 60) / 60;
            second = second % 60;
            StringBuilder builder = new StringBuilder();
            String state = getMarketActivity().getString(textRes);
            builder.append(state).append(" ");
            // Under a minute only seconds are shown. For example, 42500 ms shows 42 seconds.
            if (day == 0 && hour == 0 && minute == 0) {
                builder.append(getMarketActivity().getString(R.string.date_second, second));
            } else if (day == 0 && hour == 0) {
                builder.append(getMarketActivity().getString(R.string.date_minute, minute)).append(" ");
                builder.append(getMarketActivity().getString(R.string.date_second, second));
            } else if (day == 0) {
                builder.append(getMarketActivity().getString(R.string.date_hour, hour)).append(" ");
                builder.append(getMarketActivity().getString(R.string.date_minute, minute)).append(" ");
                builder.append(getMarketActivity().getString(R.string.date_second, second));
            } else {
                hour += 24 * day;
                builder.append(getMarketActivity().getString(R.string.date_hour, hour)).append(" ");
                builder.append(getMarketActivity().getString(R.string.date_minute, minute)).append(" ");
                builder.append(getMarketActivity().getString(R.string.date_second, second));
            }
            String text = builder.toString();
            // Rebuilding spans only on a text change avoids resetting the label on ticks that
            // render the same string.
            if (!text.equals(lastText)) {
                lastText = text;
                SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                int timeColor = getMarketActivity().getColorCompat(R.color.banner_action_desc_text);
                int textColor = getMarketActivity().getColorCompat(R.color.action_item_bottom_name);
                // The label takes the text color. After it, the spans alternate between each
                // number in the time color and the unit text that follows it in the text color.
                ssb.setSpan(new ForegroundColorSpan(textColor), 0, state.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                // The +1 skips the space appended after the label.
                int offset = state.length() + 1;
                if (day != 0 || hour != 0 || minute != 0) {
                    if (day == 0 && hour == 0) {
                        offset = appendTimeSpan(minute, offset, ssb, timeColor, textColor, text, 3);
                    } else {
                        offset = appendTimeSpan(hour, offset, ssb, timeColor, textColor, text, 4);
                        offset = appendTimeSpan(minute, offset, ssb, timeColor, textColor, text, 3);
                    }
                }
                // Seconds always get a span, even when they are the only unit shown.
                appendTimeSpan(second, offset, ssb, timeColor, textColor, text, 2);
                setNameText(ssb);
            }
        }
    }

    /**
     * Colors the digits of time starting at offset, then the next end characters in the text
     * color, with that end clamped to the text length. It returns where the next number starts.
     * The counts rely on the formatted string putting the number at offset with as many digits as
     * time + "". Example: a 5-character label and minute 12 give offset 6, digits 6 to 8, unit
     * text 8 to 11, and a return of 11.
     */
    private int appendTimeSpan(long time, int offset, SpannableStringBuilder ssb, int timeColor, int textColor, String text, int end) {
        int ms = (time + "").length();
        int mn = offset + ms;
        ssb.setSpan(new ForegroundColorSpan(timeColor), offset, mn, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        end = mn + end;
        if (end > text.length()) {
            end = text.length();
        }
        ssb.setSpan(new ForegroundColorSpan(textColor), mn, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return end;
    }
}
