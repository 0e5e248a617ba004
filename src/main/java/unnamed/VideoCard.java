/*
 * Builds in code a search-result card for a video group: an icon, a title, a status badge with
 * subtitle, up to four info lines, a source selector showing the chosen app and a source count,
 * and a play button. selectedIndex is the shared state, indexing both the group's video list and
 * the parallel appList of source apps; it starts from the group and changes through the source
 * popup. refresh pushes the selected video's text into the views, while bindView loads the icon
 * through ImageLoader3, with the card acting as the image target. Play either launches the
 * installed source app with the video URI or shows a dialog to download or install it.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.ui.DownloadActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketListView;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

public class VideoCard extends BaseCardItem<SearchVideoGroup> implements ItemView, View.OnClickListener,
    AdapterView.OnItemClickListener, ImageLoader3.ImageTarget
{

    private RelativeLayout rootLayout;

    private ImageView iconView;

    private LinearLayout badgeRow;

    private TextView statusView;

    private TextView subtitleView;

    private TextView titleView;

    /**
     * Four fixed slots for info lines; refresh fills one per line and hides the unused ones.
     */
    private TextView[] infoViews = new TextView[4];

    private TextView sourceCountView;

    /**
     * Root view of sourceSelector. onClick compares clicks against it to toggle the popup, and the
     * popup drops down from it.
     */
    private View sourceAnchor;

    private VideoSourceHolder sourceSelector;

    private PopupWindow sourcePopup;

    /**
     * Created together with the popup on first show, then refilled from appList on later shows.
     */
    private VideoSourceAdapter sourceAdapter;

    private Button playButton;

    /**
     * Icon box size read from dimensions in initViews; scaleBitmap fits every loaded image to it.
     */
    private int iconWidth;

    private int iconHeight;

    /**
     * Index into both the video list and appList. selectSource writes it back to the group so the
     * two stay in step.
     */
    private int selectedIndex = 0;

    private AppDownloadManager downloadManager;

    private ImageLoader3 imageLoader;

    private List<AppInfo> appList;

    /**
     * Host list that holds this card; alignPopup scrolls it only when it is a MarketListView.
     */
    private ListView listView;

    /**
     * When set, alignPopup adds 40 dp to the distance measured from the card top.
     */
    private boolean hasHeaderOffset;

    public VideoCard(MarketBaseActivity activity, SearchVideoGroup data, List<AppInfo> appList, ListView listView,
        ListContext adapter, boolean hasHeaderOffset)
    {
        super(activity, data, adapter);
        this.appList = appList;
        // Read before initViews, because buildSourceRow uses it to pick the initial source app.
        selectedIndex = data.getSelectedIndex();
        this.listView = listView;
        this.hasHeaderOffset = hasHeaderOffset;

        imageLoader = ImageLoader3.getInstance(activity);
        downloadManager = AppDownloadManager.getInstance(activity);
        initViews();
    }

    @Override
    public View getRootView() {
        return rootLayout;
    }

    public String getIconUrl() {
        // Needs selectedIndex to fall inside the video list; returns null only when there is no
        // data.
        return getData() != null ? getData().getVideos().get(selectedIndex).getIconUrl() : null;
    }

    public void setIconDrawable(Drawable d) {
        if (iconView != null) {
            // A drawable that is not a BitmapDrawable makes scaleBitmap return null, which clears
            // the icon.
            iconView.setImageDrawable(scaleBitmap(d, iconWidth, iconHeight));
        }
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setStatus(int status) {
        // Status 2 shows the completed text in the selected state and 1 shows the update text
        // unselected; any other value hides the badge.
        if (status == 2) {
            statusView.setVisibility(View.VISIBLE);
            statusView.setText(R.string.play_completed);
            statusView.setSelected(true);
        } else if (status == 1) {
            statusView.setVisibility(View.VISIBLE);
            statusView.setText(R.string.update_to);
            statusView.setSelected(false);
        } else {
            statusView.setVisibility(View.GONE);
        }
    }

    public void setSubtitle(String subtitle) {
        if (subtitleView != null) {
            subtitleView.setText(subtitle);
        }
    }

    public void setSourceCount(int count) {
        if (sourceCountView != null) {
            // The count fills the argument of the video_source_count string.
            sourceCountView.setText(getActivity().formatResString(R.string.video_source_count, new Object[]{count}));
        }
    }

    public void bindEpisode(SearchVideo video) {
        if (badgeRow != null) {
            if (video == null) {
                badgeRow.setVisibility(View.GONE);
            } else {
                // Statuses 1 and 2 always show the row and 3 always hides it; any other status
                // shows it only when the subtitle has text.
                switch (video.getStatus()) {
                    case 1:
                    case 2:
                        badgeRow.setVisibility(View.VISIBLE);
                        setStatus(video.getStatus());
                        setSubtitle(video.getSubtitle());
                        break;
                    case 3:
                        badgeRow.setVisibility(View.GONE);
                        break;
                    default:
                        // The flag is true when the subtitle is non-empty.
                        boolean empty = !TextUtils.isEmpty((CharSequence) video.getSubtitle());
                        badgeRow.setVisibility(empty ? View.VISIBLE : View.GONE);
                        if (empty) {
                            // For these statuses setStatus hides the badge, so only the subtitle
                            // shows.
                            setStatus(video.getStatus());
                            setSubtitle(video.getSubtitle());
                        }
                        break;
                }
            }
        }
    }

    private void initViews() {
        rootLayout = new RelativeLayout(activity);
        int hPadding = activity.dip2px(12.0F);
        int vPadding = activity.dip2px(8.0F);
        rootLayout.setPadding(hPadding, vPadding, hPadding, vPadding);

        /* video icon */
        iconView = new ImageView(activity);
        // Small fixed ids let the RelativeLayout rules below refer to the icon, the button and the
        // info column.
        iconView.setId(1);
        iconView.setScaleType(ScaleType.FIT_CENTER);
        iconView.setImageDrawable(getActivity().getResDrawable(R.drawable.video_icon_default));

        iconWidth = getActivity().getResDimension(R.dimen.video_icon_width);
        iconHeight = getActivity().getResDimension(R.dimen.video_icon_height);
        // iconWidth and iconHeight are kept in fields because scaleBitmap later uses them as its
        // target box.
        RelativeLayout.LayoutParams iconlp = new RelativeLayout.LayoutParams(iconWidth, iconHeight);
        iconlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        iconlp.rightMargin = activity.dip2px(9.0F);
        iconlp.topMargin = iconlp.bottomMargin = activity.dip2px(2.0F);
        rootLayout.addView(iconView, iconlp);

        /* play button */
        playButton = new Button(activity);
        playButton.setId(2);
        playButton.setText(R.string.video_play);
        playButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResDimension(
            R.dimen.list_item_info_text_size));
        playButton.setBackgroundDrawable(getActivity().getResDrawable(R.drawable.feautred_btn_new));
        playButton.setTextColor(getActivity().getResColorStateList(R.color.featured_btn_txt_new));
        playButton.setOnClickListener(this);
        RelativeLayout.LayoutParams welp = new RelativeLayout.LayoutParams(
            getActivity().getResDimension(R.dimen.list_op_txt_width),
            getActivity().getResDimension(R.dimen.list_progress_height));
        welp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        welp.addRule(RelativeLayout.CENTER_VERTICAL);
        rootLayout.addView(playButton, welp);

        /* right layout */
        View rightLayout = buildInfoColumn();
        rightLayout.setId(3);
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT);
        // The info column fills the width between the icon and the play button.
        rllp.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
        rllp.addRule(RelativeLayout.LEFT_OF, playButton.getId());
        rootLayout.addView(rightLayout, rllp);

        /* video source */
        View sv = buildSourceRow();
        RelativeLayout.LayoutParams rllsp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT);
        rllsp.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
        // The source row sits under the info column and also right of the icon, so it can extend
        // under the button.
        rllsp.addRule(RelativeLayout.BELOW, rightLayout.getId());
        rllsp.topMargin = activity.dip2px(4.0F);
        rootLayout.addView(sv, rllsp);
    }

    private View buildInfoColumn() {
        LinearLayout ll = new LinearLayout(activity);
        ll.setOrientation(LinearLayout.VERTICAL);

        titleView = new TextView(activity);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TruncateAt.END);
        titleView.setText("花千骨外传");
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResDimension(
            R.dimen.general_rule_f_6));
        titleView.setTextColor(getActivity().getResColor(R.color.general_rule_c_5));
        LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);
        tlp.rightMargin = activity.dip2px(10.0F);
        ll.addView(titleView, tlp);

        badgeRow = new LinearLayout(activity);
        badgeRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);
        blp.topMargin = activity.dip2px(4.0F);
        ll.addView(badgeRow, blp);

        statusView = new TextView(activity);
        statusView.setVisibility(View.GONE);
        statusView.setGravity(Gravity.CENTER);
        statusView.setTextColor(getActivity().getResColorStateList(R.color.video_status_txt_color));
        statusView.setBackgroundDrawable(getActivity().getResDrawable(R.drawable.video_status_bg));
        // The size is set in pixels from an 11 dp conversion, so it follows screen density but not
        // the user's font scale.
        statusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.dip2px(11.0F));
        LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(activity.dip2px(37.0F),
            LinearLayout.LayoutParams.WRAP_CONTENT);
        slp.rightMargin = activity.dip2px(4.0F);
        badgeRow.addView(statusView, slp);

        subtitleView = new TextView(activity);
        subtitleView.setGravity(Gravity.CENTER_VERTICAL);
        subtitleView.setTextColor(activity.getResColor(R.color.general_rule_c_3));
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResDimension(R.dimen.general_rule_f_8));
        LinearLayout.LayoutParams sulp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);
        badgeRow.addView(subtitleView, sulp);

        // The info lines are held to a fixed width of 147 dp.
        ll.addView(buildInfoList(), new LinearLayout.LayoutParams(activity.dip2px(147.0F),
            LayoutParams.WRAP_CONTENT));

        return ll;
    }

    private View buildInfoList() {
        LinearLayout ll = new LinearLayout(activity);
        ll.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < 4; ++i) {
            infoViews[i] = new TextView(activity);
            infoViews[i].setGravity(Gravity.CENTER_VERTICAL);
            infoViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResDimension(R.dimen.general_rule_f_8));
            infoViews[i].setTextColor(activity.getResColor(R.color.general_rule_c_3));
            infoViews[i].setSingleLine(true);
            infoViews[i].setEllipsize(TruncateAt.END);
            LinearLayout.LayoutParams ilp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
            // The first line sits 4 dp below the badge row, and later lines sit 2 dp apart.
            if (i == 0) {
                ilp.topMargin = activity.dip2px(4.0F);
            } else {
                ilp.topMargin = activity.dip2px(2.0F);
            }
            ll.addView(infoViews[i], ilp);
        }

        return ll;
    }

    private View buildSourceRow() {
        LinearLayout ll = new LinearLayout(activity);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setGravity(Gravity.CENTER_VERTICAL);
        TextView stv = new TextView(activity);
        stv.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResDimension(R.dimen.general_rule_f_8));
        stv.setTextColor(activity.getResColor(R.color.general_rule_c_3));
        stv.setText(R.string.source_txt);
        ll.addView(stv, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT));

        /*
         * source select
         */
        if (appList.size() != 0) {
            // With no apps the selector is built with null data; otherwise it shows the app at
            // selectedIndex.
            sourceSelector = new VideoSourceHolder(activity, appList.get(selectedIndex));
        } else {
            sourceSelector = new VideoSourceHolder(activity, null);
        }
        sourceSelector.setIconSize(activity.getResDimension(R.dimen.video_source_small_icon_width));
        sourceSelector.setTitleSize(activity.getResDimension(R.dimen.general_rule_f_8));
        sourceSelector.setArrowVisible(true);
        // The card receives header clicks; onClick tells them apart by comparing with
        // sourceAnchor.
        sourceSelector.setOnHeaderClickListener(this);
        sourceAnchor = sourceSelector.getRootView();
        sourceAnchor.setBackgroundDrawable(getActivity().getResDrawable(R.drawable.btn_video_source));
        LinearLayout.LayoutParams ssllp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);
        ssllp.rightMargin = activity.dip2px(3.0F);
        ssllp.leftMargin = activity.dip2px(1.0F);
        ll.addView(sourceAnchor, ssllp);

        sourceCountView = new TextView(activity);
        sourceCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResDimension(R.dimen.general_rule_f_8));
        sourceCountView.setTextColor(activity.getResColor(R.color.general_rule_c_3));
        LinearLayout.LayoutParams sctllp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);
        ll.addView(sourceCountView, sctllp);

        return ll;
    }

    /**
     * 更新数据
     */
    public void updateData(SearchVideoGroup data, List<AppInfo> appList) {
        // Data, app list and index are replaced together so the selector matches the new
        // selection; the other views keep their old text until refresh runs.
        super.setData(data);
        this.appList = appList;
        selectedIndex = data.getSelectedIndex();
        if (sourceSelector != null) {
            if (appList.size() != 0)
                sourceSelector.setData(appList.get(selectedIndex));
            else
                sourceSelector.setData(null);
        }
    }

    /**
     * 选择视频源
     */
    public void selectSource(AppInfo ai, int position) {
        // Also writes the index to the group, so a later updateData with the same group keeps this
        // choice.
        selectedIndex = position;
        getData().setSelectedIndex(position);
        if (sourceSelector != null) {
            sourceSelector.setData(ai);
        }
    }

    /**
     * 显示数据
     */
    public void refresh() {
        List<SearchVideo> videoList = getData().getVideos();
        // An empty or missing video list leaves all views as they are and skips the selector
        // refresh as well.
        if (videoList == null || videoList.size() == 0) {
            return;
        }

        SearchVideo sv = videoList.get(selectedIndex);
        if (sv != null) {
            setTitle(sv.getTitle());
            // The count comes from appList, not from the video list.
            setSourceCount(appList.size());
            bindEpisode(sv);

            List<String> infos = sv.getInfoLines();
            int size = infos.size();
            // With two info lines, for example, slots 0 and 1 show them and slots 2 and 3 are
            // hidden; any lines past the fourth are dropped.
            for (int i = 0; i < 4; ++i) {
                if (i < size) {
                    infoViews[i].setVisibility(View.VISIBLE);
                    infoViews[i].setText(infos.get(i));
                } else {
                    infoViews[i].setVisibility(View.GONE);
                }
            }
        }

        if (sourceSelector != null) {
            sourceSelector.refreshSource();
            updateSourceVisibility();
        }
    }

    public void updateSourceVisibility() {
        if (appList != null) {
            // Only more than one source lets the header open the chooser. A null list disables the
            // header but leaves the arrow as it was.
            boolean clickable = appList.size() > 1;
            sourceSelector.setHeaderClickable(clickable);
            sourceSelector.setArrowVisible(clickable);
        } else {
            sourceSelector.setHeaderClickable(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps on the source anchor toggle the popup open and closed.
        if (v == sourceAnchor) {
            if (sourcePopup != null && sourcePopup.isShowing())
                dismissPopup();
            else
                showSourcePopup(appList);
        } else if (v == playButton) {
            // Play does nothing without sources; otherwise the app and the video at the same
            // selectedIndex are paired.
            if (appList.size() != 0) {
                AppInfo ai = appList.get(selectedIndex);
                SearchVideo sv = getData().getVideos().get(selectedIndex);
                boolean installed = AppManager.getInstance((Context) activity).isInstalled(ai.getPackageName());
                // The play is reported whether or not the app is installed.
                AdAnalyticsManager.getInstance().reportVideoPlay(sv);
                if (installed) {
                    launchVideoApp(ai, sv.getPlayUri());
                } else {
                    // If the package is missing, a dialog shows the video's watch tip and offers
                    // the app.
                    showWatchDialog(ai, sv.getWatchTip());
                }
            }
        }
    }

    public void showWatchDialog(final AppInfo info, String watchUrl) {

        final BaseMarketDialog.Builder builder = new BaseMarketDialog.Builder(getActivity());
        final BaseMarketDialog dialog = builder.create();
        final AlertDialogView alertDialogView = dialog.getContentView();
        alertDialogView.setLogoVisible(true);
        alertDialogView.setBtnCloseVisible(true);

        alertDialogView.setTitle(getActivity().getString(R.string.dlg_watch_app_title));
        alertDialogView.setTextContent(watchUrl);

        // The button text says install or download depending on whether the download has already
        // completed.
        alertDialogView.setPositiveButtonText(getActionText(info));
        alertDialogView.setNegativeButtonText(getActivity().getString(R.string.cancel));

        builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // isInstalled checks for a completed download: a finished file is installed,
                // otherwise a new download starts.
                if (isInstalled(info)) {
                    resumeDownload(info);
                } else {
                    startDownload(info);
                }
            }
        });

        // Only the close button is wired to dismiss here; the builder holds the positive action.
        alertDialogView.setCloseButtonListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.showDialog();
    }

    /**
     * Reports whether the app's download is complete, looked up by app id; the installed-package
     * check in onClick uses AppManager instead.
     */
    public boolean isInstalled(AppInfo info) {
        return downloadManager.isDownloadComplete(info.getId());
    }

    public String getActionText(AppInfo info) {
        if (isInstalled(info)) {
            return getActivity().getString(R.string.install_right_now);
        } else {
            return getActivity().getString(R.string.download_right_now);
        }
    }

    public void startDownload(AppInfo appInfo) {
        OpPathLabels.record(6488065L);
        // When the download manager calls back with the app id, the download screen opens.
        AppDownloadManager.getInstance(activity).startDownload(activity, DownloadInfo.fromAppInfo(appInfo), new AppDownloadManager.AppIdCallback() {
            @Override
            public void onCallback(long appId) {
                Intent intent = new Intent(getActivity(), DownloadActivity.class);
                getActivity().startActivity(intent);
            }
        }, null, false);
    }

    public void resumeDownload(AppInfo info) {
        // Fetches the stored download record by app id and passes it to install.
        DownloadInfo downloadInfo = downloadManager.getDownloadInfo(info.getId());
        downloadManager.installDownload(downloadInfo);
    }

    public void launchVideoApp(AppInfo app, String appUri) {
        // An intent limited to the source app's package, carrying the video URI as its data.
        Intent intent = new Intent();
        intent.setPackage(app.getPackageName());
        intent.setData(Uri.parse(appUri));
        getActivity().startActivity(intent);
        reportInvoke();
    }

    private void reportInvoke() {
        // The analytics call runs through TaskRunner, and its result code is only logged.
        TaskRunner.execute(new Runnable() {

            @Override
            public void run() {
                OnlineAnalysis onlineAnalysis = new OnlineAnalysis(activity);
                Logger.e("path -->>BK_TENCENT_VIDEO_INVOKE code="
                    + onlineAnalysis.setInput("BK_TENCENT_VIDEO_INVOKE", 0).execute());
            }
        });
    }

    /**
     * 显示来源选择列表
     */
    public void showSourcePopup(List<AppInfo> list) {

        // The arrow shows expanded while the popup is open; the dismiss listener resets it.
        sourceSelector.setArrowExpanded(true);

        // The popup, its list and its adapter are built once and reused on later shows.
        if (sourcePopup == null) {
            sourcePopup = new PopupWindow(activity);
            // The width is the anchor width plus 8 dp, measured at first show only.
            sourcePopup.setWidth(sourceAnchor.getWidth() + activity.dip2px(8.0F));
            sourcePopup.setHeight(LayoutParams.WRAP_CONTENT);
            sourcePopup.setOutsideTouchable(true);
            // A transparent background together with outside touch and focus lets a tap outside
            // close the popup.
            sourcePopup.setBackgroundDrawable(new ColorDrawable(0));
            sourcePopup.setFocusable(true);

            MarketListView listView = new MarketListView(activity);
            listView.setBackgroundDrawable(getActivity().getResDrawable(
                R.drawable.btn_video_source_shadow));
            listView.setCacheColorHint(0);
            listView.setVerticalScrollBarEnabled(false);
            listView.setSelector(getActivity().getResDrawable(R.drawable.video_source_item_bg));
            // The first adapter takes the list passed in; later shows refill it from appList.
            sourceAdapter = new VideoSourceAdapter(list);
            listView.setAdapter(sourceAdapter);
            listView.setOnItemClickListener(this);

            sourcePopup.setContentView(listView);

            sourcePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    sourceSelector.setArrowExpanded(false);
                }
            });
        } else {
            sourceAdapter.setSources(appList);
            sourceAdapter.notifyDataSetChanged();
        }
        // The host list is scrolled before showing so the drop-down opens at the anchor's new
        // position.
        alignPopup();
        // The popup sits 4 dp left of and 1 dp below the anchor.
        sourcePopup.showAsDropDown(sourceAnchor, -activity.dip2px(4.0F), activity.dip2px(1.0F));
    }

    public void alignPopup() {
        // Estimates the popup's bottom as the anchor top plus its height, 21 dp per source and 20
        // dp extra. If that reaches the screen height, the host list is scrolled so the card moves
        // up.
        int[] loc = new int[2];

        sourceAnchor.getLocationOnScreen(loc);
        int anchorY = loc[1];
        getRootView().getLocationOnScreen(loc);
        int rootY = loc[1];
        int anchorH = sourceAnchor.getHeight();
        if (listView instanceof MarketListView) {
            MarketListView mlv = (MarketListView) listView;
            // The usable list height leaves out the bottom overlay.
            int listH = mlv.getHeight() - mlv.getBottomOverlayHeight();
            int screenH = getScreenHeight();
            // For example, with anchor top 1500, height 60, three sources and density 2: 1500 + 60
            // + 126 + 40 = 1726, below a 1920 screen, so nothing scrolls.
            int totalDist = anchorH + activity.dip2px(21.0F) * sourceAdapter.getCount() + activity.dip2px(20.0F)
                + anchorY;

            // The same span measured from the card's top, used to place the card so the popup ends
            // at the list's usable bottom.
            int firstDist = anchorY - rootY + anchorH + activity.dip2px(21.0F) * sourceAdapter.getCount()
                + activity.dip2px(20.0F);

            if (hasHeaderOffset) {
                firstDist += activity.dip2px(40.0F);
            }

            if (totalDist >= screenH) {
                // Puts the card's row listH - firstDist from the list top; header views are added
                // to the adapter position.
                listView.setSelectionFromTop(getPosition() + listView.getHeaderViewsCount(),
                    listH - firstDist);
            }
        }
    }

    public int getScreenHeight() {
        DisplayMetrics metric = new DisplayMetrics();
        ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(metric);
        int height = metric.heightPixels; // 屏幕高度（像素）
        return height;
    }

    public void dismissPopup() {
        if (sourcePopup != null) {
            sourcePopup.dismiss();
        }
    }

    @Override
    public void bindView() {
        // The default icon is set before displayImage, which may replace it through setDrawable.
        imageLoader.requestImage(getIconUrl(), this);
        setIconDrawable(getActivity().getResDrawable(R.drawable.video_icon_default));
        imageLoader.displayImage(getIconUrl(), this);
        if (sourceSelector != null) {
            sourceSelector.bindView();
        }
    }

    @Override
    public void unbindView() {
        // Only repeats the icon request; the views are left unchanged.
        imageLoader.requestImage(getIconUrl(), this);
    }

    @Override
    public Drawable getDefaultDrawable(Object param) {
        // Cached small drawables are offered only when image loading is enabled in settings.
        return hasPermission() ? DrawableCache.getSmallDrawable(param) : null;
    }

    @Override
    public Drawable getErrorDrawable(Object param) {
        Drawable d = null;
        if (param == null)
            return d;

        // Caches are keyed by the param's hashCode as a decimal string. On a miss the param is
        // fetched as a URL, so it must be a String.
        String key = String.valueOf(param.hashCode());

        d = ImageLoader3.loadDrawable(getActivity(), key, false);
        if (d == null) {
            d = ImageLoader3.fetchDrawable(getActivity(), key, (String) param, false);
        }
        return d;
    }

    @Override
    public boolean needsLoad(Object param) {
        // Loads only for the current icon URL and only when image loading is enabled; a null param
        // never loads.
        return param == null ? false : getIconUrl().equals(param) ? hasPermission() : false;
    }

    private boolean hasPermission() {
        return SettingsManager.getInstance(getActivity()).isImageLoadEnabled();
    }

    @Override
    public void setDrawable(Object param, Drawable drawable) {
        // Every delivered drawable is cached, but only one for the current icon URL reaches the
        // view, so a late result for an earlier selection is stored without being shown.
        DrawableCache.putSmallDrawable(param, drawable);
        DrawableCache.retainSmallDrawable(drawable);
        if (getIconUrl().equals(param)) {
            setIconDrawable(drawable);
        }
    }

    public Drawable scaleBitmap(Drawable drawable, int width, int height) {
        BitmapDrawable bd = null;
        if (drawable != null && drawable instanceof BitmapDrawable) {
            BitmapDrawable src = (BitmapDrawable) drawable;
            Bitmap sbitmap = src.getBitmap();

            // 按照宽度计算缩放后的高度
            int sHeight = (int) (((float) sbitmap.getHeight() / sbitmap.getWidth()) * width);
            // 只取最大高度
            if (sHeight > height) {
                // 高度按照最大高度裁剪
                float fv = (float) height / width;
                // 重新计算截切的高度
                int cHeight = (int) (fv * sbitmap.getWidth());
                sbitmap = Bitmap.createBitmap(sbitmap, 0, 0, sbitmap.getWidth(), cHeight);
                sHeight = height;
            }

            Bitmap dbitmap = Bitmap.createScaledBitmap(sbitmap, width, sHeight, true);
            bd = new BitmapDrawable(dbitmap);
        }
        // Null or non-bitmap input returns null.
        return bd;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A pick updates the selection, refreshes the text, reloads the icon for the new video and
        // closes the popup.
        AppInfo ai = (AppInfo) parent.getItemAtPosition(position);
        selectSource(ai, position);
        refresh();
        bindView();
        dismissPopup();
    }

    class VideoSourceAdapter extends BaseAdapter {

        /**
         * Holds its own copy of the list, so changes to appList show only after setSources.
         */
        private List<AppInfo> sources = new ArrayList<AppInfo>();

        public VideoSourceAdapter(List<AppInfo> list) {
            sources.clear();
            sources.addAll(list);
        }

        public void setSources(List<AppInfo> list) {
            // A null list leaves the current sources unchanged.
            if (sources != null && list != null) {
                sources.clear();
                sources.addAll(list);
            }
        }

        @Override
        public int getCount() {
            return sources.size();
        }

        @Override
        public Object getItem(int position) {
            return sources.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VideoSourceHolder holder = null;
            // Recycled rows reuse the holder stored in the tag; new rows create one and tag its
            // root view.
            if (convertView != null) {
                holder = (VideoSourceHolder) convertView.getTag();
                holder.setData(sources.get(position));
            } else {
                holder = new VideoSourceHolder(activity, sources.get(position));
                convertView = holder.getRootView();
                convertView.setTag(holder);
            }
            // The row matching the card's selectedIndex is marked selected.
            holder.setTitleSelected(position == selectedIndex);
            holder.refreshSource();
            holder.bindView();
            return convertView;
        }

    }
}
