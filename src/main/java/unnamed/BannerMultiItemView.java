/*
 * Builds a horizontally scrolling banner of eight app item views topped by a custom title bar with
 * a "more" link. initViews wraps the inherited root layout in a RelativeLayout, pushes the scroll
 * view down by the title height, and overlays the title bar that getPrimaryKey builds. When the
 * group's extra flag is 1, more-link visibility and clicks are handled here: past four apps, the
 * stat path is recorded, the group is handed to ListenerRegistry and RecommendAppListActivity is
 * started. Any other flag value leaves these calls to SectionHolder, or does nothing.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.RecommendAppListActivity;
import com.azyx.play.R;

/**
 * Horizontal banner of up to eight app items under its own title bar. Behaviour depends on the
 * group's extra flag: 0 defers to SectionHolder, and 1 handles the "more" link here.
 */
public class BannerMultiItemView extends SectionHolder {

	/**
	 * Wrapper holding the inherited root layout plus the title bar; it is null until initViews
	 * runs, so getRootLayout and getRootView return null before then.
	 */
	private RelativeLayout bannerContainer;

	@Override
	public View getRootView() {
		return getRootLayout();
	}

	public BannerMultiItemView(MarketBaseActivity activity, AppGroup appGroup,
			ListAdapterBase adapter, boolean asciiBase64,
			SectionHolder.ParallaxDataSource dataSource) {
		super(activity, appGroup, adapter, asciiBase64, dataSource, 0.3859649F);
	}

