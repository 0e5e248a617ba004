/*
 * Shows one app as a card row and keeps its action button in step with download and package
 * events. The constructor stores the stat prefix and optional highlight settings, then bindItem
 * fills the title, summary, download count and description, and wires the card tap to a web page
 * or the details screen. The op button goes to init, which picks an AppDownloadManager or launch
 * call from the holder's current state. Listener callbacks filter by app id or package and post
 * updateState(null) to the activity. registerListeners and unregisterListeners must be paired so a
 * refresh missed while detached is caught up.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

import java.util.List;

public class AppActionItem extends AppCardHolder implements AppManager.StatusListener,AppManager.PackageListener,AppDownloadManager.BatchListener,AppDownloadManager.TaskEventListener
{
    /** Set while the listeners are detached, so the state is refreshed when they are registered again. */
    private boolean needsRefresh = false;
    /**
     * Start of the download path tag; init appends a comma and the op id, so prefix "home" becomes
     * "home,6291466".
     */
    private String statPrefix;
    private String sourceName;
    /**
     * Optional search highlight settings; when null, titles are shown plain and setBottomInfo
     * falls back to the app's display name.
     */
    private InstantSearchInfo highlightConfig;

    /**
     * Fields are assigned before bindItem because setTitle, setTextWithIcon and setBottomInfo read
     * highlightConfig.
     */
    public AppActionItem(MarketBaseActivity activity, AppInfo info, String stat, String statPrefix, InstantSearchInfo config)
    {
        super(activity, null, info);

        this.sourceName  = stat;
        this.statPrefix  = statPrefix;
        this.highlightConfig = config;
        this.bindItem();
    }

    @SuppressWarnings("deprecation")
    private void bindItem() {
        // With no data the text setup is skipped, but the divider and click listener below are
        // still added.
        AppInfo item = (AppInfo) getData();

        if(item != null)
        {
            // Official takes precedence over recommended. Either badge is drawn to the right of
            // the name through setTextWithIcon, and a missing drawable falls back to a plain
            // title.
            if(item.isOfficial())
            {
                Drawable icon = this.activity.getResources().getDrawable(R.drawable.ic_offical);

                if(icon != null)
                {
                    setTextWithIcon(item.getAppName(), icon);
                } else
                {
                    setTitle(item.getAppName());
                }
            } else
            if(item.isRecommended())
            {
                Drawable icon = this.activity.getResources().getDrawable(R.drawable.ic_recommend);

                if(icon != null)
                {
                    setTextWithIcon(item.getAppName(), icon);
                } else
                {
                    setTitle(item.getAppName());
                }
            }else
            {
                setTitle(item.getAppName());
            }

            // The centre line is an update or size summary that AppManager builds from the apk
            // size, id and package name.
            setCenterInfo(AppManager.getUpdateSummary(getActivity(), item.getApkSize(), item.getId(), item.getPackageName()));

            // The count is followed by a localized suffix from resources, so a count of 1200 shows
            // as 1200 plus that text.
            setRightInfo(item.getDownloadCount() + this.getActivity().getStringById(R.string.downloadnums));

            this.setCenterContainerImage(this.hasIconUrl());

            // A null icon makes setBottomInfo use zero drawable padding.
            setBottomInfo(item.getDescription(), (Drawable)null);
        }

        RelativeLayout _rootView = getTopContainer();

        // divider line below the anchor view
        View spaceline = new View(this.getActivity());
        spaceline.setBackgroundDrawable(this.getActivity().getDrawableById(R.drawable.divider));
        // The height is a dimension resource in pixels and the width fills the parent; the BELOW
        // rule places the divider under the icon container by its view id.
        int margin = this.getActivity().getDimensionById(R.dimen.search_hot_and_histroy_hline);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,margin);
        params.addRule(RelativeLayout.BELOW,this.getIconContainer().getId());

        _rootView.addView(spaceline,params);
        getTopContainer().setBackgroundDrawable(getActivity().getDrawableById(R.drawable.bg_banner_color));


        // A card tap records an op-path id and an ad click, then opens a web page when the install
        // state is 2, otherwise starts AppDetailsActivity with the item and data type 1.
        getTopContainer().setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
              OpPathLabels.appendId(6291465L);
              //广告流量统计
              AdAnalyticsManager.getInstance().recordClicked((AdItem)getData());
              if(((AppInfo)getData()).getInstallState() == 2)
              {//web app
                  FeatureListAdapter.openWebPage(AppActionItem.this.getActivity(), (AppInfo)getData());
              }
              else
              {
                  Intent localIntent = new Intent(AppActionItem.this.getActivity(), AppDetailsActivity.class);

                  localIntent.putExtra("EXTRA_DATA_TYPE", 1);
                  // The bound data must be Parcelable for this cast to succeed.
                  localIntent.putExtra("EXTRA_DATA",((Parcelable) getData()));

                  AppActionItem.this.getActivity().startActivity(localIntent);
              }
          }
        });
    }

    /**
     * Like both title setters, every path that calls enableRequestLayout ends with
     * disableRequestLayout, including the early returns.
     */
    @Override
    public void setBottomInfo(CharSequence title, Drawable icon)
    {
        if(this.bottomInfo != null)
        {
            enableRequestLayout();

            // Without highlight settings, or with empty text, the app's display name replaces the
            // given text. Otherwise the whole text, from 0 to its length, is coloured with the
            // describe colour, which Color.parseColor must accept.
            if(highlightConfig == null || StringUtils2.isEmpty(title))
            {
                bottomInfo.setText((((AppInfo) getData()).getDisplayName()));
            }else
            {
                bottomInfo.setText(StringUtils2.highlight((String)title, Color.parseColor(highlightConfig.getDescribeColor()), 0, title.length()));
            }

            // Padding is 4dp only when an icon is shown, and a null icon clears any left drawable.
            if(icon == null)
                bottomInfo.setCompoundDrawablePadding(0);
            else
                bottomInfo.setCompoundDrawablePadding(getActivity().dipToPx(4.0F));

            bottomInfo.setCompoundDrawables(icon, null, null, null);

            disableRequestLayout();
        }
    }

    @Override
    public void setTitle(CharSequence text)
    {
      if(this.titleText != null)
      {
          enableRequestLayout();

          // The title fills the width here, whereas setTextWithIcon wraps its content so the badge
          // sits right beside the name.
          titleText.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

          if(highlightConfig != null)
          {
              SpannableStringBuilder highlighted = new SpannableStringBuilder(text);
              // Each occurrence of the search string gets a colour span from its start index to
              // start plus search length. If indexesOf returns 0 and 5 for a three-letter search,
              // the spans cover 0 to 3 and 5 to 8.
              List<Integer> foundIndexes = StringUtils2.indexesOf((String)text, highlightConfig.getSearchString());

              // With no match the plain text is set, and layout requests are disabled again before
              // the early return.
              if(foundIndexes.size() <= 0)
              {
                  titleText.setText(text);
                  disableRequestLayout();
                  return;
              }else {
                  for (int i = 0; i < foundIndexes.size(); i++) {
                      highlighted.setSpan(new ForegroundColorSpan(Color.parseColor(highlightConfig.getSuggestColor())), foundIndexes.get(i),foundIndexes.get(i) + highlightConfig.getSearchString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                  }

                  titleText.setText(highlighted);
              }
          } else {
              titleText.setText(text);
          }
          disableRequestLayout();
      }
    }

    public void setTextWithIcon(CharSequence title, Drawable image) {
        if(this.titleText != null)
        {
            enableRequestLayout();

            titleText.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // setCompoundDrawables draws a drawable only within bounds already set, so the badge
            // is sized to its minimum width and height first. The image must be non-null, which
            // bindItem checks.
            image.setBounds(0, 0, image.getMinimumWidth(), image.getMinimumHeight());
            titleText.setCompoundDrawables(null, null, image, null);
            titleText.setCompoundDrawablePadding(this.activity.dipToPx(4.0F));

            if(highlightConfig != null) {
                SpannableStringBuilder highlighted = new SpannableStringBuilder(title);
                List<Integer> foundIndexes = StringUtils2.indexesOf((String) title, highlightConfig.getSearchString());

				if(foundIndexes.size() <= 0)
				{
                    titleText.setText(title);
                    disableRequestLayout();
                    return;
                }else
				{
                    for (int i = 0; i < foundIndexes.size(); ++i)
					{
                        highlighted.setSpan(new ForegroundColorSpan(Color.parseColor(highlightConfig.getSuggestColor())), foundIndexes.get(i), foundIndexes.get(i)+highlightConfig.getSearchString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    titleText.setText(highlighted);
                }
            }else{
                titleText.setText(title);
            }

            disableRequestLayout();
        }
    }

    @Override
    public void onClick(View view)
    {
        // Only the op button reaches init; other views passed here are ignored.
        if (view == getOpView())
        {
            init();
        }
    }

    /**
     * Dispatches on getState(): 0 and 5 start a download with a path tag, 2 installs, 4 launches
     * the app, 1 and 7 pause, 6 calls startTaskById, 8 calls startDownload, and 9 calls
     * isTaskInstalled. Other states and a null item do nothing.
     */
    public void init() {

        final AppInfo appInfo = (AppInfo)getData();

        if(appInfo != null)
        {
            long index = appInfo.getId();

            switch(getState())
            {
                case 0:
                {
                    appInfo.setListPosition(this.getPosition());

                    // Install state 2 opens the web page instead of downloading, the same choice
                    // the card tap makes.
                    if(appInfo.getInstallState() == 2)
                        FeatureListAdapter.openWebPage(getActivity(), appInfo);
                    else {
                        OpPathLabels.appendId(6291466L);
                        // The path tag ends with the same id just appended to the op path.
                        AppDownloadManager.getInstance(getActivity()).downloadAppWithPath(getActivity(), appInfo, null, null, false, false,statPrefix+",6291466");
                    }
                    break;
                }
                case 2:
                {
                    AppDownloadManager.getInstance(getActivity()).installAppInfo(appInfo, false, false);
                    break;
                }
                case 4:
                {
                    getActivity().launchApp(appInfo.getPackageName(), appInfo.getId());

                    // For category 3, the download record is cancelled on TaskRunner after the
                    // event is sent. This happens only if DownloadDatabase still counts downloads
                    // for the id.
                    if (appInfo.getCategory() == 3)
                    {
                        TaskRunner.post(new Runnable()
                        {
                            public void run()
                            {
                                if (DownloadDatabase.getInstance(getActivity()).countById(appInfo.getId()) != 0)
                                {
                                    AppDownloadManager.getInstance(getActivity()).getRecentDownloads();
                                    AppDownloadManager.getInstance(getActivity()).removeTaskById(appInfo.getId());
                                }

                            }
                        });
                    }
                    break;
                }
                case 1:
                {
                    AppDownloadManager.getInstance(getActivity()).pauseTaskById(index);
                    break;
                }
                case 6:
                {
                    AppDownloadManager.getInstance(getActivity()).startTaskById(getActivity(), index);
                    break;
                }
                case 8:
                {
                    OpPathLabels.appendId(6291468L);
                    appInfo.setListPosition(this.getPosition());
                    AppDownloadManager.getInstance(getActivity()).startDownload(getActivity(), index);
                    break;
                }
                case 9:
                {
                    AppDownloadManager.getInstance(getActivity()).isTaskInstalled(index);
                    break;
                }
                case 5:
                {
                    OpPathLabels.appendId(6291467L);
                    appInfo.setListPosition(this.getPosition());
                    AppDownloadManager.getInstance(getActivity()).downloadAppWithPath(getActivity(), appInfo, null, null, false, false,statPrefix+",6291467");
                    break;
                }
                case 7:
                {
                    AppDownloadManager.getInstance(getActivity()).pauseTaskById(index);
                    break;
                }
            }
        }
    }

    private void scheduleRefresh()
    {
        // Used for events that carry no id, so any row with data refreshes. The update is posted
        // to the activity rather than run in the callback.
        if(getData() != null)
        {
            Runnable runnable = new Runnable()
            {
                public void run()
                {
                    updateState((Integer)null);
                }

            };
            getActivity().post(runnable);
        }
    }

    private void refreshIfPackageChanged(String pkgName)
    {
        // Refreshes only when the package name matches the bound app; null names and rows without
        // data are ignored.
        if(pkgName != null)
        {
            AppInfo appInfo = (AppInfo)getData();

            if(appInfo != null && pkgName.equals(appInfo.getPackageName()))
            {
                Runnable runnable = new Runnable()
                {
                    public void run()
                    {
                        updateState((Integer)null);
                    }

                };
                getActivity().post(runnable);
            }
        }
    }

    private void refreshIfAppChanged(long id)
    {
        AppInfo appInfo = (AppInfo)getData();
        // Events for other apps are dropped, so a progress tick redraws only the row whose app id
        // matches.
        if(appInfo != null && id == appInfo.getId())
        {
            Runnable runnable = new Runnable()
            {
                public void run()
                {
                    updateState((Integer)null);
                }
            };
            getActivity().post(runnable);
        }
    }

//------------------------listener------------------
    public void registerListeners()
    {
        // The flag is set by a prior unregisterListeners, so one refresh is posted to pick up
        // changes missed while detached, and then the flag is cleared.
        if(needsRefresh)
        {
            scheduleRefresh();
            needsRefresh = false;
        }

        // Each of these four adds is undone by the matching remove in unregisterListeners.
        AppDownloadManager.getInstance(getActivity()).addTaskListener(this);
        AppDownloadManager.getInstance(getActivity()).addStateListener(this);
        getAppManager().addPkgListener(this);
        getAppManager().addStatusListener(this);
    }

    public void unregisterListeners()
    {
        AppDownloadManager.getInstance(getActivity()).removeTaskListener(this);
        AppDownloadManager.getInstance(getActivity()).removeStateListener(this);
        getAppManager().removePkgListener(this);
        getAppManager().removeStatusListener(this);

        // Marks the row stale, so the next registerListeners posts a refresh.
        needsRefresh = true;
    }

    @Override
    public void onDownloadComplete(long id)
    {
        refreshIfAppChanged(id);
    }

    @Override
    public void onDownloadUpdated(long id, boolean ifstart)
    {
        // Updates flagged as a start are ignored; only other updates refresh the row.
        if (!ifstart)
            refreshIfAppChanged(id);
    }

    @Override
    public void onPauseCleared(long id)
    {
        refreshIfAppChanged(id);
    }

    @Override
    public void onStatus(int status, int notify, String info, boolean finished)
    {
        scheduleRefresh();
    }

    @Override
    public void onStatusCode(int errCode)
    {
        scheduleRefresh();
    }

    @Override
    public void onPackageAdded(PackageInfo pkgInfo, boolean replace)
    {
        // An install or replace of the bound package refreshes the row. pkgInfo must be non-null.
        refreshIfPackageChanged(pkgInfo.packageName);
    }

    @Override
    public void onPackageRemoved(String pkgName, boolean data)
    {
        refreshIfPackageChanged(pkgName);
    }

    @Override
    public void onInfoChanged(DownloadInfo info)
    {
        refreshIfAppChanged(info.getId());
    }

    @Override
    public void onIdsStateChanged(long[] ids, int from, int to)
    {
        boolean autoDownloadEnabled = SettingsManager.getInstance(getActivity()).isAutoDownloadEnabled();

        // When auto download is on, transitions from state 5 are ignored. Otherwise a single id
        // refreshes only a matching row, so ids {42} refreshes only if the bound app id is 42,
        // while an empty or longer array refreshes any row with data.
        if(!autoDownloadEnabled || from != 5)
        {
            if(ids.length == 1)
                refreshIfAppChanged(ids[0]);
            else
                scheduleRefresh();
        }
    }

    @Override
    public void onProgress(long id, long current, long total)
    {
        refreshIfAppChanged(id);
    }

    @Override
    public void onIdsChanged(long[] ids)
    {
        // Any change in the id set refreshes without checking ids.
        scheduleRefresh();
    }
}
