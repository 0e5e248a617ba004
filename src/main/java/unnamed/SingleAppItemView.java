/*
 * Builds and drives one list card for a CooperateVideoInfo item: a 50dp icon on the left, with a
 * two-line title, a caption line and a tag line to its right. The constructor builds the view tree
 * once in initViews, and bindView and setDrawable then feed the icon from the first entry of the
 * item's tag list through ImageLoader3 and DrawableCache, subject to the image-loading setting. A
 * click records a path id and an analytics event. It then routes by the item's type to a web page,
 * the cooperate page, a launch of an installed app through its scheme URL, or a download dialog.
 * cooperateId and actionType are carried by each click into intents and reports.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.ui.CooperateSubChannelActivity;
import com.priravan.market.ui.CooperateWebPageActivity;
import com.priravan.market.ui.DownloadActivity;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.WebPageActivity;
import com.priravan.market.ui.widget.ImageFrame;
import com.azyx.play.R;

import java.util.List;

/**
 * Acts as its own click listener and ImageLoader3 target, so image callbacks arrive at needsLoad,
 * getDefaultDrawable, getErrorDrawable and setDrawable on this instance.
 */
public class SingleAppItemView extends BaseCardItem<CooperateVideoInfo> implements
        ItemView, View.OnClickListener, ImageLoader3.ImageTarget {

    private RelativeLayout rootLayout;
    private ImageFrame iconFrame;
    private TextView titleView;
    private TextView infoView;
    private TextView tagView;

    /**
     * Sent as EXTRA_COOPERATE_ID and into the scan record; defaults to 0 and is replaced by
     * setData(data, id).
     */
    private int cooperateId = 0;

    /**
     * Chooses which path id onClick appends: 0 derives it from the last UI node, 1 appends a fixed
     * id, and any other value appends none.
     */
    private int actionType = 0;

    private ImageLoader3 imageLoader;

    /**
     * Fields are assigned before initViews, and the view tree is built only here; later setData
     * calls reuse it.
     */
    public SingleAppItemView(MarketBaseActivity ctx, CooperateVideoInfo data,
            ListAdapterBase adapter, int cooperateId, int actionType) {
        super(ctx, data, adapter);
        imageLoader = ImageLoader3.getInstance(ctx);
        this.cooperateId = cooperateId;
        this.actionType = actionType;
        initViews();
    }

    /**
     * Defaults actionType to 0, so clicks take the path id derived from the last UI node.
     */
    public SingleAppItemView(MarketBaseActivity ctx, CooperateVideoInfo data,
            ListAdapterBase adapter, int cooperateId) {
        this(ctx, data, adapter, cooperateId, 0);
    }


    @Override
    public View getRootView() {
        return rootLayout;
    }

    /**
     * Returns the first entry of the item's tag list, which serves as the icon URL for loading,
     * caching and matching callbacks; null when there is no item or the list is null or empty.
     */
    public String getFirstImageUrl() {
        CooperateVideoInfo data = getData();
        String result = null;
        if (data != null) {
            List<String> array = data.getTags();
            if (array != null && array.size() > 0) {
                result = array.get(0);
            }
        }
        return result;
    }


    public void setIconDrawable(Drawable drawable) {
        if (iconFrame != null) {
            iconFrame.setForegroundDrawable(drawable);
        }
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setInfo(String info) {
        if (infoView != null) {
            infoView.setText(info);
        }
    }

    public void setTagText(String tag) {
        if (tagView != null) {
            tagView.setText(tag);
        }
    }

    /**
     * Caption fills infoView and tag fills tagView. Without an item nothing is touched, so earlier
     * text stays in place.
     */
    public void refresh() {
        CooperateVideoInfo data = getData();
        if (data != null) {
            setTitle(data.getTitle());
            setInfo(data.getCaption());
            setTagText(data.getTag());
        }
    }

    /**
     * Rebinds the row to another item and cooperate id while keeping the view tree; neither texts
     * nor images are updated by this method.
     */
    public void setData(CooperateVideoInfo data, int cooperateId) {
        super.setData(data);
        this.cooperateId = cooperateId;
    }

    public void initViews() {
        rootLayout = new RelativeLayout(activity);
        rootLayout.setBackgroundDrawable(activity.getDrawableRes(R.drawable.bg_list_item));
        int padding = activity.dip2px(12);

        // Overrides the frame to ask for a fixed 50dp square icon, drawn inside the 80x64dp frame
        // laid out below.
        iconFrame = new ImageFrame(activity) {
            @Override
            public boolean useSpecifyIconSize() {
                return true;
            }

            @Override
            public int[] getSpecifyIconSize() {
                int iconSize = activity.dip2px(50);
                return new int[] {
                        iconSize, iconSize
                };
            }
        };
        // Ids 1, 2 and 3 only need to differ among siblings, because RIGHT_OF, BELOW and
        // ALIGN_BOTTOM resolve against views in the same RelativeLayout.
        iconFrame.setId(1);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(activity.dip2px(80), activity.dip2px(64));
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        // 12dp on both sides; this right margin is the only gap before the text block, whose own
        // padding has no left part.
        params.rightMargin = params.leftMargin = padding;
        rootLayout.addView(iconFrame, params);

        RelativeLayout infoLayout = new RelativeLayout(activity);
        infoLayout.setPadding(0, padding, padding, padding);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.RIGHT_OF, iconFrame.getId());
        rootLayout.addView(infoLayout, params);

        titleView = new TextView(activity);
        titleView.setId(2);
        // Always reserves two lines, so rows keep one height whether the title is short or long;
        // longer titles end in an ellipsis.
        titleView.setLines(2);
        // Adds 4dp between lines with a multiplier of 1.
        titleView.setLineSpacing(activity.dip2px(4), 1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                activity.getDimensionPx(R.dimen.general_rule_f_6));
        titleView.setTextColor(activity.getColorRes(R.color.general_rule_c_5));
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        infoLayout.addView(titleView, params);

        infoView = new TextView(activity);
        infoView.setId(3);
        infoView.setSingleLine(true);
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                activity.getDimensionPx(R.dimen.list_item_info_text_size));
        infoView.setTextColor(activity.getColorRes(R.color.general_rule_c_3));
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, titleView.getId());
        params.topMargin = activity.dip2px(4);
        infoLayout.addView(infoView, params);

        tagView = new TextView(activity);
        tagView.setSingleLine(true);
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                activity.getDimensionPx(R.dimen.list_item_info_text_size));
        tagView.setTextColor(activity.getColorRes(R.color.general_rule_c_3));
        Drawable drawable = activity.getDrawableRes(R.drawable.ic_browse);
        tagView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        tagView.setCompoundDrawablePadding(activity.dip2px(3));
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pinned right, with its bottom aligned to infoView's, so tag and caption share one row
        // even though tagView carries a leading icon.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, infoView.getId());
        infoLayout.addView(tagView, params);

        // The whole row is the click target; no child view gets a listener of its own.
        rootLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Returns early without an item. Types other than 1, 2 and 3 only record the path id and
        // the click. Example: with actionType 0 and a last UI node id of 100, the id 102 is
        // appended.
        CooperateVideoInfo data = getData();
        if (data == null) {
            return;
        }
        int type = data.getType();
        if (actionType == 0) {
            LeafNode leafnode = OpPathLabels.getLastUiNode();
            if (leafnode != null) {
                OpPathLabels.appendId(leafnode.getId() + 2);
            }
        } else if (actionType == 1) {
            OpPathLabels.appendId(55705604);
        }

        // Runs for every type, after the path id is appended and before any page opens.
        AdAnalyticsManager.getInstance().recordClicked(data);

        // Type 1 opens a plain web page in a new task. EXTRA_ID is sent as a String here, while
        // openCooperatePage sends getId() as it is, and EXTRA_FROM is 7 rather than 1.
        if (type == 1) {
            Intent intent = new Intent(activity, WebPageActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("EXTRA_URL", getData().getUrl());
            intent.putExtra("EXTRA_TITLE", getData().getTitle());
            intent.putExtra("EXTRA_ID", "" + getData().getId());
            intent.putExtra("EXTRA_SHARE", getData().getShareText());
            intent.putExtra("EXTRA_TAG_ID", getData().getTagId());
            intent.putExtra("EXTRA_COOPERATE_ID", cooperateId);
            intent.putExtra("EXTRA_FROM", 7);
            activity.startActivity(intent);
        } else if (type == 3) {
            // Type 3 requires a non-null AppInfo, since its package name is read at once; a null
            // result from getInstalled means the package is not installed.
            AppInfo appInfo = data.getAppInfo();
            int minVersion = data.getMinVersion();
            InstalledAppInfo installedApp = AppManager.getInstance((Context) activity)
                    .getInstalled(appInfo.getPackageName());
            if (installedApp != null) {
                // Example: installed version code 120 with a minimum of 120 launches the app,
                // while 119 opens the cooperate page instead.
                if (installedApp.getVersionCode() >= minVersion) {//已安装且版本满足要求
                    launchInstalledApp(appInfo, data.getSchemeUrl());
                } else {//安装了应用但版本号小
                    openCooperatePage();
                }
            } else {//未安装应用
                showDownloadDialog(appInfo, data.getMessage());
            }
        } else if (type == 2) {
            // Type 2 always opens the cooperate page, whatever is installed.
            openCooperatePage();
        }
    }

    /**
     * Started for result with request code 19079474, the same code reportClick passes to the
     * hosting page. Reads getData() without a check, so it relies on the caller having data.
     */
    public void openCooperatePage() {
        Intent intent = new Intent(activity, CooperateWebPageActivity.class);
        intent.putExtra("EXTRA_APPINFO", getData().getAppInfo());
        // Uses getPageTitle, not the getTitle used for type 1 pages.
        intent.putExtra("EXTRA_TITLE", getData().getPageTitle());
        intent.putExtra("EXTRA_URL", getData().getUrl());
        intent.putExtra("EXTRA_ID", getData().getId());
        intent.putExtra("EXTRA_SHARE", getData().getShareText());
        intent.putExtra("EXTRA_TAG_ID", getData().getTagId());
        intent.putExtra("EXTRA_COOPERATE_ID", cooperateId);
        intent.putExtra("EXTRA_FROM", 1);
        intent.putExtra("EXTRA_RELATIVE_WAP_ID",
                getData().getRelativeWapId());
        activity.startActivityForResult(intent,
                19079474);
    }

    /**
     * The intent holds only a package and a data URI parsed from the scheme URL, with no action,
     * so it resolves by the target app's filters for that URI. reportClick runs only after
     * startActivity returns; if no activity resolves, startActivity throws and no report is sent.
     */
    public void launchInstalledApp(AppInfo appInfo, String schemeUrl) {
        Intent appIntent = new Intent();
        appIntent.setPackage(appInfo.getPackageName());
        appIntent.setData(Uri.parse(schemeUrl));
        activity.startActivity(appIntent);
        reportClick();
    }

    /**
     * item is captured now. EXTRA_ID below is read from item when the task runs, so it stays the
     * same if the row was rebound.
     */
    public void reportClick() {
        final CooperateVideoInfo item = getData();
        if (item != null) {
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    // Record the visit with the current path and item ids.
                    CooperateScanRecord task = new CooperateScanRecord(activity);
                    task.setPath(OpPathLabels.getPath());
                    // cooperateId is the field, read when the task runs rather than captured like
                    // item, so a setData(data, id) before then changes the reported id.
                    task.setParams(item.getTagId(), item.getId(), cooperateId)
                            .send();
                    // getActivity() decides which page is notified; for MainActivity the page
                    // comes from the static MainActivity.getInstance() rather than from
                    // getActivity() itself.
                    if (getActivity() instanceof MainActivity) {
                        DiscoverTabPage pages = MainActivity.getInstance()
                                .getManagePage();
                        Intent intent = new Intent();
                        intent.putExtra("EXTRA_ID", item
                                .getId());
                        // Without a manage page there is no notification, but the scan record
                        // above has already been sent.
                        if (pages != null) {
                            pages.handleActivityResult(
                                    19079474,
                                    Activity.RESULT_OK, intent);
                        }
                    } else if (getActivity() instanceof CooperateSubChannelActivity) {
                        CooperateTabView pages = ((CooperateSubChannelActivity) getActivity())
                                .getTabView();
                        Intent intent = new Intent();
                        intent.putExtra("EXTRA_ID", item
                                .getId());
                        pages.handleActivityResult(
                                19079474,
                                Activity.RESULT_OK, intent);
                    }
                }
            });
        }
    }

    public void showDownloadDialog(final AppInfo appInfo, String message) {
        // The positive label is chosen now by getActionText, but the listener checks
        // isAppInstalled again when pressed, so a download that finishes in between switches the
        // action to install while the label still reads download.
        BaseMarketDialog.Builder builder = new BaseMarketDialog.Builder(getActivity());
        final BaseMarketDialog dialog = builder.create();
        AlertDialogView contentView = dialog.getContentView();
        contentView.setLogoVisible(true);
        contentView.setBtnCloseVisible(true);
        contentView.setTitle(getActivity().getString(R.string.dlg_watch_app_title));
        contentView.setTextContent(message);
        contentView.setPositiveButtonText(getActionText(appInfo));
        contentView.setNegativeButtonText(getActivity().getString(R.string.cancel));
        builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isAppInstalled(appInfo)) {
                    AppDownloadManager manager = AppDownloadManager
                            .getInstance(activity);
                    manager.installDownload(manager.getDownloadInfo(appInfo.getId()));
                } else {
                    // Tags the AppInfo with this row's list position and appends the last UI node
                    // id plus 3 (100 gives 103), both before the download starts.
                    appInfo.setSource(getPosition());
                    LeafNode leafnode = OpPathLabels
                            .getLastUiNode();
                    if (leafnode != null) {
                        OpPathLabels.appendId(
                                leafnode.getId() + 3);
                    }
                    AppDownloadManager.getInstance(activity)
                            .downloadAppWithListener(activity, appInfo,
                                    new AppDownloadManager.AppIdCallback() {
                                        @Override
                                        public void onCallback(long taskId) {
                                            Intent intent = new Intent(
                                                    getActivity(),
                                                    DownloadActivity.class);
                                            getActivity().startActivity(intent);
                                        }
                                    });
                }
            }
        });
        // The close button is the only button given a dismiss listener here.
        contentView.setCloseButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.showDialog();
    }

    /**
     * Answers from the download manager whether a completed download exists for this app id; it
     * does not use the installed-package lookup onClick uses, so a downloaded but uninstalled app
     * gives true.
     */
    public boolean isAppInstalled(AppInfo appInfo) {
        return AppDownloadManager.getInstance(activity).isDownloadComplete(appInfo.getId());
    }

    public String getActionText(AppInfo appInfo) {
        return isAppInstalled(appInfo) ? getActivity().getString(R.string.install_right_now) :
                getActivity().getString(R.string.download_right_now);
    }

    /**
     * Compact when the icon for the first URL is already in DrawableCache; setDrawable reads this
     * before storing a new image.
     */
    @Override
    protected boolean isCompact() {
        return DrawableCache.getSmallDrawable(getFirstImageUrl()) != null;
    }

    @Override
    public void bindView() {
        // Requests first, then clears the icon so a drawable from an earlier binding is not left
        // showing, then asks for display of the current first URL.
        imageLoader.requestImage(getFirstImageUrl(), this);
        setIconDrawable((Drawable) null);
        imageLoader.displayImage(getFirstImageUrl(), this);
    }

    @Override
    public void unbindView() {
        // Issues the same request with the current first URL; the icon itself is not cleared.
        imageLoader.requestImage(getFirstImageUrl(), this);
    }

    @Override
    public Drawable getDefaultDrawable(Object url) {
        // With image loading off no cached placeholder is offered and null is returned.
        return isDownloadAllowed() ? DrawableCache.getSmallDrawable(url) : null;
    }

    @Override
    public Drawable getErrorDrawable(Object url) {
        Drawable drawable;
        if (url != null) {
            // The key is the URL's decimal hash code, e.g. a hash of -42 gives "-42";
            // fetchDrawable is tried only when loadDrawable returns null. The cast requires url to
            // be a String, and a null url returns null without either call.
            String uri = String.valueOf(url.hashCode());
            drawable = ImageLoader3.loadDrawable(activity, uri, false);
            if (drawable == null) {
                drawable = ImageLoader3.fetchDrawable(activity, uri, (String) url,
                        false);
            }
        } else {
            drawable = null;
        }
        return drawable;
    }

    @Override
    public boolean needsLoad(Object url) {
        // Only the current first URL counts, and only while image loading is on; a URL left from
        // an earlier binding gives false.
        return url != null && url.equals(getFirstImageUrl()) && isDownloadAllowed();
    }

    @Override
    public void setDrawable(Object object, Drawable drawable) {
        // isCompact is read before this drawable is stored, so loadData runs only when the cache
        // lacked the icon beforehand and the row is in the visible list; caching and retaining
        // happen either way.
        if (!isCompact() && isInVisibleList()) {
            DrawableCache.putSmallDrawable(object, drawable);
            DrawableCache.retainSmallDrawable(drawable);
            loadData();
        } else {
            DrawableCache.putSmallDrawable(object, drawable);
            DrawableCache.retainSmallDrawable(drawable);
        }
        // Shown only if the callback's URL still equals the current first URL, so a late result
        // for a rebound row leaves the icon alone.
        if (object != null && object.equals(getFirstImageUrl())) {
            setIconDrawable(drawable);
        }
    }

    public boolean isDownloadAllowed() {
        // Read on every call, so a settings change applies at the next load check.
        return SettingsManager.getInstance(activity).isImageLoadingOn();
    }

}
