/*
 * Builds and fills a list row for a won gift card: an icon (static or animated), the prize name, a
 * password row with a copy button, an expiry line, and an optional card-number row with its own
 * copy button. The constructor stores mode, border flag and adapter callback before initViews,
 * which reads them to decide whether a footer, background and list layout params are added.
 * bindData pushes the prize data into the views and starts icon loading through bindView. The
 * ImageLoader3.ImageTarget callbacks needsLoad, getDefaultDrawable, getErrorDrawable and
 * setDrawable feed the results back. The firstLoad flag, shared between getDefaultDrawable and
 * setDrawable, decides whether a loaded icon fades in.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.ui.widget.TextWithDrawableView;
import com.azyx.play.R;

public class PrizeGiftCardItem extends PrizeGiftFooterCell<DrawGift> implements View.OnClickListener, ImageLoader3.ImageTarget {
	private ListAdapterBase callback;
	private LinearLayout rootLayout;

	private LinearLayout contentRow;
	private TextWithDrawableView titleView;
	private IconView iconView;
	private GifImageView gifIconView;

	private ImageLoader3 imageLoader;
	/**
	 * Icon key of the last bind; bindView and unbindView pass it to requestImage, and bindView
	 * only replaces it with the current data's key afterwards.
	 */
	protected Object imageKey;
	/**
	 * Set when getDefaultDrawable found the icon already cached, so the next setDrawable for the
	 * icon key shows it without a fade and then clears the flag.
	 */
	protected boolean firstLoad;

	/**
	 * Scratch layout params reassigned for each child added in buildContentView; every assignment
	 * is a new object, so reassigning does not alter views already added.
	 */
	private LinearLayout.LayoutParams rowParams;

	/**
	 * 1 adds a footer, a background, side padding and AbsListView params; 2 only sets plain
	 * MATCH_PARENT/WRAP_CONTENT params; any other value adds neither.
	 */
	private int mode;

	/**
	 * Read only when mode is 1: true picks the list-item background, false the normal shape.
	 */
	private boolean showBorder;

	private LinearLayout numberRow;
	private TextView numberLabel;
	private TextView numberView;
	private TextView copyNumberButton;

	private RelativeLayout passwordRow;
	private TextView passwordLabel;
	private TextWithDrawableView passwordView;
	private TextView copyPasswordButton;

	private TextView endTimeView;

	public PrizeGiftCardItem(MarketBaseActivity activity, DrawGift data, int mode, ListAdapterBase callback) {
		this(activity, data, mode, false, callback);
	}

	public PrizeGiftCardItem(MarketBaseActivity activity, DrawGift data, int mode, boolean showBorder,
			ListAdapterBase callback) {
		super(activity, data);

		imageLoader = ImageLoader3.getInstance(activity);
		this.mode = mode;
		this.showBorder = showBorder;
		this.callback = callback;
		if (callback != null) {
			callback.setFlagEnabled(true);
		}

		// Must run after mode and showBorder are assigned, because initViews branches on both.
		initViews();
	}

	private void initViews() {
		rootLayout = new LinearLayout(getActivity());
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		// buildContentView adds the content row and the number row to rootLayout itself, so the
		// footer added below ends up last; its return value is not used here.
		buildContentView();

		if (mode == 1) {
			View footer = createFooter();
			rootLayout.addView(footer);

			if (showBorder) {
				rootLayout.setBackgroundDrawable(DrawableUtils.copyDrawable(getActivity()
						.getResDrawable(R.drawable.bg_list_item)));
			} else {
				rootLayout.setBackgroundDrawable(DrawableUtils.copyDrawable(getActivity()
						.getResDrawable(R.drawable.bg_item_normal_shape)));
			}

			// Goes through the overridden setPadding, so the padding lands on rootLayout rather
			// than on this cell.
			this.setPadding(getActivity().getDimenSize(R.dimen.list_icon_padding_left),
					0, getActivity().getDimenSize(R.dimen.list_icon_padding_right),
					0);

			rootLayout.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));

		} else if (mode == 2) {
			rootLayout.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	protected View buildContentView() {
		contentRow = new LinearLayout(getActivity());
		RelativeLayout iconLayout = new RelativeLayout(getActivity());
		// Once this view has been laid out, later requestLayout calls are dropped, so swapping the
		// icon drawable does not relayout the whole row; the first layout pass still goes through.
		iconView = new IconView(getContext()) {
			private boolean laidOut = false;

			@Override
			public void requestLayout() {
				if (!laidOut) {
					super.requestLayout();
				}
			}

			@Override
			protected void onLayout(boolean changed, int left, int top,
					int right, int bottom) {
				laidOut = true;
				super.onLayout(changed, left, top, right, bottom);
			}
		};
		iconView.setId(R.id.list_icon);
		iconView.setDefaultResource(R.drawable.ic_app_default);

		final int iconSize = getActivity().getDimenSize(R.dimen.list_icon_side);
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
		iconLayout.addView(iconView, iconParams);

		// Same one-time layout guard as the static icon; both icon views sit in the same
		// RelativeLayout at the same square size, stacked on each other.
		gifIconView = new GifImageView(getContext()) {
			private boolean laidOut = false;

			@Override
			public void requestLayout() {
				if (!laidOut) {
					super.requestLayout();
				}
			}

			@Override
			protected void onLayout(boolean changed, int left, int top,
					int right, int bottom) {
				laidOut = true;
				super.onLayout(changed, left, top, right, bottom);
			}
		};

		gifIconView.setId(R.id.list_gif_icon);
		gifIconView.setIconSize(iconSize, iconSize);

		RelativeLayout.LayoutParams gifIconParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
		iconLayout.addView(gifIconView, gifIconParams);

		rowParams = new LinearLayout.LayoutParams(iconSize, iconSize);
		rowParams.gravity = Gravity.CENTER_VERTICAL;
		contentRow.addView(iconLayout, rowParams);

		RelativeLayout textLayout = new RelativeLayout(getActivity());
		textLayout.setPadding(contentPadding, 0, 0, 0);
		titleView = new TextWithDrawableView(getActivity());
		titleView.setTextSize(getActivity().getDimenSize(R.dimen.general_rule_f_6));
		titleView.setTextColor(getActivity().getResColor(R.color.general_rule_c_5));
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// The right margin equals the copy button width plus 4dp, the same column the password
		// copy button takes, so a long title stops before that column.
		titleParams.rightMargin = (getActivity()
				.getDimenSize(R.dimen.list_option_width) + getActivity()
				.dipToPx(4.0F));
		titleParams.topMargin = getActivity().dipToPx(4.0F);

		textLayout.addView(titleView, titleParams);

		endTimeView = new TextView(getActivity());
		endTimeView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getActivity().getDimenOffset(R.dimen.general_rule_f_2));
		endTimeView.setSingleLine();
		endTimeView.setTextColor(getActivity().getResColor(R.color.prize_due_color));
		RelativeLayout.LayoutParams endTimeParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		endTimeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		endTimeParams.bottomMargin = getActivity().dipToPx(6.0F);
		textLayout.addView(endTimeView, endTimeParams);

		// Ignores pressed=true while the parent is pressed, so pressing the whole item does not
		// also draw this row as pressed; releases still pass through.
		passwordRow = new RelativeLayout(getActivity()) {
			@Override
			public void setPressed(boolean pressed) {
				if (pressed && (getParent() instanceof View)
						&& ((View) getParent()).isPressed()) {
					return;
				}
				super.setPressed(pressed);
			}

		};
		passwordLabel = new TextView(getActivity());
		// The ids 101 to 103 exist so the RelativeLayout rules below can place the password text
		// between the label and the copy button.
		passwordLabel.setId(101);
		passwordLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getActivity()
				.getDimenOffset(R.dimen.general_rule_f_2));
		passwordLabel.setText(getActivity().getResString(
				R.string.prize_gift_password));
		passwordLabel.setTextColor(getActivity().getResColor(
				R.color.general_rule_c_7));
		RelativeLayout.LayoutParams passwordLabelParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		passwordLabelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		passwordLabelParams.addRule(RelativeLayout.CENTER_VERTICAL);
		passwordRow.addView(passwordLabel, passwordLabelParams);

		copyPasswordButton = new TextView(getActivity());
		copyPasswordButton.setId(102);
		copyPasswordButton.setBackgroundDrawable(DrawableUtils.copyDrawable(getActivity()
				.getResDrawable(R.drawable.feautred_btn_new)));
		copyPasswordButton.setGravity(Gravity.CENTER);
		copyPasswordButton.setOnClickListener(this);
		copyPasswordButton.setText(getActivity().getResString(R.string.qrcode_copy));
		copyPasswordButton.setTextColor(getActivity().getResColorStateList(
				R.color.featured_btn_txt_new));
		copyPasswordButton.setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
				getActivity()
				.getDimenOffset(R.dimen.list_item_info_text_size));
		// The copy button keeps its own pressed state instead of mirroring the row it sits in.
		copyPasswordButton.setDuplicateParentStateEnabled(false);
		RelativeLayout.LayoutParams copyPasswordParams = new RelativeLayout.LayoutParams(
				getActivity().getDimenSize(R.dimen.list_option_width),
				RelativeLayout.LayoutParams.MATCH_PARENT);
		copyPasswordParams.setMargins(getActivity().dipToPx(4.0F),
				getActivity().dipToPx(4.0F),
				0, getActivity().dipToPx(4.0F));
		copyPasswordParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		copyPasswordParams.addRule(RelativeLayout.CENTER_VERTICAL);
		passwordRow.addView(copyPasswordButton, copyPasswordParams);

		passwordView = new TextWithDrawableView(getActivity());
		passwordView.setId(103);
		passwordView.setTextSize(getActivity().getDimenOffset(
				R.dimen.general_rule_f_2));
		passwordView.setTextColor(getActivity().getResColor(
				R.color.general_rule_c_7));
		// Zero width with RIGHT_OF the label and LEFT_OF the button stretches the password text
		// across whatever space lies between them.
		RelativeLayout.LayoutParams passwordParams = new RelativeLayout.LayoutParams(0,RelativeLayout.LayoutParams.WRAP_CONTENT);
		passwordParams.leftMargin = getActivity().dipToPx(4.0F);
		passwordParams.rightMargin = getActivity().dipToPx(4.0F);
		passwordParams.addRule(RelativeLayout.CENTER_VERTICAL);
		passwordParams.addRule(RelativeLayout.RIGHT_OF, passwordLabel.getId());
		passwordParams.addRule(RelativeLayout.LEFT_OF, copyPasswordButton.getId());
		passwordRow.addView(passwordView, passwordParams);

		RelativeLayout.LayoutParams passwordRowParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				getActivity().getDimenSize(R.dimen.dlg_prize_gift_card_height));
		passwordRowParams.addRule(RelativeLayout.CENTER_VERTICAL);
		textLayout.addView(passwordRow, passwordRowParams);

		// The text column is the icon side plus 16dp tall; the title is pinned to its top, the end
		// time to its bottom and the password row is centred between them.
		rowParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				getActivity().getDimenSize(R.dimen.list_icon_side)
				+ getActivity().dipToPx(16.0F));
		rowParams.gravity = Gravity.CENTER_VERTICAL;
		contentRow.addView(textLayout, rowParams);

		rowParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rowParams.gravity = Gravity.CENTER_VERTICAL;
		rootLayout.addView(contentRow, rowParams);

		// Same pressed-state filter as the password row.
		numberRow = new LinearLayout(getActivity()) {
			@Override
			public void setPressed(boolean pressed) {
				if (pressed && (getParent() instanceof View) && ((View) getParent()).isPressed()) {
					return;
				}
				super.setPressed(pressed);
			}
		};
		numberRow.setOrientation(LinearLayout.HORIZONTAL);
		numberRow.setGravity(Gravity.CENTER_VERTICAL);

		numberLabel = new TextView(getActivity());
		numberLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,getActivity().getDimenOffset(R.dimen.general_rule_f_2));
		numberLabel.setTextColor(getActivity().getResColor(R.color.general_rule_c_7));
		numberLabel.setText(getActivity().getResString(R.string.prize_gift_number));
		LinearLayout.LayoutParams numberLabelParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		numberLabelParams.gravity = Gravity.CENTER_VERTICAL;
		numberRow.addView(numberLabel, numberLabelParams);

		numberView = new TextView(getActivity());
		numberView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getActivity().getDimenOffset(R.dimen.list_item_title_text_size));
		numberView.setTextColor(getActivity().getResColor(R.color.general_rule_c_7));
		numberView.setSingleLine();
		// Zero width with weight 1 gives the number all the width left after the label and the
		// copy button.
		LinearLayout.LayoutParams numberValParams = new LinearLayout.LayoutParams(
				0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		numberValParams.gravity = Gravity.CENTER_VERTICAL;
		numberValParams.leftMargin = getActivity().dipToPx(4.0F);
		numberRow.addView(numberView, numberValParams);

		copyNumberButton = new TextView(getActivity());
		copyNumberButton.setBackgroundDrawable(DrawableUtils.copyDrawable(getActivity()
				.getResDrawable(R.drawable.feautred_btn_new)));
		copyNumberButton.setGravity(Gravity.CENTER);
		copyNumberButton.setOnClickListener(this);
		copyNumberButton.setText(getActivity().getResString(R.string.qrcode_copy));
		copyNumberButton.setTextColor(getActivity()
				.getResColorStateList(R.color.featured_btn_txt_new));
		copyNumberButton.setDuplicateParentStateEnabled(false);
		copyNumberButton.setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
				getActivity()
				.getDimenOffset(R.dimen.list_item_info_text_size));
		copyNumberButton
		.setPadding(getActivity().dipToPx(4.0F),
				getActivity().dipToPx(4.0F), 0,
				getActivity().dipToPx(4.0F));
		LinearLayout.LayoutParams copyButtonParams = new LinearLayout.LayoutParams(
				getActivity().getDimenSize(R.dimen.list_option_width),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		copyButtonParams.gravity = Gravity.CENTER;
		numberRow.addView(copyNumberButton, copyButtonParams);

		rowParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rootLayout.addView(numberRow, rowParams);

		return contentRow;
	}

	public void bindData() {
		if (getData() != null) {
			bindView();

			// Prize type 5 draws the ic_label bitmap in front of the name; every other type shows
			// the name alone.
			if (getData().getPrizeType() == 5) {
				Bitmap[] bitmaps = new Bitmap[1];
				bitmaps[0] = BitmapFactory.decodeResource(MarketApplication
						.getApp().getResources(),
						R.drawable.ic_label);
				setTitleWithBitmaps(bitmaps, getData().getName());
			} else {
				setTitle(getData().getName());
			}

			// Type 7 relabels the password as a grab code; onClick repeats the same check to pick
			// the matching toast.
			if (getData().getPrizeType() == 7) {
				setPasswordLabel(getActivity().getResString(R.string.prize_grab_password));
			} else {
				setPasswordLabel(getActivity().getResString(R.string.prize_gift_password));
			}

			setCardNumber(getData().getCardNumber());
			setCardPassword(getData().getCardPassword());
			setEndTime(getActivity().formatResString(R.string.prize_gift_endtime,
					new Object[]{getData().getEndTime()}));

			// An empty card number hides the whole number row, leaving only the password row under
			// the title.
			if (StringUtils2.isEmpty(getData().getCardNumber())) {
				numberRow.setVisibility(View.GONE);
			} else {
				numberRow.setVisibility(View.VISIBLE);
			}

			// The footer only exists in mode 1, so its type and text are set only then.
			if (mode == 1) {
				setFooterType(getData().getPrizeType());
				setFooterText(getData().getFooterText());
			}
		}
	}

	/**
	 * Padding is applied to rootLayout, the view handed out by getRootView.
	 */
	public void setPadding(int left, int top, int right, int bottom) {
		rootLayout.setPadding(left, top, right, bottom);
	}

	/**
	 * 设置title
	 * 
	 * @param title
	 */
	private void setTitle(CharSequence title) {
		setTitleWithBitmaps(null, title);
	}

	/**
	 * setTitle passes null bitmaps, so no bitmap is drawn before the text; invalidate redraws so a
	 * changed bitmap array shows even when the text itself is unchanged.
	 */
	private void setTitleWithBitmaps(Bitmap[] bitmaps, CharSequence title) {
		if (titleView != null) {
			titleView.setToDrawBmp(bitmaps);
			titleView.setText(title);
			titleView.invalidate();
		}
	}

	/**
	 * 设置礼品卡卡号
	 * 
	 * @param number
	 */
	private void setCardNumber(CharSequence number) {
		if (numberView != null) {
			numberView.setText(number);
		}
	}

	/**
	 * 设置礼品卡密码
	 * 
	 * @param password
	 */
	private void setCardPassword(CharSequence password) {
		if (passwordView != null) {
			passwordView.setText(password);
			passwordView.invalidate();
		}
	}

	private void setEndTime(CharSequence endtime) {
		if (endTimeView != null) {
			endTimeView.setText(endtime);
		}
	}

	/**
	 * 设置密码标签文字
	 * 
	 * @param password
	 */
	private void setPasswordLabel(CharSequence password) {
		if (passwordLabel != null) {
			passwordLabel.setText(password);
		}
	}

	@Override
	public View getRootView() {
		return rootLayout;
	}

	@Override
	public boolean needsLoad(Object key) {
		if (key == null) {
			return false;
		}

		return (key.equals(getIconKey()) || key.equals(getIconUrl())) ? SettingsManager.getInstance(getActivity()).isEnabled()
				: false;
	}

	@Override
	public Drawable getErrorDrawable(Object key) {
		if (key == null) {
			return null;
		}
		if (key.equals(getIconUrl())) {
			return loadDrawable(getIconUrl(), ImageLoader3.ImageSize.ICON_PRIZE_IMAGELOAD);
		} else {
			String path = String.valueOf(key.hashCode());
			Drawable d = ImageLoader3.loadDrawableWithSize(
					getActivity(), path, false,
					ImageLoader3.ImageSize.ICON_PRIZE_IMAGELOAD);

			if (d == null) {
				d = ImageLoader3.fetchDrawableCached(getActivity(),
						path, (String) key, false,
						ImageLoader3.ImageSize.ICON_PRIZE_IMAGELOAD);
			}
			return d;
		}
	}

	@Override
	public void setDrawable(Object key, Drawable d) {
		if (key == null) {
			return;
		}

		// The static icon is stored in the small-drawable cache and retained there before it is
		// shown.
		if (key.equals(getIconKey())) {// 加载的是图标时
			DrawableCache.putSmallDrawable(key, d);
			DrawableCache.retainSmallDrawable(d);

			// If getDefaultDrawable already served this icon from cache, it is shown at once;
			// otherwise it fades in.
			if (firstLoad) {
				updateIcon(d, false);
				firstLoad = false;
			} else {
				updateIcon(d, true);
			}

			gifPending = false;
		} else if (key.equals(getIconUrl())) {// 加载的是gif动画时
			// The animated icon is only pushed to the views once its movie is in DrawableCache.
			if (DrawableCache.getMovie(getIconUrl()) != null) {
				updateIcon(d, false);
			}
		}
	}

	// 更新图片*************************
	private void updateIcon(Drawable d, boolean fadeIn) {
		if (iconView != null) {
			bindIcon(iconView, gifIconView, d, fadeIn, getIconUrl(),
					callback, true);
		}
	}

	@Override
	public Drawable getDefaultDrawable(Object key) {
		if (key == null) {
			return null;
		}

		// Serves a cached small drawable if present and, for the icon key, sets firstLoad so the
		// later setDrawable skips the fade.
		Drawable d = DrawableCache.getSmallDrawable(key);

		if (key != null && d != null) {
			markIconLoaded(key, d);
		}

		return d;
	}

	// 加载图片***************************
	@Override
	public void bindView() {
		// The previous bind's key is passed here, because imageKey is only overwritten further
		// down.
		imageLoader.requestImage(imageKey, this);

		if (ImageUtils.hasText(getIconUrl())) {
			imageLoader.requestImage(getIconUrl(), this);
		}

		firstLoad = false;
		// Clears the icon with a null drawable and no fade, so a recycled row does not keep
		// showing the previous prize's icon while loading.
		updateIcon(null, false);
		imageKey = getIconKey();

		// gifPending is true whenever the movie for the current URL is not cached yet.
		gifPending = DrawableCache.getMovie(getIconUrl()) == null;

		// The static icon is requested when there is no URL or its movie is not cached; with a URL
		// whose movie is cached, only the URL is displayed below and the static icon is skipped.
		if (!ImageUtils.hasText(getIconUrl())
				|| DrawableCache.getMovie(getIconUrl()) == null) {
			imageLoader.displayImage(imageKey, this);
		}

		if (ImageUtils.hasText(getIconUrl())) {
			imageLoader.displayImage(getIconUrl(), this);
		}
	}

	// 获得gif的地址
	private String getIconUrl() {
		return getData() != null ? getData().getIconUrl() : null;
	}

	// 获得icon的key值
	private Object getIconKey() {
		return getData().getIconKey();
	}

	@Override
	public void unbindView() {
		firstLoad = false;
		// Mirrors the start of bindView with the stored key and the current URL, and resets
		// firstLoad.
		imageLoader.requestImage(imageKey, this);

		if (ImageUtils.hasText(getIconUrl())) {
			imageLoader.requestImage(getIconUrl(), this);
		}

	}

	protected void markIconLoaded(Object key, Drawable d) {
		if (key == null || d == null) {
			return;
		}

		// Only the static icon key sets the flag; the URL key leaves it unchanged.
		if (key.equals(getIconKey())) {
			if (!firstLoad) {
				firstLoad = true;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Copies the text currently shown in the view rather than rereading the data, so the
		// clipboard matches what bindData last displayed.
		if (v == copyNumberButton) {
			if (getActivity() != null) {
				StringUtils2.copyToClipboard(getActivity(),
						numberView.getText());
				getActivity().showToast(
						getActivity().getText(
								R.string.toast_card_number_copy), 0);
			}
		} else if (v == copyPasswordButton) {
			if (getActivity() != null) {
				StringUtils2.copyToClipboard(getActivity(),
						passwordView.getText());

				if (getData().getPrizeType() == 7) {
					getActivity().showToast(getActivity().getText(R.string.toast_card_grab_copy), Toast.LENGTH_SHORT);
				} else {
					getActivity().showToast(getActivity().getText(R.string.toast_card_secret_copy), Toast.LENGTH_SHORT);
				}
			}
		}
	}

}
