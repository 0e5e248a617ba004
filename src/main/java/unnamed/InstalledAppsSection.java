/*
 * Builds a collapsible card of installed apps with a tappable title bar and two alternative rows.
 * The collapsed row sits inside the title bar and shows small icons that fit beside the title,
 * plus an ellipsis when some do not fit. The expanded row is a horizontal scrolling strip of
 * larger action buttons for every app. buildViews creates the view tree once, from the
 * constructor. refreshItems feeds one copy of the data to showCollapsedItems and showIconItems,
 * which reuse button items by index and hide the extras; onClick swaps which row is visible.
 */
package unnamed;

import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The card's data is the list of apps. The card is its own click listener, and only the title bar
 * is registered with it.
 */
public class InstalledAppsSection extends BaseCardItem<List<AppInfo>> implements ItemView, View.OnClickListener {

    private LinearLayout rootLayout;
    private RelativeLayout titleBar;
    private TextView titleText;
    private ImageView arrowView;
    private HorizontalScrollView scrollView;
    private LinearLayout iconContainer;
    private LinearLayout collapsedContainer;
    private LinearLayout collapsedRow;
    private TextView ellipsisView;

    /**
     * Buttons of the scrolling strip; index i holds the button bound to the i-th app of the latest
     * refresh. The list grows when a longer list arrives and never shrinks.
     */
    private List<AppActionButtonItem> iconItems = new ArrayList<AppActionButtonItem>();
    /**
     * Buttons of the collapsed row, kept by index like iconItems but only as many as
     * countFittingItems allowed at the widest refresh.
     */
    private List<AppActionButtonItem> collapsedItems = new ArrayList<AppActionButtonItem>();

    public InstalledAppsSection(MarketBaseActivity activity, List<AppInfo> data, ListContext lisContext) {
        super(activity, data, lisContext);
        // Views must exist before any refresh, since the show methods write straight into the
        // containers built here.
        buildViews();
    }

    @Override
    public View getRootView() {
        return rootLayout;
    }

    public void buildViews() {
        rootLayout = new LinearLayout(getActivity());
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        titleBar = new RelativeLayout(getActivity());
        // Ids 1 to 3 let the RelativeLayout rules below place the collapsed row to the right of
        // the title text and to the left of the arrow.
        titleBar.setId(1);
        // A tap anywhere on the title bar goes to onClick, which toggles between the collapsed and
        // expanded rows.
        titleBar.setOnClickListener(this);
        int padding = getActivity().getDimensionPx(R.dimen.list_icon_padding_left);
        int topHeight = getActivity().getDimensionPx(R.dimen.search_result_installed_top_height);
        titleBar.setPadding(padding, 0, padding, 0);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, topHeight);
        rootLayout.addView(titleBar, titleParams);

