/*
 * Builds and drives a list card for a CooperateVideoInfo item: a one-line title, a row of three
 * images sized to split the screen width, and a caption line with a tag on the right. The images
 * come from the first three entries of the item's tag list. Each is loaded through ImageLoader3
 * with this view as target and stored in DrawableCache, subject to the image-loading setting.
 * Clicks record a path id and an analytics event, then route by type to a web page, the cooperate
 * page, or a launch-or-download of an app. reportClick here only sends the scan record and
 * notifies no hosting page.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.ui.CooperateWebPageActivity;
import com.priravan.market.ui.DownloadActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.WebPageActivity;
import com.priravan.market.ui.widget.ImageFrame;
import com.azyx.play.R;

import java.util.List;

/**
 * All three image slots share this one target, so every callback is matched back to its slot by
 * comparing URLs.
 */
public class ThreeImageItemView extends BaseCardItem<CooperateVideoInfo> implements
        ItemView, View.OnClickListener, ImageLoader3.ImageTarget {


    private LinearLayout rootLayout;
    private TextView titleView;
    private LinearLayout imagesLayout;
    /**
     * Three fixed slots filled by initImageViews; slot indexes 0 to 2 match tag-list indexes.
     */
    private ImageFrame[] iconFrames = new ImageFrame[3];
    private TextView subtitleView;
    private TextView infoView;
    /**
     * Sent as EXTRA_COOPERATE_ID and into the scan record; replaced by setData(data, id).
     */
    private int cooperateId = 0;
    /**
     * 0 makes onClick append a path id derived from the last UI node; any other value appends a
     * fixed id.
     */
    private int actionType = 0;
    /**
     * A field initializer, so it runs after the super constructor returns and before the
     * constructor body, with whatever activity that constructor left.
     */
    private ImageLoader3 imageLoader = ImageLoader3.getInstance(activity);

    /**
     * initViews runs after all field initializers, so iconFrames already exists when the frames
     * are created.
     */
    public ThreeImageItemView(MarketBaseActivity ctx,
            CooperateVideoInfo data, ListAdapterBase adapter, int cooperateId,
            int actionType) {
        super(ctx, data, adapter);
        this.cooperateId = cooperateId;
        this.actionType = actionType;
        initViews();
    }

    public ThreeImageItemView(MarketBaseActivity ctx,
            CooperateVideoInfo data, ListAdapterBase adapter, int cooperateId) {
        this(ctx, data, adapter, cooperateId, 0);
    }


    @Override
    public View getRootView() {
        return rootLayout;
    }

    /**
     * Returns the tag-list entry at index, or null when there is no item, no list, or index is
     * past its end; e.g. a list of two gives null for index 2.
     */
    public String getImageUrl(int index) {
        CooperateVideoInfo data = getData();
        if (data != null) {
            List<String> array = data.getTags();
            if (array != null && index < array.size()) {
                return array.get(index);
            }
        }
        return null;
    }


    /**
     * Indexes at or past 3 are ignored.
     */
    public void setIconDrawable(Drawable drawable, int index) {
        if (iconFrames != null && index < iconFrames.length) {
            ImageFrame imageView = iconFrames[index];
            if (imageView != null) {
                imageView.setForegroundDrawable(drawable);
            }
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

    public void setSubtitle(String subtitle) {
        if (subtitleView != null) {
            subtitleView.setText(subtitle);
        }
    }

    /**
     * Caption fills subtitleView and tag fills infoView; without an item the texts stay as they
     * were.
     */
    public void bind() {
        CooperateVideoInfo data = getData();
        if (data != null) {
            setTitle(data.getTitle());
            setSubtitle(data.getCaption());
            setInfo(data.getTag());
        }
    }

    public void setData(CooperateVideoInfo data, int cooperateId) {
        super.setData(data);
        this.cooperateId = cooperateId;
    }

    public void initViews() {
        rootLayout = new LinearLayout(activity);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundDrawable(activity.getDrawableRes(R.drawable.bg_list_item));
        int padding = activity.dip2px(12);

        titleView = new TextView(activity);
        titleView.setPadding(padding, 0, padding, 0);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                activity.getDimensionPx(R.dimen.general_rule_f_6));
        titleView.setTextColor(activity.getColorRes(R.color.general_rule_c_5));
        // A fixed 40dp title row with its text centred vertically.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, activity.dip2px(40));
        rootLayout.addView(titleView, params);

        imagesLayout = new LinearLayout(activity);
        imagesLayout.setPadding(padding, 0, padding, 0);
        imagesLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Runs after imagesLayout exists, since it adds the frames to it.
        initImageViews();
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rootLayout.addView(imagesLayout, params);

        RelativeLayout infoLayout = new RelativeLayout(activity);
        infoLayout.setPadding(padding, activity.dip2px(6), padding, activity.dip2px(7));
        // Reuses the MATCH_PARENT by WRAP_CONTENT params object given to imagesLayout.
        rootLayout.addView(infoLayout, params);

        subtitleView = new TextView(activity);
        subtitleView.setId(3);
        subtitleView.setSingleLine(true);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                activity.getDimensionPx(R.dimen.list_item_info_text_size));
        subtitleView.setTextColor(activity.getColorRes(R.color.general_rule_c_3));
        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Subtitle on the left, tag with its browse icon on the right, in the same row.
        relParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        infoLayout.addView(subtitleView, relParams);

        infoView = new TextView(activity);
        infoView.setSingleLine(true);
        infoView.setEllipsize(TextUtils.TruncateAt.END);
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                activity.getDimensionPx(R.dimen.list_item_info_text_size));
        infoView.setTextColor(activity.getColorRes(R.color.general_rule_c_3));
        Drawable drawable = activity.getDrawableRes(R.drawable.ic_browse);
        infoView.setCompoundDrawablePadding(activity.dip2px(3));
        infoView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        relParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        infoLayout.addView(infoView, relParams);


        rootLayout.setOnClickListener(this);
    }

    /**
     * All three frames get one size; every frame after the first gets a 10dp left margin, the two
     * gaps computeImageSize subtracts.
     */
    public void initImageViews() {
        int[] iconSize = new int[2];
        computeImageSize(iconSize);
        for (int i = 0; i < 3; i++) {
            iconFrames[i] = new ImageFrame(activity);
            LinearLayout.LayoutParams lyParams = new LinearLayout.LayoutParams(
                    iconSize[0], iconSize[1]);
            if (i != 0) {
                lyParams.leftMargin = activity.dip2px(10);
            }
            imagesLayout.addView(iconFrames[i], lyParams);
        }
    }

    public void computeImageSize(int[] whSize) {
        int screenWidth = AppStateManager.screenWidth;
        int imageMargin = activity.dip2px(10);
        // Takes away the 12dp padding on both sides and the two 10dp gaps, splits the rest in
        // three and adds 0.5 to round. Example: screen 1080 with dip2px(12) of 36 and dip2px(10)
        // of 30 gives (1080 - 72 - 60) / 3 + 0.5 = 316.5, so width 316.
        float imageWidth = (screenWidth - activity.dip2px(12) * 2 - imageMargin * 2) / 3.0F + 0.5F;
        whSize[0] = (int) imageWidth;
        // Height is three quarters of the unrounded width: 316.5 × 0.75 = 237.375 gives 237.
        whSize[1] = (int) (imageWidth * 0.75F);
    }

    @Override
    public void onClick(View v) {
        // Returns early without an item. Types other than 1, 2 and 3 only record the path id and
        // the click; with actionType 0 and a last node id of 100, the id 102 is appended.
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
        } else {
            OpPathLabels.appendId(55705604);
        }

        AdAnalyticsManager.getInstance().recordClicked(data);

        // Type 1 opens a plain web page in a new task, with EXTRA_ID as a String and EXTRA_FROM 7.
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
                // while 119 opens the cooperate page.
                if (installedApp.getVersionCode() >= minVersion) {//已安装且版本满足要求
                    launchInstalledApp(appInfo, data.getSchemeUrl());
                } else {//安装了应用但版本号小
                    openCooperatePage();
                }
            } else {//未安装应用
                showDownloadDialog(appInfo, data.getMessage());
            }
        } else if (type == 2) {
            openCooperatePage();
        }
    }

    public void openCooperatePage() {
        new Intent(activity, CooperateWebPageActivity.class);
        // Started for result with request code 19079474. Reads getData() without a check, so it
        // relies on the caller having data.
        Intent intent = new Intent(activity, CooperateWebPageActivity.class);
        intent.putExtra("EXTRA_APPINFO", getData().getAppInfo());
        intent.putExtra("EXTRA_TITLE", getData().getPageTitle());
        intent.putExtra("EXTRA_RELATIVE_WAP_ID",
                getData().getRelativeWapId());
        intent.putExtra("EXTRA_URL", getData().getUrl());
        intent.putExtra("EXTRA_ID", getData().getId());
        intent.putExtra("EXTRA_SHARE", getData().getShareText());
        intent.putExtra("EXTRA_TAG_ID", getData().getTagId());
        intent.putExtra("EXTRA_COOPERATE_ID", cooperateId);
        intent.putExtra("EXTRA_FROM", 1);
        activity.startActivityForResult(intent,
                19079474);
    }

    /**
     * The intent holds only a package and a data URI, so it resolves by the target app's filters.
     * If no activity resolves, startActivity throws and reportClick is not reached.
     */
    public void launchInstalledApp(AppInfo appInfo, String schemeUrl) {
        Intent appIntent = new Intent();
        appIntent.setPackage(appInfo.getPackageName());
        appIntent.setData(Uri.parse(schemeUrl));
        activity.startActivity(appIntent);
        reportClick();
    }

    /**
     * Captures the item at call time; cooperateId is read from the field when the task runs.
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
                    task.setParams(item.getTagId(), item.getId(), cooperateId)
                            .send();
                }
            });
        }
    }

    public void showDownloadDialog(final AppInfo appInfo, String message) {
        // The positive label is fixed now by getActionText, while the listener rechecks
        // isAppInstalled when pressed, so a download that completes meanwhile makes the button
        // install.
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
                    // Tags the AppInfo with this row's position and appends the last UI node id
                    // plus 3 (100 gives 103) before the download starts.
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
        contentView.setCloseButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.showDialog();
    }

    /**
     * Answers from the download manager whether a completed download exists for this app id, not
     * from the installed-package lookup onClick uses.
     */
    public boolean isAppInstalled(AppInfo appInfo) {
        return AppDownloadManager.getInstance(activity).isDownloadComplete(appInfo.getId());
    }

    public String getActionText(AppInfo appInfo) {
        return isAppInstalled(appInfo) ? getActivity().getString(R.string.install_right_now) :
                getActivity().getString(R.string.download_right_now);
    }

    @Override
    public void bindView() {
        // Request, clear and display run for each slot in turn; slots past the end of the tag list
        // get a null URL.
        for (int i = 0; i < 3; i++) {
            imageLoader.requestImage(getImageUrl(i), this);
            setIconDrawable((Drawable) null, i);
            imageLoader.displayImage(getImageUrl(i), this);
        }
    }

    @Override
    public void unbindView() {
        for (int i = 0; i < 3; i++) {
            imageLoader.requestImage(getImageUrl(i), this);
        }
    }

    @Override
    public Drawable getDefaultDrawable(Object url) {
        // With image loading off, null is returned rather than a cached drawable.
        return isDownloadAllowed() ? DrawableCache.getSmallDrawable(url) : null;
    }

    @Override
    public Drawable getErrorDrawable(Object url) {
        // The key is the URL's decimal hash code; fetchDrawable is tried only when loadDrawable
        // returns null. url has to be a non-null String here, because of hashCode and the cast.
        String uri = String.valueOf(url.hashCode());
        Drawable drawable = ImageLoader3.loadDrawable(activity, uri, false);
        if (drawable == null) {
            drawable = ImageLoader3.fetchDrawable(activity, uri, (String) url, false);
        }
        return drawable;
    }

    @Override
    public boolean needsLoad(Object url) {
        // True only for a URL matching one of the three slots while image loading is on; null or
        // unmatched URLs give false.
        boolean needload = false;
        if (url != null) {
            for (int i = 0; i < 3; i++) {
                if (getImageUrl(i) != null && getImageUrl(i).equals(url)) {
                    return isDownloadAllowed();
                }
            }
        }
        return needload;
    }

    @Override
    protected boolean isCompact() {
        // Compact only when every non-null slot URL already has a cached drawable, and a card with
        // no URLs counts as compact; e.g. slots a and b cached but c missing gives false.
        boolean isCompact = true;
        for (int i = 0; i < 3; i++) {
            if (getImageUrl(i) != null) {
                Drawable drawable = DrawableCache
                        .getSmallDrawable(getImageUrl(i));
                isCompact &= drawable != null;
            }
        }
        return isCompact;
    }

    @Override
    public void setDrawable(Object object, Drawable drawable) {
        // isCompact is read before this drawable is stored, so loadData runs only when some slot
        // was uncached beforehand and the row is in the visible list.
        if (!isCompact() && isInVisibleList()) {
            DrawableCache.putSmallDrawable(object, drawable);
            DrawableCache.retainSmallDrawable(drawable);
            loadData();
        } else {
            DrawableCache.putSmallDrawable(object, drawable);
            DrawableCache.retainSmallDrawable(drawable);
        }
        // Slots are scanned in order and the scan stops at the first null URL; a drawable whose
        // URL matches several slots is shown in each of them.
        for (int i = 0; i < 3; i++) {
            if (getImageUrl(i) != null) {
                if (getImageUrl(i).equals(object)) {
                    setIconDrawable(drawable, i);
                }
            } else {
                break;
            }
        }
    }

    /**
     * Image loading depends on the image-loading switch of the settings.
     */
    public boolean isDownloadAllowed() {
        // Read on every call, so a settings change applies at the next load check.
        return SettingsManager.getInstance(activity).isImageLoadingOn();
    }

}
