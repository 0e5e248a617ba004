/*
 * Builds a dialog layout entirely in code, stacked vertically: a title bar with an optional logo,
 * title text and two right-aligned icon buttons; a weighted body holding a content container; then
 * a divider and a button bar with negative, neutral and positive buttons separated by thin
 * dividers. The constructor creates every view once through initViews, and the public setters
 * afterwards change text, visibility and styling, or swap the single content view. All content
 * changes go through replaceContent, which tracks one current content view and detaches it before
 * adding the next. The button visibility setters re-run updateButtonBackgrounds so backgrounds and
 * dividers match the number of shown buttons, and message content measures itself after layout to
 * cap its height against the screen.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketListView;
import com.azyx.play.R;

public class AlertDialogView extends LinearLayout {
	/**
	 * Hosting activity; it supplies the theme context, resources, dimensions and dp conversion for
	 * every view built here.
	 */
	private MarketBaseActivity activity;
	/**
	 * Container nested inside bodyLayout that holds at most one content view at a time, managed by
	 * replaceContent.
	 */
	protected LinearLayout contentLayout;
	private RelativeLayout titleBar;
	private TextView titleText;
	private ImageButton closeButton;
	private ImageButton titleExitButton;

	private View logoView;
	protected LinearLayout bodyLayout;
	private LinearLayout buttonBar;
	private TextView negativeButton;
	private TextView positiveButton;
	private TextView neutralButton;
	private View neutralDivider;
	private View negativeDivider;
	private View bottomDivider;

	/**
	 * Current content view, or null; replaceContent removes this exact view from contentLayout
	 * before installing another.
	 */
	private View contentView;

	public AlertDialogView(MarketBaseActivity activity) {
		super(activity);
		this.activity = activity;
		// All child views exist once this returns, so the setters below dereference fields without
		// null checks; because getDialogWidth is called from here, a subclass override runs before
		// the subclass's own fields are initialised.
		initViews();
	}

	public Context getThemeContext() {
		return activity;
	}

	public View getContentView() {
		return contentView;
	}

	/**
	 * The order of addView calls on this layout fixes the vertical order: title bar, body, bottom
	 * divider, button bar.
	 */
	private void initViews() {
		this.setOrientation(LinearLayout.VERTICAL);
		int padding = activity.getDimen(R.dimen.dlg_padding);

		titleBar = new RelativeLayout(getThemeContext());
		titleBar.setId(R.id.dlg_title_bar);
		titleBar.setBackgroundDrawable(activity.getResDrawable(R.drawable.bg_dlg_title));
		titleBar.setPadding(padding, 0, padding, 0);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				activity.getDimen(R.dimen.dlg_title_height));
		this.addView(titleBar, params);

		logoView = new View(getThemeContext());
		logoView.setId(R.id.dlg_logo);
		logoView.setBackgroundDrawable(activity.getResDrawable(R.drawable.stat_logo));
		int icnSize = activity.getDimen(R.dimen.dlg_title_icon_size);
		RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(icnSize, icnSize);
		rparams.addRule(RelativeLayout.CENTER_VERTICAL);
		rparams.setMargins(0, 0, activity.getDimen(R.dimen.dlg_title_logo_padding), 0);
		titleBar.addView(logoView, rparams);
		// The logo starts hidden and is shown through setLogoVisible; titleText is anchored to its
		// id either way.
		logoView.setVisibility(View.GONE);

		titleText = new TextView(getThemeContext());
		titleText.setTextColor(activity.getResColor(R.color.dlg_title));
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getDimen(R.dimen.dlg_title_text_size));
		titleText.setText(R.string.dlg_title_common);
		rparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rparams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		rparams.addRule(RelativeLayout.RIGHT_OF, logoView.getId());
		titleBar.addView(titleText, rparams);

		// Created hidden and shown through setBtnCloseVisible; it has the same icon, size and
		// right-centred rules as titleExitButton, so the two occupy the same spot.
		closeButton = new ImageButton(activity);
		closeButton.setImageDrawable(activity.getResDrawable(R.drawable.ic_pop));
		closeButton.setBackgroundDrawable(null);
		closeButton.setVisibility(View.GONE);
		int size = activity.getDimen(R.dimen.dlg_title_exit_size);
		rparams = new RelativeLayout.LayoutParams(size, size);
		rparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rparams.addRule(RelativeLayout.CENTER_VERTICAL);
		// 5dp of inner padding shrinks the icon inside the fixed square of dlg_title_exit_size.
		int padd = activity.dpToPx(5f);
		closeButton.setPadding(padd, padd, padd, padd);
		titleBar.addView(closeButton, rparams);

		titleExitButton = new ImageButton(getThemeContext());
		titleExitButton.setImageDrawable(activity.getResDrawable(R.drawable.ic_pop));
		titleExitButton.setBackgroundDrawable(null);
		rparams = new RelativeLayout.LayoutParams(size, size);
		rparams.addRule(RelativeLayout.CENTER_VERTICAL);
		rparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		titleExitButton.setPadding(padd, padd, padd, padd);
		titleBar.addView(titleExitButton, rparams);

		// The exit button also starts hidden, so a fresh dialog shows no right-hand title icon.
		setTitleExitVisible(false);

		// The body must be added before addContentLayout, which nests contentLayout inside
		// bodyLayout; both methods replace the params they are passed.
		addBodyLayout(padding, params);

		addContentLayout(padding, params);

		// buttonbar
		bottomDivider = new View(getThemeContext());
		bottomDivider.setId(R.id.dlg_button_bar_divider);
		bottomDivider.setBackgroundResource(R.drawable.divider);
		// A 1px-high full-width rule separating the body from the buttons; setButtonsVisible hides
		// it together with the bar.
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		this.addView(bottomDivider, params);
		buttonBar = new LinearLayout(getThemeContext());
		buttonBar.setId(R.id.dlg_button_bar);
		buttonBar.setOrientation(LinearLayout.HORIZONTAL);
		buttonBar.setGravity(Gravity.CENTER_VERTICAL);

		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		this.addView(buttonBar, params);
		int btnheight = activity.getDimen(R.dimen.dlg_button_bar_height);

		positiveButton = new TextView(getThemeContext());
		positiveButton.setGravity(Gravity.CENTER);
		positiveButton.setTextColor(activity.getResColor(R.color.dlg_btn_other));
		positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getDimen(R.dimen.dlg_button_text_size));

		// Hidden by default; unlike the other two buttons it gets its background here, while
		// negative and positive get theirs at the end of the method.
		neutralButton = new TextView(getThemeContext());
		neutralButton.setVisibility(View.GONE);
		neutralButton.setGravity(Gravity.CENTER);
		neutralButton.setBackgroundResource(R.drawable.btn_dlg);
		neutralButton.setTextColor(activity.getResColor(R.color.dlg_btn_other));
		neutralButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getDimen(R.dimen.dlg_button_text_size));

		neutralDivider = new View(getThemeContext());
		neutralDivider.setVisibility(View.GONE);
		neutralDivider.setId(R.id.dlg_button_neutral_divider);
		neutralDivider.setBackgroundResource(R.drawable.divider);

		// One 1px-wide, full-height params object shared by both vertical dividers.
		LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);

		negativeButton = new TextView(getThemeContext());
		negativeButton.setGravity(Gravity.CENTER);
		negativeButton.setTextColor(activity.getResColor(R.color.dlg_btn_left));
		negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getDimen(R.dimen.dlg_button_text_size));
		negativeDivider = new View(getThemeContext());
		negativeDivider.setId(R.id.dlg_button_negative_divider); // 左右两个button
		negativeDivider.setBackgroundResource(R.drawable.divider);
		// This params object is given to both negativeButton and neutralButton, so a margin or
		// size change made through one button's params applies to the other as well.
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, btnheight);
		params.gravity = Gravity.CENTER;
		params.weight = 1;
		buttonBar.addView(negativeButton, params);
		buttonBar.addView(negativeDivider, dividerParams);

		buttonBar.addView(neutralButton, params);
		buttonBar.addView(neutralDivider, dividerParams);
		// The positive button gets its own params, which setPositiveMargin later mutates without
		// affecting the other two.
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, btnheight);
		params.gravity = Gravity.CENTER;
		params.weight = 1;
		buttonBar.addView(positiveButton, params);
		// Default backgrounds assume the two-button case: negative on the left, positive on the
		// right.
		positiveButton.setBackgroundDrawable(activity.getBackgroundDrawable(R.drawable.dlg_btn_right));
		negativeButton.setBackgroundDrawable(activity.getBackgroundDrawable(R.drawable.dlg_btn_left));
	}

	public void addBodyLayout(int padding, LayoutParams params) {
		bodyLayout = new LinearLayout(getThemeContext());
		bodyLayout.setOrientation(LinearLayout.VERTICAL);
		// The body's width comes from the overridable getDialogWidth; height 0 with weight 1 gives
		// it the vertical space left after the title and button bars.
		params = new LinearLayout.LayoutParams(getDialogWidth(), 0, 1f);
		bodyLayout.setPadding(padding, activity.dpToPx(16f), padding, activity.dpToPx(16f));
		this.addView(bodyLayout, params);
	}

	public void addContentLayout(int padding, LayoutParams params) {
		contentLayout = new LinearLayout(getThemeContext());
		contentLayout.setGravity(Gravity.CENTER_VERTICAL);
		// The incoming params are replaced; content fills the body's width and wraps its height.
		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		bodyLayout.addView(contentLayout, params);
	}

	public int getDialogWidth() {
		// Width hook for the body; this class wraps content, and a subclass may return a fixed
		// size.
		return LayoutParams.WRAP_CONTENT;
	}

	// Restyles the buttons and dividers when exactly one or two buttons are visible
	private void updateButtonBackgrounds() {
		// Any button that is not GONE is counted; with zero or three buttons the current
		// backgrounds and dividers are left unchanged.
		int visibleCount = 0;
		if (positiveButton.getVisibility() != View.GONE) {
			visibleCount++;
		}
		if (negativeButton.getVisibility() != View.GONE) {
			visibleCount++;
		}
		if (neutralButton.getVisibility() != View.GONE) {
			visibleCount++;
		}
		// With one button both dividers are hidden, the button takes the bottom-body background
		// and its left margin is cleared; if it is the negative or neutral button, the cleared
		// margin is shared by both through their common params.
		if (visibleCount == 1) {
			View onlyButton = null;
			if (positiveButton.getVisibility() == View.VISIBLE) {
				onlyButton = positiveButton;
			} else if (negativeButton.getVisibility() == View.VISIBLE) {
				onlyButton = negativeButton;
			} else {
				onlyButton = neutralButton;
			}
			neutralDivider.setVisibility(View.GONE);
			negativeDivider.setVisibility(View.GONE);
			onlyButton.setBackgroundDrawable(activity.getBackgroundDrawable(R.drawable.bg_dialog_body_down));
			((LinearLayout.LayoutParams) onlyButton.getLayoutParams()).leftMargin = 0;
		} else if (visibleCount == 2) {
			// With two buttons, a visible negative button goes left and the right one is the
			// neutral if visible, else the positive; only the divider after the negative is shown.
			// Otherwise the pair is neutral and positive. Example: negative hidden, neutral and
			// positive shown gives the bar neutral | positive with the neutral divider.
			TextView leftButton = null;
			TextView rightButton = null;
			if (negativeButton.getVisibility() == View.VISIBLE) {
				leftButton = negativeButton;
				if (neutralButton.getVisibility() == View.VISIBLE) {
					rightButton = neutralButton;
				} else {
					rightButton = positiveButton;
				}
				neutralDivider.setVisibility(View.GONE);
				negativeDivider.setVisibility(View.VISIBLE);
			} else {
				neutralDivider.setVisibility(View.VISIBLE);
				negativeDivider.setVisibility(View.GONE);
				leftButton = neutralButton;
				rightButton = positiveButton;
			}
			leftButton.setBackgroundDrawable(activity.getBackgroundDrawable(R.drawable.dlg_btn_left));
			rightButton.setBackgroundDrawable(activity.getBackgroundDrawable(R.drawable.dlg_btn_right));
		}
	}

	public void setBodyPadding(int padL, int padTop, int padR, int padDown) {
		if (bodyLayout != null) {
			bodyLayout.setPadding(padL, padTop, padR, padDown);
		}
	}

	public void setPositiveMargin(MarketBaseActivity activity) {
		// Stretches the positive button to match the parent with a 2dp left and 6dp right margin,
		// converted with the passed activity; the params are edited in place and take effect on
		// the next layout pass.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) positiveButton.getLayoutParams();
		params.width = LinearLayout.LayoutParams.MATCH_PARENT;
		params.leftMargin = MarketBaseActivity.dpToPx(activity, 2f);
		params.rightMargin = MarketBaseActivity.dpToPx(activity, 6f);
	}

	public void setLogoVisible(boolean visible) {
		if (logoView != null) {
			logoView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public void setTitle(int resId) {
		setTitle(activity.getResString(resId));
	}

	public void setTitle(CharSequence title) {
		if (titleText != null) {
			titleText.setText(StringUtils2.safeString(title));
		}
	}

	public void setTitleExitVisible(boolean visible) {
		if (titleExitButton != null) {
			titleExitButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public void setTitleExitClickListener(OnClickListener listener) {
		// No null check; the exit button always exists once the constructor has run.
		titleExitButton.setOnClickListener(listener);
	}

	public void setBtnCloseVisible(boolean visible) {
		closeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setPositiveButtonText(int resId) {
		setPositiveButtonText(activity.getResString(resId));
	}

	public void setPositiveButtonText(CharSequence text) {
		positiveButton.setText(text);
	}

	public void setPositiveTextSize(int textSizeUnit, float textSize) {
		positiveButton.setTextSize(textSizeUnit, textSize);
	}

	public void setPositiveButtonListener(OnClickListener listener) {
		positiveButton.setOnClickListener(listener);
	}

	public void setPositiveButtonVisible(boolean visible) {
		// Restyling after every visibility change keeps the left/right backgrounds consistent with
		// the new button count.
		positiveButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		updateButtonBackgrounds();
	}

	public void setNeutralButtonVisible(boolean visible) {
		neutralButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		// The divider follows the button here, but updateButtonBackgrounds may then override it
		// based on the resulting pair.
		neutralDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
		updateButtonBackgrounds();
	}

	public void setNeutralButtonText(int resId) {
		setNeutralButtonText(activity.getResString(resId));
	}

	public void setNeutralButtonText(CharSequence text) {
		neutralButton.setText(text);
	}

	public void setNeutralButtonListener(OnClickListener listener) {
		neutralButton.setOnClickListener(listener);
	}

	public void setCloseButtonListener(OnClickListener onClickListener) {
		closeButton.setOnClickListener(onClickListener);
	}

	public void setNegativeButtonVisible(boolean visible) {
		negativeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		negativeDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
		updateButtonBackgrounds();
	}

	public void setNegativeButtonText(int resId) {
		setNegativeButtonText(activity.getResString(resId));
	}

	public void setNegativeButtonText(CharSequence text) {
		negativeButton.setText(text);
		// Setting text also forces the button visible, yet backgrounds and dividers are only
		// recomputed by the visibility setters.
		negativeButton.setVisibility(View.VISIBLE);
	}

	public void setNegativeTextSize(int textSizeUnit, float textSize) {
		negativeButton.setTextSize(textSizeUnit, textSize);
	}

	public void setNegativeButtonListener(OnClickListener listener) {
		negativeButton.setOnClickListener(listener);
	}

	public void setTitleVisible(boolean visible) {
		int value = visible ? View.VISIBLE : View.GONE;
		titleBar.setVisibility(value);
	}

	public void setButtonsVisible(boolean visible) {
		int value = visible ? View.VISIBLE : View.GONE;
		// The divider above the bar is hidden along with it so no stray line remains.
		buttonBar.setVisibility(value);
		bottomDivider.setVisibility(value);
	}

	public void setButtonBarBackgroundResource(int resid) {
		buttonBar.setBackgroundResource(resid);
	}

	public void setButtonBarBackgroundDrawable(Drawable drawable) {
		buttonBar.setBackgroundDrawable(drawable);
	}

	public void setTitleTextSize(int unit, int size) {
		titleText.setTextSize(unit, size);
	}

	/** Sizes the text of the current content when it is a text view. */
	public void setContentTextSize(int unit, int size) {
		if (contentView instanceof TextView) {
			((TextView) contentView).setTextSize(unit, size);
		}
	}

	/** Horizontal and vertical padding of the content area. */
	public void setContentPadding(int horizontal, int vertical) {
		contentLayout.setPadding(horizontal, vertical, horizontal, vertical);
	}

	/** Horizontal and vertical padding of the button bar. */
	public void setButtonPadding(int horizontal, int vertical) {
		buttonBar.setPadding(horizontal, vertical, horizontal, vertical);
	}

	public void setTitleTextColor(int color) {
		titleText.setTextColor(color);
	}

	public void setButtonTextColor(int color) {
		// Only the positive and negative buttons are affected; the neutral button keeps its
		// colour.
		positiveButton.setTextColor(color);
		negativeButton.setTextColor(color);
	}

	public void setButtonResource(int resid) {
		// Replaces the left/right backgrounds set in initViews with one resource for both buttons.
		positiveButton.setBackgroundResource(resid);
		negativeButton.setBackgroundResource(resid);
	}

	public void setButtonDrawable(int resid) {
		positiveButton.setBackgroundDrawable(activity.getResDrawable(resid));
		negativeButton.setBackgroundDrawable(activity.getResDrawable(resid));
	}

	public void setBottomDividerDrawable(Drawable drawable) {
		bottomDivider.setBackgroundDrawable(drawable);
	}

	public void setTitleView(View layout) {
		// A null view is ignored. Otherwise every default child (logo, title text, close and exit
		// buttons) is removed, so later calls to setTitle or the title visibility setters only
		// change detached views.
		if (layout != null) {
			titleBar.removeAllViews();
			// The fixed title height is dropped so the bar wraps the custom view.
			titleBar.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
			RelativeLayout.LayoutParams params;
			if (!(layout.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
				params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				layout.setLayoutParams(params);
			}
			titleBar.addView(layout);
		}
	}

	public void replaceContent(View view, ViewGroup.LayoutParams params) {
		// Removing the old view first keeps at most one content child; passing a null view just
		// clears the content.
		if (contentView != null) {
			contentLayout.removeView(contentView);
		}

		contentView = view;
		if (contentView != null) {
			// Every content view gets the same id, so the current content can be found by id
			// whichever view it is.
			contentView.setId(R.id.dlg_content);

			if (params == null) {
				// Without explicit params the content wraps in both directions inside
				// contentLayout.
				params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			}
			contentLayout.addView(contentView, params);
		}
	}

	public void setContentView(View view) {
		replaceContent(view, null);
	}

	public void setContentView(View view, ViewGroup.LayoutParams params) {
		replaceContent(view, params);
	}

	public void setTextContent(int resid) {
		setMessageTextRes(resid, false);
	}

	/**
	 * needSetScrollView selects the delayed scroll-view wrapping done in setMessageText.
	 */
	public void setMessageTextRes(int msgRes, boolean needSetScrollView) {
		CharSequence msg = activity.getResString(msgRes);
		setMessageText(msg, needSetScrollView);
	}

	public void setTextContent(CharSequence msg) {
		setMessageText(msg, false);
	}

	public void setLotteryTitleHeight() {
		int titleHeight = activity.getDimen(R.dimen.dlg_title_bar_height_lottery);
		if (titleBar != null) {
			// Overrides the fixed dlg_title_height in place; it applies on the next layout pass.
			titleBar.getLayoutParams().height = titleHeight;
		}
	}

	private int getMaxHeight() {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Allows 90% of the screen height minus 200dp for the dialog chrome. Example: 1920px tall
		// at density 3 gives 1728 − 600 = 1128px.
		int maxHeight = (int) (metrics.heightPixels * 0.9 - activity.dpToPx(200f));
		return maxHeight;
	}

	public void setMessageText(CharSequence msg, boolean needSetScrollView) {

		// The text view is final so both posted runnables can reach it after this method returns.
		final WrapTextView textView = new WrapTextView(getThemeContext());
		textView.setTextColor(activity.getResColor(R.color.dlg_msg));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getDimen(R.dimen.dlg_msg_title_size));
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setText(StringUtils2.safeString(msg));
		setContentView(textView);

		// Posted so it runs after the view is attached and laid out; getLineCount reports 0 until
		// then.
		textView.post(new Runnable() {
			@Override
			public void run() {
				int maxHeight = getMaxHeight();
				// Estimates text height as text size times line count. Example: 45px text over 30
				// lines is 1350px, which exceeds 1128px, so the view is capped at 1128px.
				if (maxHeight < (activity.getDimen(R.dimen.dlg_msg_title_size) * textView.getLineCount())) {
					ViewGroup.LayoutParams params = textView.getLayoutParams();
					params.height = maxHeight;
					textView.setLayoutParams(params);
				}

				// A single line gets 10dp of padding above and below so a short message does not
				// look cramped.
				if (textView.getLineCount() == 1) {
					textView.setPadding(0, activity.dpToPx(10f), 0, activity.dpToPx(10f));
				} else {
					// Multi-line text gets 2dp of bottom padding, or 8dp when this system property
					// is set.
					String value = DeviceUtils.getProperty("ro.miui.ui.version.code");
					if (TextUtils.isEmpty(value)) {
						textView.setPadding(0, 0, 0, activity.dpToPx(2f));
					} else {
						textView.setPadding(0, 0, 0, activity.dpToPx(8f));
					}
				}
			}
		});

		if (needSetScrollView) {
			// The 300ms delay lets the text view be laid out first, so the line count used for the
			// height check below is known.
			postDelayed(new Runnable() {
				@Override
				public void run() {
					// Detaches the text view from contentLayout first; adding it to the
					// RelativeLayout while it still has a parent would throw.
					setContentView(null);
					ScrollView scrollView = new ScrollView(getContext());
					RelativeLayout relativeLayout = new RelativeLayout(getContext());
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					relativeLayout.addView(textView, params);
					FrameLayout.LayoutParams scrollParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					scrollView.addView(relativeLayout, scrollParams);

					int maxHeight = getMaxHeight();
					// Same height estimate as above, but here the scroll view is capped so the
					// text scrolls inside maxHeight.
					if (maxHeight < (activity.getDimen(R.dimen.dlg_msg_title_size) * textView.getLineCount())) {
						replaceContent(scrollView, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, maxHeight));
					} else {
						setContentView(scrollView);
					}
				}
			}, 300L);
		}
	}

	public void setListContent(ListAdapter adapter) {
		ListView dialogListView = new MarketListView(activity);
		// A zero cache hint and transparent background let the body background show through while
		// scrolling.
		dialogListView.setCacheColorHint(0);
		dialogListView.setBackgroundColor(Color.TRANSPARENT);
		dialogListView.setAdapter(adapter);
		setContentView(dialogListView);
	}

	public void setGridContent(ListAdapter adapter) {
		DialogGridView dialogGridView = new DialogGridView(activity);
		// Fixed at three columns; the transparent background set next overrides the page colour
		// DialogGridView applies in its constructor.
		dialogGridView.setNumColumns(3);
		dialogGridView.setCacheColorHint(0);
		dialogGridView.setBackgroundColor(Color.TRANSPARENT);
		dialogGridView.setAdapter(adapter);
		setContentView(dialogGridView);
	}

	public void setWebContent(String url) {
		WebView webview = new WebView(activity);
		// The argument is rendered as HTML markup with an empty base URL, not fetched as an
		// address.
		webview.loadDataWithBaseURL("", url, "text/html", "utf-8", "");

		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link the page tries to open is sent to an external ACTION_VIEW intent;
				// returning true keeps the WebView from loading it, and a missing handler is only
				// logged.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				try {
					activity.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Logger.logException(e);
				}
				return true;
			}
		});
		setContentView(webview);
	}

	@SuppressLint("NewApi")
	public void setContentBackground(Drawable drawable) {
		// Applied to bodyLayout, so the background also covers the body's padding around the
		// content container.
		bodyLayout.setBackgroundDrawable(drawable);
	}

}