        titleText = new TextView(getActivity());
        titleText.setId(2);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity().getDimensionPx(R.dimen.general_rule_f_3));
        titleText.setTextColor(getActivity().getColorValue(
                R.color.general_rule_c_5));
        titleText.setText("已安装应用");
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleBar.addView(titleText, textParams);

        arrowView = new ImageView(getActivity());
        arrowView.setId(3);
        // arrow_up goes with the initial collapsed state; onClick switches it to arrow_down while
        // the strip is shown.
        arrowView.setImageResource(R.drawable.arrow_up);
        RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(
                getActivity().dipToPx(14.0F), getActivity().dipToPx(7.0F));
        arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        arrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleBar.addView(arrowView, arrowParams);


        collapsedRow = new LinearLayout(getActivity());
        collapsedRow.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams collRowParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The collapsed row gets only the width left between title and arrow; countFittingItems
        // estimates that width from the screen width to decide how many icons to show.
        collRowParams.addRule(RelativeLayout.RIGHT_OF, titleText.getId());
        collRowParams.addRule(RelativeLayout.LEFT_OF, arrowView.getId());
        collRowParams.leftMargin =  getActivity().dipToPx(7.0F);
        collRowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleBar.addView(collapsedRow, collRowParams);

        collapsedContainer = new LinearLayout(getActivity());
        collapsedContainer.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams collParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        collapsedRow.addView(collapsedContainer, collParams);

        ellipsisView = new TextView(getActivity());
        ellipsisView.setText("...");
        // The ellipsis follows the icons and is shown only when countFittingItems cut the list
        // short. Its MATCH_PARENT height with bottom gravity sets the dots at the foot of the icon
        // row.
        ellipsisView.setGravity(Gravity.BOTTOM);
        ellipsisView.setTextColor(getActivity().getColorValue(R.color.general_rule_c_5));
        ellipsisView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPx(R.dimen.general_rule_f_2));
        LinearLayout.LayoutParams ellipsisParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        collapsedRow.addView(ellipsisView, ellipsisParams);


        scrollView = new HorizontalScrollView(getActivity());
        scrollView.setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);
        scrollView.setHorizontalScrollBarEnabled(false);
        RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayout.addView(scrollView, scrollParams);
        // The card starts collapsed, so the strip is hidden until the first title-bar tap.
        scrollView.setVisibility(View.GONE);

        iconContainer = new LinearLayout(getActivity());
        iconContainer.setOrientation(LinearLayout.HORIZONTAL);
        iconContainer.setPadding(0, 0, 0, getActivity().getDimensionPx(R.dimen.search_result_installed_bottom_margin));
        RelativeLayout.LayoutParams container = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The strip's container is a single horizontal LinearLayout, so the strip scrolls when the
        // 97dp buttons added in showIconItems are wider than the screen.
        scrollView.addView(iconContainer, container);

        View lineView = new View(getActivity());
        lineView.setBackgroundDrawable(getActivity().getResDrawable(R.drawable.divider));
        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 1);
        lineParams.addRule(RelativeLayout.BELOW, titleBar.getId());
        // In the vertical root this one-pixel divider comes after the title bar and the strip, so
        // it stays at the bottom in both states.
        rootLayout.addView(lineView, lineParams);
    }

    public void refreshItems() {
        // Null or empty data returns early and leaves the buttons from any earlier refresh showing
        // unchanged.
        if (getData() == null || getData().size() == 0) {
            return;
        }

        // Both rows receive the same snapshot, so a change to the backing list between the two
        // calls cannot make them disagree.
        List<AppInfo> appInfoList = new ArrayList<AppInfo>(getData());

        showCollapsedItems(appInfoList);
        showIconItems(appInfoList);
    }

    public void showCollapsedItems(List<AppInfo> appInfoList) {
        if (appInfoList == null || appInfoList.size() <= 0) {
            return;
        }

        // displayCount is never larger than the list size. For example, with 10 apps and 6 that
        // fit, the ellipsis is shown, 6 buttons are bound and any older buttons from index 6 on
        // are hidden.
        int displayCount = countFittingItems(appInfoList.size());

        if (displayCount == appInfoList.size()) {
            ellipsisView.setVisibility(View.GONE);
        } else {
            ellipsisView.setVisibility(View.VISIBLE);
        }

        // The 26dp side must match itemWidth in countFittingItems, or the fitting count no longer
        // matches the space the icons really take.
        final int iconSide = getActivity().dipToPx(26.0F);

        for (int i = 0; i < displayCount; i++) {
            AppInfo appInfo = appInfoList.get(i);
            AppActionButtonItem collapsedButton;

            // Items are reused by index and only created, and added to the container, when a
            // longer list arrives. Items beyond displayCount from an earlier, longer list are
            // hidden below but neither removed nor rebound.
            if (i < collapsedItems.size()) {
                collapsedButton = collapsedItems.get(i);
            } else {
                // The anonymous subclass pins the icon height, the width and the top height to the
                // 26dp side so each button renders as a small square icon.
                collapsedButton = new AppActionButtonItem(getActivity(), appInfo,
                        getListContext(), true, 2) {

                    @Override
                    public int getIconHeight() {
                        return iconSide;
                    }

                    @Override
                    public int getDownWidth() {
                        return iconSide;
                    }

                    @Override
                    public int getTopHeight() {
                        return iconSide;
                    }
                };

                collapsedButton.setTitleVisible(false);
                collapsedItems.add(collapsedButton);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconSide, iconSide);
                params.gravity = Gravity.CENTER_VERTICAL;
                params.rightMargin = getActivity().dipToPx(7.0F);
                collapsedContainer.addView(collapsedButton.getView(), params);
            }

            // A reused button may have been hidden by an earlier, shorter refresh, so it is made
            // visible again before it is rebound.
            collapsedButton.getView().setVisibility(View.VISIBLE);
            collapsedButton.setShowIcon(true);
            collapsedButton.updatePosition(i, false);
            collapsedButton.bindAppInfo(appInfo);
        }
        // Leftover buttons beyond displayCount are hidden rather than removed, so a longer list
        // later can reuse them.
        for (int i = displayCount; i < collapsedItems.size(); i++) {
            collapsedItems.get(i).getView().setVisibility(View.GONE);
        }
    }

    /**
     * Estimates how many 26dp icons with 7dp gaps fit beside the title. Available width is screen
     * width minus 24dp padding, 7dp margin, the title's width and the 14dp arrow. With 1dp equal
     * to 1px, a 360px screen and an 80px title: 360-24-7-80-14 = 235. For 10 apps, 10*33 = 330 >
     * 235, so a 12px ellipsis and its 7px margin are reserved (216 left). Each icon takes 33,
     * leaving 183, 150, 117, 84, 51, 18; 18 < 33 stops the loop at 6. The count rises before the
     * check, so any positive total yields at least 1.
     */
    public int countFittingItems(int totalCount) {
        int itemCount = 0;
       if(totalCount<=0){
        return itemCount;
       }

        // measure(0, 0) passes UNSPECIFIED specs, giving the text's natural width even before the
        // card has been laid out.
        titleText.measure(0, 0);
        int titleWidth = titleText.getMeasuredWidth();

        final int iconPaddingSum = getActivity().dipToPx(12.0F) * 2;
        final int rightMargin = getActivity().dipToPx(7.0F);
        final int itemWidth = getActivity().dipToPx(26.0F);


        final int arrowWidth = getActivity().dipToPx(14.0F);
        AppStateManager.getInstance();
        // The screen width is read from a static field of AppStateManager; the instance returned
        // by the line above is not used.
        final int containerW = AppStateManager.screenWidth - iconPaddingSum -
                rightMargin - titleWidth - arrowWidth;
        // All icons fit without an ellipsis, so the whole total is returned and no space is
        // reserved.
        if ((itemWidth + rightMargin) * totalCount > containerW) {
            ellipsisView.measure(0, 0);
            int ellipsisW = ellipsisView.getMeasuredWidth();
            int width = containerW - (ellipsisW + rightMargin);
            for (int i = 0; i < totalCount; i++) {
                width -= (itemWidth + rightMargin);
                itemCount++;
                // 减去图标宽度和右边距后判断
                if (width < (itemWidth + rightMargin) || width <= 0) {
                    Logger.logError("containerW=" + width + ",itemWidth=" + itemWidth + ",margin=" + rightMargin);
                    break;
                }
            }
        } else {
            itemCount = totalCount;
        }
        return itemCount;
    }

    /**
     * Unlike the collapsed row, every app gets a 97dp-wide button here, since the strip can
     * scroll.
     */
    public void showIconItems(List<AppInfo> appInfoList) {
        if (appInfoList == null || appInfoList.size() <= 0) {
            return;
        }

        for (int i = 0; i < appInfoList.size(); i++) {
            final AppInfo appInfo = appInfoList.get(i);
            AppActionButtonItem appActionButtonItem;

            if (i < iconItems.size()) {
                appActionButtonItem = iconItems.get(i);
            } else {
                // The anonymous subclass takes its icon height from list_icon_side and uses a 32dp
                // progress height. getActionCode maps download states 0, 5 and 8 to three
                // icon-button view ids and any other state to 0.
                appActionButtonItem = new AppActionButtonItem(getActivity(), appInfo,
                        getListContext(), true, 1) {

                    @Override
                    public int getIconHeight() {
                        return getActivity().getDimensionInt(R.dimen.list_icon_side);
                    }

                    @Override
                    public int getProgressHeight() {
                        return getActivity().dipToPx(32.0F);
                    }


                    @Override
                    public int getAppId() {
                        return getActivity().getDimensionInt(R.dimen.list_icon_side);
                    }

                    @Override
                    protected int getActionCode(int downState) {
                        int viewId;
                        switch (downState) {
                            case 0:
                                viewId = R.id.btn_icon_normal;
                                break;
                            case 5:
                                viewId = R.id.btn_icon_downloading;
                                break;
                            case 8:
                                viewId = R.id.btn_icon_done;
                                break;
                            default:
                                viewId = 0;
                        }

                        return viewId;
                    }
                };

                appActionButtonItem.setTitleVisible(false);
                iconItems.add(appActionButtonItem);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        getActivity().dipToPx(97.0F),
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                params.gravity = Gravity.CENTER_VERTICAL;
                iconContainer.addView(appActionButtonItem.getView(), params);
            }

            // A reused button may have been hidden by a shorter earlier list, so visibility is
            // restored before rebinding.
            appActionButtonItem.getView().setVisibility(View.VISIBLE);
            appActionButtonItem.setShowIcon(true);
            appActionButtonItem.updatePosition(i, false);
            appActionButtonItem.bindAppInfo(appInfo);

            // The listener is replaced on every refresh, so a reused button opens the app it is
            // bound to now; appInfo is the per-iteration final local captured by the listener.
            appActionButtonItem.getIconView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        OpPathLabels.appendId(6357018L);
                        AdAnalyticsManager.getInstance().recordClicked(appInfo);
                        // Apps of type 2 open as a web page through FeatureListAdapter. All others
                        // open AppDetailsActivity with the AppInfo and data type 1 as extras.
                        if (appInfo.getAppType() == 2) {
                            FeatureListAdapter.openWebPage(activity, appInfo);
                        } else {
                            Intent intent = new Intent(getActivity(), AppDetailsActivity.class);
                            intent.putExtra("EXTRA_DATA_TYPE", 1);
                            intent.putExtra("EXTRA_DATA", appInfo);
                            getActivity().startActivity(intent);
                        }
                    }
                }
            });
        }
        // Buttons past the new list's length stay in iconItems but are hidden.
        for (int i = appInfoList.size(); i < iconItems.size(); i++) {
            iconItems.get(i).getView().setVisibility(View.GONE);
        }
    }

    @Override
    public void bindView() {

    }

    @Override
    public void unbindView() {

    }

    /**
     * refreshGif is forwarded to the buttons of both rows.
     */
    @Override
    public void refreshGif() {
        if (iconItems != null && iconItems.size() > 0) {
            for (int i = 0; i < iconItems.size(); i++) {
                AppActionButtonItem item = iconItems.get(i);
                item.refreshGif();
            }
        }

        if (collapsedItems != null && collapsedItems.size() > 0) {
            for (int i = 0; i < collapsedItems.size(); i++) {
                AppActionButtonItem item = collapsedItems.get(i);
                item.refreshGif();
            }
        }
    }

    /**
     * Only the strip's buttons have their state refreshed here; the collapsed row's buttons are
     * left as they are.
     */
    public void resetItemIcons() {
        if (iconItems != null && iconItems.size() > 0) {
            for (int i = 0; i < iconItems.size(); i++) {
                AppActionButtonItem item = iconItems.get(i);
                item.refreshState((Integer) null);
            }
        }
    }

    /**
     * Every strip button whose bound app has this id is refreshed, so duplicates are all updated.
     * Any exception, such as a failed cast or missing data, is logged and ends the scan.
     */
    public void refreshItemById(long id) {
        try {
            if (iconItems != null && iconItems.size() > 0) {
                for (int i = 0; i < iconItems.size(); i++) {
                    AppActionButtonItem item = iconItems.get(i);
                    AppInfo info = (AppInfo) item.getData();
                    if (info.getId() == id) {
                        item.refreshState((Integer) null);
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void refreshItemByPackage(String packageName) {
        // An empty package name refreshes every strip button instead of matching one.
        if (StringUtils2.isEmpty(packageName)) {
            resetItemIcons();
            return;
        }
        try {
            if (iconItems != null && iconItems.size() > 0) {
                for (int i = 0; i < iconItems.size(); i++) {
                    AppActionButtonItem item = iconItems.get(i);
                    AppInfo info = (AppInfo) item.getData();
                    // Matching uses exact string equality; each matching strip button is
                    // refreshed, and an exception from a null package name ends the scan and is
                    // logged below.
                    if (info.getPackageName().equals(packageName)) {
                        item.refreshState((Integer) null);
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the title bar is handled. Expanding shows the strip, hides the collapsed row and
        // points the arrow down; collapsing reverses all three.
        if (v == titleBar) {
            if (scrollView.getVisibility() == View.VISIBLE) {
                scrollView.setVisibility(View.GONE);
                collapsedRow.setVisibility(View.VISIBLE);
                arrowView.setImageResource(R.drawable.arrow_up);
            } else {
                scrollView.setVisibility(View.VISIBLE);
                collapsedRow.setVisibility(View.GONE);
                arrowView.setImageResource(R.drawable.arrow_down);
            }
        }
    }
}
