/*
 * A list row for a followed app. It maps the app's download task state and installed version onto
 * display states 0 to 13, then lays out progress bars, labels and the operation button for that
 * state. updateState reads the task state from AppDownloadManager and the installed version code
 * from AppManager. It picks a state and passes it through setStateFlag or setStateIndex, which
 * record whether the state changed before applyState redraws. The refreshing flag is passed
 * inverted to setBottomProgressTo. A bottom option menu offers cancel-follow and details, reported
 * to an OnOptionClickListener as option 0 or 1.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.FollowsInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.RotateButton;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

public class FollowItemView extends AppItemViewHolder
  implements View.OnClickListener
{
  private RelativeLayout deleteLayout;
  private RelativeLayout detailsLayout;
  /**
   * Filled by createBottomView with the delete and details parent views, at indexes 0 and 1 used
   * by setOptionVisible.
   */
  private List<View> optionViews;
  private AppDownloadManager downloadHelper;
  private OnOptionClickListener optionListener;
  /**
   * True during init and setFollowInfo. It is also set when states 2, 3, 4 or 5 are entered and on
   * every state 13, and only init and setFollowInfo clear it.
   */
  private boolean refreshing;
  /**
   * The current display state. It is -1 before the first state and after an undefined one, so the
   * next valid state counts as changed.
   */
  protected int stateIndex;
  private int lastStateIndex = -1;

  public FollowItemView(MarketBaseActivity paramMarketBaseActivity, ListAdapterBase paramListAdapterBase, FollowsInfo paramFollowsInfo)
  {
    super(paramMarketBaseActivity, paramListAdapterBase, paramFollowsInfo);
    this.downloadHelper = AppDownloadManager.getInstance(paramMarketBaseActivity);
    init();
  }

  /**
   * Returns null when there is no path, no file, a failed decode or no memory, so getErrorDrawable
   * can fall back to the image loader.
   */
  private Drawable loadCachedIcon(String iconKey)
  {
    BitmapDrawable drawable = null;
    String iconPath = AzplayStorage.getIconPath(getActivity(), iconKey);
    if ((iconPath != null) && (FileUtils.exists(iconPath)))
    {
      Bitmap bitmap;
      try
      {
        bitmap = BitmapFactory.decodeFile(iconPath);
      }
      catch (OutOfMemoryError localOutOfMemoryError)
      {
        Logger.logThrowable(localOutOfMemoryError);
        bitmap = null;
      }
      if (bitmap != null)
        drawable = new BitmapDrawable(getActivity().getResources(), bitmap);
    }
    return  drawable;
  }

  /**
   * state is a display state from 0 to 13. changed is true when it differs from the
   * previous state. progress is in 0..1, scaled by 100 for the bars (0.42 gives 42), or
   * -1 when it comes from setStateFlag.
   */
  protected void applyState(int state, boolean changed, float progress)
  {
    // Never reassigned, so changed ? false : animate below passes true only when the state was
    // already current.
    boolean  animate =  true;
    AppInfo localAppInfo = (AppInfo)getData();
    // May be null when no download record exists; only state 1 reads it, after a null check.
    DownloadInfo localDownloadInfo = this.downloadHelper.getDownloadInfo(localAppInfo.getAppId());
    switch (state)
    {
    case 0:
      setCenterContainerVisible(true);
      setCenterProgressVisible(false);
      setBottomInfoVisible(true);
      setCenterInfoVisible(true);
      // Op type 2 shows the follow item's own button text instead of the download label.
      if (((FollowsInfo)getData()).getOpType() == 2)
        setOpText(((FollowsInfo)getData()).getOpText());
      else
        setOpText(getResources().getString(R.string.download));
      if (changed)
      {
        setRightInfoVisible(false);
        resetOpProgress();
      }
      setOpStyle(0);
      setBottomContainerVisible(true);
      break;
    // Downloading: center progress replaces center info, and both bars are fed. For example,
    // progress 0.75 drives the bottom bar to 75, while the multiple bar's maximum is the file
    // size. The multiple bar gets !changed as its flag.
    case 1:
      /* download progress */
      {
        setCenterContainerVisible(false);
        setCenterProgressVisible(true);
        setBottomInfoVisible(false);
        setCenterInfoVisible(false);
        float managerProgress = AppDownloadManager.getInstance(getActivity()).getProgress(((FollowsInfo)getData()).getAppId());

        FormatUtils.formatSizeBytes(localAppInfo.getFileSize());
        long l = localAppInfo.getFileSize();
        setBottomProgress(managerProgress);
        setBottomProgressTo((int)(progress * 100.0F), !refreshing);
        setMultipleMax(l);
        setMultipleProgressAnimated(progress, !changed);
        if (localDownloadInfo != null)
          setCenterProgressRightInfo(localDownloadInfo.getProgressText());
        setCenterProgressRightInfoColor(getActivity().getColorById(R.color.item_content));
        setOpText(getResources().getString(R.string.pause));
        setOpStyle(0);
        setMultipleProgressTextColor(getActivity().getColorById(R.color.item_content));
        setBottomContainerVisible(false);
        break;
      }
    case 2:
      setCenterContainerVisible(true);
      setCenterInfoVisible(true);
      setCenterProgressVisible(false);
      setBottomInfoVisible(true);
      setOpText(getActivity().getString(R.string.install));
      if (changed)
      {
        setRightInfoVisible(false);
        this.refreshing = true;
      }
      setOpStyle(1);
      setBottomContainerVisible(true);
      break;
    // Installing: the bottom bar is driven to 100 and the right info text is cleared.
    case 3:
      setBottomProgress(AppDownloadManager.getInstance(getActivity()).getProgress(((FollowsInfo)getData()).getAppId()));
      setBottomProgressTo(100, false);
      setOpText(getActivity().getString(R.string.installing));
      setCenterProgressRightInfo("");
      setCenterProgressRightInfoColor(getActivity().getColorById(R.color.item_content));
      setCenterContainerVisible(true);
      setCenterProgressVisible(false);
      setBottomInfoVisible(true);
      setCenterInfoVisible(true);
      if (changed)
        this.refreshing = true;
      setOpStyle(1);
      setBottomContainerVisible(true);
      break;
    case 4:
      setCenterContainerVisible(true);
      setCenterProgressVisible(false);
      setBottomInfoVisible(true);
      setCenterInfoVisible(true);
      setOpText(getActivity().getString(R.string.open));
      if (changed)
      {
        setRightInfoVisible(false);
        this.refreshing = true;
      }
      setOpStyle(2);
      setBottomContainerVisible(true);
      break;
    case 5:
      setCenterContainerVisible(true);
      setCenterProgressVisible(false);
      setBottomInfoVisible(true);
      setCenterInfoVisible(true);
      setOpText(getActivity().getString(R.string.update));
      if (changed)
      {
        this.refreshing = true;
        setRightInfoVisible(false);
      }
      setOpStyle(0);
      setBottomContainerVisible(true);
      break;
    // Paused: the right info shows the paused label. It is cleared and the title replaced when
    // preferences mark the task suspended, or when the download record reports state 9.
    case 6:
    {
      setCenterContainerVisible(false);
      setCenterProgressVisible(true);
      setBottomInfoVisible(false);
      setCenterInfoVisible(false);
      float managerProgress = AppDownloadManager.getInstance(getActivity()).getProgress(((FollowsInfo)getData()).getAppId());
      setBottomProgress(managerProgress);
      setBottomProgressTo((int)(progress * 100.0F), !this.refreshing);
      setMultipleMax(localAppInfo.getFileSize());
      setMultipleProgressAnimated(progress, changed ? false : animate);
      clearMultipleProgress();
      clearBottomProgress();
      setCenterProgressRightInfo(getActivity().getString(R.string.download_paused));
      setCenterProgressRightInfoColor(getActivity().getColorById(R.color.item_content));
      if (AppPreferenceStore.getInstance(getActivity()).isTaskSuspended(localAppInfo.getAppId()))
      {
        setCenterProgressRightInfo("");
        setTitle(getActivity().getString(R.string.suspended_task_txt));
      }
      else
      {
        DownloadInfo pausedDownloadInfo = AppDownloadManager.getInstance(getActivity()).getDownloadInfo(localAppInfo.getAppId());
        if ((pausedDownloadInfo != null) && (pausedDownloadInfo.getState() == 9))
        {
          setCenterProgressRightInfo("");
          setTitle(getActivity().getString(R.string.no_space));
        }
      }
      setTitleProgress(managerProgress);
      setOpProgress((int)(100.0F * progress),  false);
      setOpText(getResources().getString(R.string.resume));
      // Logs the visibility of the four progress views each time the paused state is applied.
      Logger.logError("mDownloadProgress " + this.bottomProgressBar.getVisibility() + ", mDownloadedSize " + this.multipleProgressBar.getVisibility() + ", mProgressLay " + this.progressLayout.getVisibility() + ", mTxtCenterProgressRightInfo " + this.centerProgressRightInfo.getVisibility());
      setOpStyle(1);
      setBottomContainerVisible(false);
      break;
    }
    // Waiting: the same bars as downloading, but the op style is 0 and the right info is a fixed
    // literal.
    case 7:
    {
      setCenterContainerVisible(false);
      setCenterProgressVisible(true);
      setBottomInfoVisible(false);
      setMultipleProgressTextColor(getActivity().getColorById(R.color.item_content));
      setOpText(getResources().getString(R.string.feature_waiting));
      long fileSize = localAppInfo.getFileSize();
      float managerProgress = AppDownloadManager.getInstance(getActivity()).getProgress(((FollowsInfo)getData()).getAppId());

      FormatUtils.formatSizeBytes(localAppInfo.getFileSize());
      setBottomProgress(managerProgress);
      setBottomProgressTo((int)(100.0F * progress),  !this.refreshing);
      setMultipleMax(fileSize);
      setMultipleMax(localAppInfo.getFileSize());
      setMultipleProgressAnimated(progress, changed ?  false : animate);
      clearMultipleProgress();
      setCenterProgressRightInfo("等待中");
      setCenterProgressRightInfoColor(getActivity().getColorById(R.color.item_content));

      setOpStyle(0);
      setBottomContainerVisible(false);
      break;
    }
    case 8:
      setCenterContainerVisible(false);
      setCenterProgressVisible(true);
      setBottomInfoVisible(false);
      setMultipleProgressTextColor(getActivity().getColorById(R.color.item_content));
      setCenterProgressRightInfo("下载失败");
      setCenterProgressRightInfoColor(getActivity().getColorById(R.color.red));
      setOpText(getResources().getString(R.string.retry));
      // The bars are reset only on entry into this state. Repeated calls only restore labels and
      // colors.
      if (changed)
      {
        setBottomProgress(AppDownloadManager.getInstance(getActivity()).getProgress(((FollowsInfo)getData()).getAppId()));
        setBottomProgressTo((int)(progress * 100.0F), !this.refreshing);
        setMultipleMax(localAppInfo.getFileSize());
        setMultipleProgressAnimated(progress,  animate);

        clearMultipleProgress();
        resetOpProgress();
      }
      setOpStyle(0);
      setBottomContainerVisible(false);
      break;
    case 9:
      setCenterContainerVisible(false);
      setCenterProgressVisible(true);
      setBottomInfoVisible(false);
      setMultipleProgressTextColor(getActivity().getColorById(R.color.item_content));
      setBottomProgress(AppDownloadManager.getInstance(getActivity()).getProgress(((FollowsInfo)getData()).getAppId()));
      // States 9, 10 and 13 drive the bottom bar from downloadHelper's progress, not from the
      // progress argument.
      setBottomProgressTo((int)(100.0F * this.downloadHelper.getProgress(((FollowsInfo)getData()).getAppId())), false);
      setCenterProgressRightInfo("");
      setTitle("空间不足");
      setCenterProgressRightInfoColor(getActivity().getColorById(R.color.item_content));
      setOpText(getResources().getString(R.string.wait_to_check));
      if (changed)
        setRightInfoVisible(false);
      setOpStyle(1);
      setBottomContainerVisible(false);
      break;
    case 10:
      setMultipleMax(localAppInfo.getFileSize());
      setBottomProgress(AppDownloadManager.getInstance(getActivity()).getProgress(((FollowsInfo)getData()).getAppId()));
      setMultipleProgressAnimated(progress,  !changed);
      setBottomProgressTo((int)(100.0F * this.downloadHelper.getProgress(((FollowsInfo)getData()).getAppId())), false);
      setOpText(getActivity().getString(R.string.checking));
      setCenterProgressRightInfo(getActivity().getString(R.string.checking));
      setCenterProgressRightInfoColor(getActivity().getColorById(R.color.item_content));
      setCenterContainerVisible(false);
      setCenterProgressVisible(true);
      setBottomInfoVisible(false);
      setRightInfoVisible(true);
      setBottomContainerVisible(false);
      setMultipleProgressTextColor(getActivity().getColorById(R.color.item_content));
      // Op style -1 is used only in this state.
      setOpStyle(-1);
      break;
    case 11:
      setCenterContainerVisible(true);
      setCenterProgressVisible(false);
      setBottomInfoVisible(true);
      setOpText(getResources().getString(R.string.open));
      if (changed)
        setRightInfoVisible(false);
      setOpStyle(2);
      setBottomContainerVisible(true);
      break;
    case 12:
      setCenterContainerVisible(true);
      setCenterProgressVisible(false);
      setBottomInfoVisible(true);
      setOpText(getResources().getString(R.string.download));
      if (changed)
        setRightInfoVisible(false);
      setOpStyle(0);
      setBottomContainerVisible(true);
      break;
    case 13:
      setOpText(getActivity().getString(R.string.retry));
      setCenterProgressRightInfo(getActivity().getString(R.string.do_not_install));
      setCenterProgressRightInfoColor(getActivity().getColorById(R.color.red));
      setBottomInfoVisible(false);
      setCenterProgressVisible(true);
      setCenterInfoVisible(false);
      // Unlike states 2 to 5, this sets refreshing on every call. It is also the only state that
      // sets a custom op background.
      this.refreshing = true;
      setRightInfoVisible(true);
      setOpBackground(new ColorDrawable(getActivity().getColorById(R.color.manage_download_fail)));
      setMultipleMax(localAppInfo.getFileSize());
      setBottomProgress(AppDownloadManager.getInstance(getActivity()).getProgress(((FollowsInfo)getData()).getAppId()));
      setMultipleProgressAnimated(progress, changed ? false : animate);
      setBottomProgressTo((int)(100.0F * this.downloadHelper.getProgress(((FollowsInfo)getData()).getAppId())), false);
      setOpStyle(0);
      setBottomContainerVisible(false);
      setMultipleProgressTextColor(getActivity().getColorById(R.color.item_content));
      break;
    default:
      // Resetting to -1 makes the next valid state count as changed.
      this.stateIndex = -1;
      Logger.logError("Undefined state " + state);
      break;
    }
  }

  public void hideOptionLayouts()
  {
    // Either center info view may be absent, so each is null-checked.
    if (getCenterInfo() != null)
      getCenterInfo().setVisibility(View.GONE);
    if (getCenterInfoWithoutImg() != null)
      getCenterInfoWithoutImg().setVisibility(View.GONE);
  }

  @Override
  public boolean hasMultipleProgress()
  {
    return true;
  }

  private void init()
  {
    // The order matters: stateIndex -1 makes the first state count as changed, and refreshing is
    // true only around that first refreshState. The image and width setup runs after the state is
    // applied.
    this.stateIndex = -1;
    this.refreshing = true;
    resetOpProgress();
    refreshState();
    this.refreshing = false;
    hideMiddleImages();
    setCenterContainerImage(false);
    setCenterInfoWidth(-1);
  }

  @Override
  public void onClick(View view)
  {
    // The base handler runs first. Delete reports option 0, details reports option 1, and nothing
    // is reported without a listener.
    super.onClick(view);
    if (view == this.deleteLayout)
    {
      if (this.optionListener != null)
        this.optionListener.onOptionClick(0, this);
    }
    else if ((view == this.detailsLayout) && (this.optionListener != null))
      this.optionListener.onOptionClick(1, this);
  }

  public void refreshState()
  {
    // Passing null makes updateState ask downloadHelper for the task state.
    updateState(null);
  }

  @Override
  public void setData(Object data)
  {
    // Casts, so data must be a FollowsInfo.
    setFollowInfo((FollowsInfo)data);
  }

  public void setFollowInfo(FollowsInfo paramFollowsInfo)
  {
    super.setData(paramFollowsInfo);
    // refreshing is raised only for this rebind and cleared after the state is reapplied.
    this.refreshing = true;
    refreshState();
    this.refreshing = false;
  }

  protected void setStateFlag(int state, boolean paramBoolean)
  {
    // Used for states that take no progress from the argument; -1 fills that slot.
    setStateIndex(state, -1.0F, paramBoolean);
  }

  protected void setStateIndex(int index, float progress, boolean paramBoolean)
  {
    // Compared before stateIndex is overwritten. For example, 1 then 1 gives false, and 1 then 6
    // gives true.
    boolean isChanged = this.stateIndex != index;
    this.stateIndex = index;
    applyState(index, isChanged, progress);
  }

  public void setOptionListener(OnOptionClickListener paramOnOptionClickListener)
  {
    this.optionListener = paramOnOptionClickListener;
  }

  public void setOptionVisible(int index, boolean visible)
  {
    // Indexes outside 0 to size-1, and missing views, are ignored.
    if ((index >= 0) && (index < this.optionViews.size()))
    {
      View showView = this.optionViews.get(index);
      if (showView != null)
        showView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Shows or hides the operation button.
   */
  public void setUpdateButtonVisible(boolean visible)
  {
    getOpView().setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  // Derives the display state from the download state and the installed version.
  public void updateState(Integer num)
  {
    FollowsInfo followInfo = (FollowsInfo)getData();
    if (followInfo != null)
    {
      long packageId = followInfo.getAppId();
      String packageName = followInfo.getPackageName();
      int newVersionCode = followInfo.getNewVersionCode();
      // A caller may pass a known task state to skip the lookup.
      if (num == null)
        num = this.downloadHelper.getTaskState(packageId);
      Integer installedVersion = AppManager.getInstance((Context) getActivity()).getVersionCode(packageName);
      // installed is 1 when AppManager returns a version code. installedVersion is unboxed only in
      // branches where installed is 1.
      int installed = installedVersion != null ? 1 : 0;
      String curVerCode = followInfo.getCurVerCode();
      // With no task, the state depends on curVerCode and the installed version. Not installed
      // with curVerCode "0" gives 12. Installed with curVerCode "0" gives 11. An installed version
      // below newVersionCode gives 5, any other installed version 4, and not installed 0. Example:
      // installed 10, new 12, curVerCode "3" gives 5.
      if (num == null)
      {
        if ((("0".equals(curVerCode)) && (installed == 0)))
          setStateFlag(12, true);
        else if (installed != 0)
        {
          if ("0".equals(curVerCode))
            setStateFlag(11, true);
          else if (installedVersion.intValue() < newVersionCode)
            setStateFlag(5, true);
          else
            setStateFlag(4, true);
        }
        else
          setStateFlag(0, true);
      }
      else if (num.intValue() == 1)
      {
        setStateIndex(1, this.downloadHelper.getProgress(packageId), true);
      }
      else if (num.intValue() == 3)
      {
        setStateIndex(6, this.downloadHelper.getProgress(packageId), true);
      }
      else if (num.intValue() == 2)
      {
        setStateIndex(7, this.downloadHelper.getProgress(packageId), true);
      }
      else if (num.intValue() == 5)
      {
        if (this.downloadHelper.isInstalling(packageId))
          setStateFlag(3, true);
        else
          setStateFlag(2, true);
      }
      else if (num.intValue() == 6)
      {
        if (installed != 0)
          setStateFlag(4, true);
        else
          setStateFlag(2, true);
      }
      else if (num.intValue() == 10)
      {
        setStateFlag(13, true);
      }
      else if (num.intValue() == 4)
      {
        // Task state 4 follows the same split as no task. The update and not-installed cases go to
        // failed state 8. An installed, up-to-date app goes to 8 when needsRetry is set, else 4.
        // Task states not matched by any branch leave the display unchanged.
        if ((("0".equals(curVerCode)) && (installed == 0)))
        {
          setStateFlag(12, true);
        }
        else if (installed != 0)
        {
          if ("0".equals(curVerCode))
            setStateFlag(11, true);
          else if (installedVersion.intValue() < newVersionCode)
            setStateIndex(8, this.downloadHelper.getProgress(packageId), true);
          else
          {
            int stateOpen = followInfo.needsRetry() ? 8 : 4;
            setStateIndex(stateOpen, this.downloadHelper.getProgress(packageId), true);
          }
        }
        else
          setStateIndex(8, this.downloadHelper.getProgress(packageId), true);
      }
      else if (num.intValue() == 8)
      {
        setStateIndex(9, this.downloadHelper.getProgress(packageId), true);
      }
      else if (num.intValue() == 9)
      {
        setStateIndex(10, this.downloadHelper.getProgress(packageId), true);
      }
    }
  }

  @Override
  public RotateButton createArrowButton()
  {
    RotateButton button = new RotateButton(getActivity());
    button.setImageResource(R.drawable.arrow_up);
    button.setIsUpArrow(false);
    return button;

  }

  @Override
  public View createBottomView()
  {
    // Inflates the option menu, relabels the delete entry as cancel-follow and routes delete and
    // details clicks to onClick. The cancel entry is hidden. The list order (delete, then details)
    // fixes the indexes used by setOptionVisible.
    View view = View.inflate(getContext(), R.layout.download_option_menu, null);

    if (view != null)
    {
      this.optionViews = new ArrayList<>(2);

      deleteLayout = (RelativeLayout)view.findViewById(R.id.lay_delete);
      ImageView iconView = (ImageView)view.findViewById(R.id.iv_delete);
      iconView.setImageDrawable(getActivity().getResDrawable(R.drawable.ic_ignore_normal));
      TextView textView = (TextView)view.findViewById(R.id.btn_delete);
      textView.setText(getActivity().getStringRes(R.string.app_follow_cancel));
      deleteLayout.setOnClickListener(this);

      detailsLayout = (RelativeLayout)view.findViewById(R.id.lay_details);
      detailsLayout.setOnClickListener(this);
      this.optionViews.add(view.findViewById(R.id.lay_delete_parent));
      this.optionViews.add(view.findViewById(R.id.lay_details_parent));

      View hideView = view.findViewById(R.id.lay_cancel_parent);
      hideView.setVisibility(View.GONE);
    }

    return view;
  }

  @Override
  public View createContentView() {
    // Moves the center progress layout below the title and clears its ABOVE rule with anchor 0. It
    // also sets 8 dp top and 15 dp bottom margins.
    RelativeLayout localRelativeLayout =  (RelativeLayout)super.createContentView();
    if (localRelativeLayout != null) {
      RelativeLayout localView = getCenterProgressLayout();
      RelativeLayout.LayoutParams localLayoutParams;
      if ((localView != null) && (localView.getLayoutParams() != null))
      {
        localLayoutParams = (RelativeLayout.LayoutParams)localView.getLayoutParams();
        if (localLayoutParams != null) {
          localLayoutParams.addRule(RelativeLayout.BELOW, R.id.txt_title);
          localLayoutParams.addRule(RelativeLayout.ABOVE, 0);
          localLayoutParams.topMargin = getActivity().dpToPx(8.0F);
          localLayoutParams.bottomMargin = getActivity().dpToPx(15.0F);
        }
      }
    }

    return localRelativeLayout;
  }

  @Override
  public Drawable getErrorDrawable(Object key) {
    // key must be non-null. The image URL key is reloaded at icon size. Any other key is cast to a
    // String URL, and its hashCode becomes the cache name. The stored icon is tried first, then
    // ImageLoader3's cached fetch.
    Drawable drawable;
    if (key.equals(getImageUrl()))
    {
      drawable = loadDrawable(getImageUrl(), ImageLoader3.ImageSize.ICON_ITEM_IMAGELOAD);
    }
    else
    {
      String cacheKey = String.valueOf(key.hashCode());
      drawable = loadCachedIcon(cacheKey);
      if (drawable == null)
        drawable = ImageLoader3.fetchDrawableCached(getActivity(), cacheKey, (String) key, false, ImageLoader3.ImageSize.ICON_ITEM_IMAGELOAD);
    }
    return  drawable;
  }

  @Override
  public Object getIconKey() {
    return ((FollowsInfo)getData()).getIconId();
  }

  @Override
  public String getImageUrl() {
    // the picture loaded as a GIF, as AppCardHolder reads it; the icon URL is the icon key
    return ((FollowsInfo)getData()).getImageUrl();
  }

  @Override
  public Object getPlaceholderKey() {
    return null;
  }

  public int getStateIndex()
  {
    return this.stateIndex;
  }

  /**
   * The first argument is 0 for the cancel-follow (delete) entry and 1 for details.
   */
  public static abstract interface OnOptionClickListener
  {
    public abstract void onOptionClick(int paramInt, FollowItemView paramFollowItemView);
  }
}