	@Override
	public void initViews() {
		super.initViews();

		bannerContainer = new RelativeLayout(getActivity());

		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// super.getRootLayout() is needed here because this class's getRootLayout returns
		// bannerContainer, and calling the override would try to add the container to itself.
		bannerContainer.addView(super.getRootLayout(), rl);

		RelativeLayout.LayoutParams lp;
		lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// The scroll view fills the container but starts one title height down, leaving the top
		// strip for the title bar added next.
		lp.topMargin = getTitleHeight();
		scrollableImage.getScrollView().setLayoutParams(lp);

		// Each call to getPrimaryKey builds a new title bar and overwrites the titleBar, moreLink
		// and titleText fields, so it is called once here.
		View titleBar = getPrimaryKey();
		lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, getTitleHeight());
		bannerContainer.addView(titleBar, lp);
	}

	@Override
	public ViewGroup getRootLayout() {
		return bannerContainer;
	}

	@Override
	public View createTitleBar() {
		return null;
	}

	public View getPrimaryKey() {
		titleBar = new RelativeLayout(getActivity());
		titleBar.setId(10);
		titleBar.setOnClickListener(this);
		titleBar.setBackgroundColor(Color.TRANSPARENT);

		moreLink = new TextView(getActivity());
		// This id is what the LEFT_OF rule on the title text refers to, so the two views' ids must
		// stay distinct.
		moreLink.setId(2);
		moreLink.setSingleLine();
		moreLink.setEllipsize(TextUtils.TruncateAt.END);
		moreLink.setText("更多");
		moreLink.setOnClickListener(this);
		moreLink.setClickable(true);
		moreLink.setGravity(Gravity.BOTTOM);
		moreLink.setTextColor(getActivity().getColorValue(R.color.general_rule_c_7));
		moreLink.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity()
				.getDimensionPixels(R.dimen.general_rule_f_3));
		int v = getActivity()
				.getDimensionPixels(R.dimen.banner_multi_padding);
		// Horizontal padding comes from banner_multi_padding, with 10dp on top and none at the
		// bottom.
		moreLink.setPadding(v, getActivity().dpToPx(10.0F), v, 0);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		titleBar.addView(moreLink, params);

		titleText = new TextView(getActivity());
		titleText.setText("这里是标题!");
		titleText.setSingleLine();
		titleText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		titleText.setEllipsize(TextUtils.TruncateAt.END);
		// The 56dp right padding, the LEFT_OF rule and the 3dp right margin together keep the
		// title text clear of the more link; long titles are ellipsized at the end.
		titleText.setPadding(getActivity().dpToPx(12.0F), getActivity().dpToPx(10.0F),
				getActivity().dpToPx(56.0F), 0);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity()
				.getDimensionPixels(R.dimen.text_size_19_pt));
		titleText.setTextColor(getActivity().getColorValue(R.color.general_rule_c_5));
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		textParams.addRule(RelativeLayout.LEFT_OF, moreLink.getId());
		textParams.addRule(RelativeLayout.CENTER_VERTICAL);
		textParams.rightMargin = getActivity().dpToPx(3.0F);
		titleBar.addView(titleText, textParams);

		return titleBar;
	};

	@Override
	public void updateMoreVisibility(AppGroup appGroup) {
		if (appGroup != null) {
			// A null group, or a flag other than 0 or 1, leaves the link's visibility unchanged.
			if (appGroup.getExtraFlag() == 0) {
				super.updateMoreVisibility(appGroup);
			} else if (appGroup.getExtraFlag() == 1) {
				int size = appGroup.getApps().size();
				// Example: 4 apps hide the link (GONE) and 5 apps show it.
				if (size <= 4) {
					moreLink.setVisibility(View.GONE);
				} else if (size > 4) {
					moreLink.setVisibility(View.VISIBLE);
				}

			}
		}
	}

	@Override
	public void onClick(View v) {
		AppGroup appGroup = (AppGroup) getData();
		if (appGroup != null) {
			if (appGroup.getExtraFlag() == 0) {
				super.onClick(v);
			} else if (appGroup.getExtraFlag() == 1) {
				// With four or fewer apps a click does nothing, matching the hidden link.
				if (appGroup.getApps().size() > 4) {
					// A click on the link records getStatId(4); a click anywhere else, such as the
					// title bar, records getStatSource().
					if (v == moreLink) {
						OpPathLabels.appendId(getStatId(4));
					} else {
						OpPathLabels.appendId(getStatSource());
					}
					// The group is registered before the intent starts; the intent itself carries
					// no extras.
					ListenerRegistry.getInstance().setSecondaryProvider(
							appGroup);
					
					Intent intent = new Intent(getActivity(),
							RecommendAppListActivity.class);
					getActivity().startActivity(intent);
				}
			}
		}
	}

	@Override
	public int getTitleHeight(){
		return getActivity().getDimensionHeight(R.dimen.banner_multi_subscribe_title_height);
	}

	@Override
	public View createSubtitle() {
		return null;
	}

	@Override
	protected void createItemViews() {
		// Eight item views are created whatever the app count.
		for (int i = 0; i < 8; i++) {
			AppActionButtonItem itemView = new AppActionButtonItem(
					getActivity(), null, getListContext(), listMode,
					((AppGroup) getData()).getSelectedFlag()) {
				@Override
				protected int getActionCode(int position) {
					int result = 0;
					switch (position) {
					case 0:
						result = (int) BannerMultiItemView.this.getStatId(1);
						break;
					case 5:
						result = (int) BannerMultiItemView.this.getStatId(2);
						break;
					case 8:
						result = (int) BannerMultiItemView.this.getStatId(3);
						break;
					}

					return result;
				}
			};
			getItemViews().add(itemView);

			itemView.updatePosition(i, false);

			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			llp.gravity = Gravity.CENTER_VERTICAL;

			contentContainer.addView(itemView.getView(), llp);
		}

	}

	@Override
	public int getLeftBlankWidth() {
		return 0;
	}

	@Override
	public int getItemGap() {
		return 0;
	}
	
	@Override
	public int getItemWidth() {
		// Each item is 12dp wider than the parent's width; with a zero gap and no left blank, the
		// items sit edge to edge.
		return super.getItemWidth()+ getActivity().dpToPx(12.0F);
	}
	
	@Override
	protected int getItemBackgroundRes() {
		return R.drawable.bg_banner_color;
	}

}
