/*
 * Displays one entry of a recommend-install list. It shows the app icon with a selection tick in
 * its bottom-right corner, the title, and for most hosts a size line and an install-state line.
 * Many sizes and drawables depend on whether the host activity is a RecommendInstallNewActivity.
 * That host gets a larger icon, no size or state line, and its own tick images. refreshState reads
 * the selection from the RecommendInstallAdapter passed as list context, and the install and
 * download state from AppManager and AppDownloadManager. Entries marked empty keep their space but
 * hide every body child.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.model.RecommendInstallInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.RecommendInstallNewActivity;
import com.priravan.market.ui.widget.RichTxtView;
import com.azyx.play.R;

public class RecommendInstallItem extends IconCardItem<AppInfo> {
    /**
     * Holds the selection tick, not the app icon; it is placed inside the icon container.
     */
    private ImageView iconView;
    private int position;
    /**
     * The same object as the list context, cast in the constructor, so the list context must be a
     * RecommendInstallAdapter.
     */
    private RecommendInstallAdapter recommendAdapter;
    /**
     * These text views come from createBottomView and stay null until it runs, which is why each
     * setter checks for null.
     */
    private TextView titleView;
    private TextView subtitleView;
    private TextView sizeView;
    private TextView stateView;

    public RecommendInstallItem(MarketBaseActivity marketActivity, ListContext listContext, AppInfo appInfo,
                                int position) {
        super(marketActivity, listContext, appInfo);
        this.position = position;
        recommendAdapter = (RecommendInstallAdapter) listContext;
        this.iconView = new ImageView(getActivity());
        RelativeLayout iconContainer = getIconContainer();
        int cornerSide;
        // The tick is 23 dp square in the new activity and uses the corner-side dimension
        // otherwise.
        if (activity instanceof RecommendInstallNewActivity) {
            cornerSide = getActivity().dpToPx(23.0F);
        } else {
            cornerSide = getActivity().getDimenPixel(R.dimen.recommend_install_corner_side);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cornerSide, cornerSide);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        iconContainer.addView(iconView, params);

    }

    @Override
    public Drawable getTopBackground() {
        return null;
    }

    @Override
    protected boolean shouldDelayLoad() {
        return true;
    }

    public void setTitle(CharSequence text) {
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    public void setSubtitle(CharSequence text) {
        if (subtitleView != null) {
            subtitleView.setText(text);
        }
    }

    public void setSizeText(CharSequence text) {
        if (sizeView != null) {
            // A size text ending in RichTxtView.doubleSpace gets the item_delta_text color, and
            // any other text gets general_rule_c_3. In both cases the text is trimmed before
            // display.
            if (text.toString().endsWith(RichTxtView.doubleSpace)) {
                sizeView.setTextColor(getActivity().getResColor(R.color.item_delta_text));
            } else {
                sizeView.setTextColor(getActivity().getResColor(R.color.general_rule_c_3));
            }
            sizeView.setText(text.toString().trim());
        }
    }

    public void setStateText(CharSequence text) {
        if (stateView != null) {
            stateView.setText(text);
        }
    }

    public void setIcon(Drawable drawable) {
        if (iconView != null) {
            iconView.setImageDrawable(drawable);
        }
    }

    public void setSizeVisible(boolean visible) {
        if (sizeView != null) {
            sizeView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setStateVisible(boolean visible) {
        if (stateView != null) {
            stateView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean needsLoad(Object key) {
        // Icon, image URL and placeholder keys always need loading, and other keys defer to the
        // parent. getPlaceholderKey returns null here, so that test never matches a non-null key.
        return (key.equals(getIconKey())) || (key.equals(getImageUrl())) || (key.equals(getPlaceholderKey())) ? true
                : super.needsLoad(key);
    }

    @Override
    public Drawable getBottomBackground() {
        if (activity instanceof RecommendInstallNewActivity) {
            return getActivity().getResDrawable(R.drawable.bg_item_normal_shape);
        }
        return super.getBottomBackground();
    }

    public void refreshState() {
        AppInfo appInfo = getData();
        // Empty entries hide their contents and skip the rest. The cast means the data must be a
        // RecommendInstallInfo.
        if (((RecommendInstallInfo) getData()).isEmptyItem()) {
            setChildrenHidden(true);
            return;
        }
        setChildrenHidden(false);

        AppManager manager = AppManager.getInstance(getActivity());
        CharSequence title = appInfo.getTitle();
        setTitle(title);
        // Selection is read before the host branches because the tick is set for both hosts.
        boolean isSelected = recommendAdapter.isSelected(appInfo.getId());
        if (activity instanceof RecommendInstallNewActivity) {
            setSizeVisible(false);
            setStateVisible(false);
        } else {
            setSizeText(AppManager.getUpdateSummary(getActivity(),
                    appInfo.getSize(), appInfo.getId(), appInfo.getPackageName()));
            setStateVisible(appInfo.isShowState());
            // State text is empty when the app is not installed. When it is installed, the text is
            // empty if its download record has state 5 and is completed. Otherwise it shows
            // "update" if the installed version code is lower than the listed one, and "installed"
            // if not. E.g. installed code 10 and listed code 12 with no finished download gives
            // the update text.
            InstalledAppInfo localInstalledAppInfo = manager.getInstalled(appInfo.getPackageName());
            if (localInstalledAppInfo != null) {
                DownloadInfo downInfo = AppDownloadManager.getInstance(getActivity()).getDownloadInfo(appInfo.getId());
                if (downInfo != null && downInfo.getState() == 5 && downInfo.isCompleted()) {
                    setStateText(null);
                } else if (localInstalledAppInfo.getVersionCode() < appInfo.getVersionCode()) {
                    setStateText(getActivity().getString(R.string.recommend_install_state_update));
                } else {
                    setStateText(getActivity().getString(R.string.recommend_install_state_installed));
                }
            } else {
                setStateText(null);
            }
        }
        // The tick drawable depends on both selection and host, which gives four possible images.
        if (isSelected) {
            if (activity instanceof RecommendInstallNewActivity) {
                setIcon(getActivity().getResDrawable(R.drawable.flow_tick_on_new));
            } else {
                setIcon(getActivity().getResDrawable(R.drawable.flow_tick_on));
            }
        } else {
            if (activity instanceof RecommendInstallNewActivity) {
                setIcon(getActivity().getResDrawable(R.drawable.flow_tick_off_new));
            } else {
                setIcon(getActivity().getResDrawable(R.drawable.flow_tick_off));
            }
        }
    }

    @Override
    public View createContentView() {
        return null;
    }

    @Override
    public View createBottomView() {
        View root = inflateLayout(R.layout.recommend_install_item);
        titleView = (TextView) root.findViewById(R.id.txt_title);

        // In the new activity the title is larger and darker and the size/state row is hidden.
        // sizeView and stateView are still looked up, so their setters keep working.
        if (activity instanceof RecommendInstallNewActivity) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getDimen(R.dimen.text_size_16_pt));
            titleView.setTextColor(Color.parseColor("#232323"));
            root.findViewById(R.id.btm_size_state_layout).setVisibility(View.GONE);
        }
        sizeView = (TextView) root.findViewById(R.id.txt_size);
        stateView = (TextView) root.findViewById(R.id.txt_state);
        return root;
    }

    @Override
    public int getIconLeftMargin() {
        return getActivity().getDimen(R.dimen.list_recommend_icon_padding_left);
    }

    @Override
    public int getIconSize() {
        if (activity instanceof RecommendInstallNewActivity) {
            return getActivity().dpToPx(62.0F);
        }
        return getActivity().getDimen(R.dimen.recommend_install_icon_side);
    }

    @Override
    protected int getIconInnerRightMargin() {
        if (activity instanceof RecommendInstallNewActivity) {
            return activity.dpToPx(4.0F);
        }
        return super.getIconInnerRightMargin();
    }

    @Override
    protected int getIconInnerBottomMargin() {
        if (activity instanceof RecommendInstallNewActivity) {
            return activity.dpToPx(4.0F);
        }
        return super.getIconInnerBottomMargin();
    }

    @Override
    public int getItemHeight() {
        return 0;
    }

    @Override
    public View createOpView() {
        return null;
    }

    @Override
    public Object getIconKey() {
        // Outside the new activity, an empty entry returns an empty key instead of its icon URL.
        // In the new activity the icon URL is used even for empty entries.
        return (!(activity instanceof RecommendInstallNewActivity) && ((RecommendInstallInfo) getData()).isEmptyItem()) ? "" : getData().getIconUrl();
    }

    @Override
    public String getImageUrl() {
        return getData().getImageUrl();
    }

    @Override
    public Object getPlaceholderKey() {
        return null;
    }

    @Override
    protected int getBottomMarginLeft() {
        if (activity instanceof RecommendInstallNewActivity) {
            return getActivity().dpToPx(18.0F);
        }
        return super.getBottomMarginLeft();
    }

    @Override
    protected int getBottomMarginRight() {
        if (activity instanceof RecommendInstallNewActivity) {
            return getActivity().dpToPx(18.0F);
        }
        return super.getBottomMarginRight();
    }

    /**
     * INVISIBLE rather than GONE keeps each child's layout space, so an empty entry takes the same
     * room as a filled one.
     */
    private void setChildrenHidden(boolean hidden) {
        RelativeLayout container = getBodyContainer();
        int count = container.getChildCount();
        for (int i = 0; i < count; i++) {
            container.getChildAt(i).setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public Drawable getErrorDrawable(Object key) {
        // The image URL goes through loadDrawable. Other keys are looked up by their hash code,
        // first by path and then through the cache, with the icon size only for the icon key.
        // Those keys must be Strings for the cast below.
        String strDrawableKey = null;
        Drawable drawable = null;
        if (key.equals(getImageUrl())) {
            drawable = this.loadDrawable(this.getImageUrl());
        } else {
            strDrawableKey = String.valueOf(key.hashCode());
            drawable = ImageLoader3.loadDrawableWithSize(getActivity(), strDrawableKey, false, key.equals(getIconKey()) ? ImageLoader3.ImageSize.ICON_ITEM_IMAGELOAD
                    : ImageLoader3.ImageSize.ICON_DEFAULT_IMAGELOAD);
            if (drawable == null) {
                drawable = ImageLoader3.fetchDrawableCached(getActivity(), strDrawableKey, (String) key, false, key.equals(getIconKey()) ? ImageLoader3.ImageSize.ICON_ITEM_IMAGELOAD
                        : ImageLoader3.ImageSize.ICON_DEFAULT_IMAGELOAD);
            }
        }
        return drawable;
    }

}
