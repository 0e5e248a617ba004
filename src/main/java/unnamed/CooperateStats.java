/*
 * Base channel view that, on tab events, asks for a pop-up banner and a storage-space check, and
 * maps tab ids to list positions. onPageShownNow and onPageHidden pass the current tab's
 * getTabFlags and getTabLayoutFlags values to the static showPopBanner and checkSpaceInsufficient.
 * Subclasses supply real values by overriding getTabFlags, getTabLayoutFlags, isSwitchingEnabled
 * and getTabInfos; the defaults here return 4, -1, false and null. showPopBanner works on a
 * background task and either loads banner image bytes into AppManager or launches
 * PopBannerActivity. A static flag shared by all instances suspends every banner request for five
 * seconds after a launch.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.priravan.market.control.AppManager;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.PopBannerActivity;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class CooperateStats extends BaseChannelView {

    /**
     * Stays -1 until a tab is shown while switching is enabled. onPageHidden reads -1 as tab 0,
     * and onPageShownNow compares against it so a banner request fires only when the position
     * changes.
     */
    private int currentTab = -1;
    /**
     * Shared across instances and threads. It is cleared by compareAndSet just before a banner
     * activity starts and set back on the UI thread 5000 ms later, so showPopBanner returns at
     * once in between.
     */
    private static AtomicBoolean popBannerAllowed = new AtomicBoolean(true);

    public CooperateStats(MarketBaseActivity activity,
                      boolean landscapePreferred) {
        super(activity, landscapePreferred, false);
    }

    @Override
    public int getPageCount() {
        return 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    @Override
    public boolean loadPage(int position, View child) {
        return false;
    }

    @Override
    public View createPageView(int pageIndex) {
        return null;
    }

    @Override
    public void onPageClosed(int pageIndex) {
    }

    @Override
    public void onPageShown(int pageIndex) {
        // The activity hook and the superclass callback both run only while an activity is
        // attached.
        if (getActivity() != null) {
            getActivity().onTabPageChanged();
            super.onPageShown(pageIndex);
        }
    }

    @Override
    public void onHostDestroy() {
    }

    @Override
    public long getRootUiNode() {
        return 0;
    }

    @Override
    public long getPageUiNode(int position) {
        return 0;
    }

    @Override
    public long getPageItemId(int pageIndex) {
        return 0;
    }

    @Override
    public void scrollToTop(int position) {
    }

    @Override
    public DynamicTabInfo.LaunchItemEntry getCurrentSelectedDynamicTab() {
        // Returns null when there are no tab infos, when the selection is out of range, or when
        // the selected entry is not a launch item; for example, selection 3 with two tabs yields
        // null.
        List<DynamicTabInfo> tabInfos = getTabInfos();
        int currentSelected = getSelection();
        if (tabInfos != null && currentSelected < tabInfos.size() && currentSelected >= 0) {
            DynamicTabInfo dynamicTabInfo = tabInfos.get(currentSelected);
            if (dynamicTabInfo instanceof DynamicTabInfo.LaunchItemEntry) {
                return (DynamicTabInfo.LaunchItemEntry) dynamicTabInfo;
            }
        }
        return null;
    }

    @Override
    public void onPageDocked(int pageIndex, boolean docked) {
        super.onPageDocked(pageIndex, docked);
        // A display is recorded for ad analytics only when this view is visible, the page is being
        // undocked, and the selected tab is a launch item.
        if (getVisibility() == VISIBLE) {
            if (!docked) {
                DynamicTabInfo.LaunchItemEntry dynamicTabInfo = getCurrentSelectedDynamicTab();
                if (dynamicTabInfo != null) {
                    AdAnalyticsManager.getInstance().recordDisplayed(dynamicTabInfo);
                }
            }
        }
    }

    @Override
    public void onPageHidden() {
        super.onPageHidden();
        // Before any tab has been recorded (-1), tab 0's flags are used.
        int tabIndex = currentTab == -1 ? 0 : currentTab;
        showPopBanner(activity, getTabFlags(tabIndex), getTabLayoutFlags(tabIndex));
        checkSpaceInsufficient(activity, getTabFlags(tabIndex), getTabLayoutFlags(tabIndex));
    }

    @Override
    public void onPageShownNow(int position) {
        super.onPageShownNow(position);
        // With the default isSwitchingEnabled returning false, this method does nothing past the
        // superclass call, so only subclasses that return true get banner checks on tab changes.
        if(!isSwitchingEnabled()) {
            return;
        }

        // Showing the same position again does not request the banner again.
        if (currentTab != position) {
            currentTab = position;
            showPopBanner(activity, getTabFlags(currentTab),
                    getTabLayoutFlags(currentTab));
            checkSpaceInsufficient(activity, getTabFlags(currentTab), getTabLayoutFlags(currentTab));
        }
    }

    /**
     * Used as the display value for the banner and the space check; the default is 4 for every
     * position.
     */
    public int getTabFlags(int position) {
        return 4;
    }

    /**
     * Used as the banner id and the check-space type; the default is -1 for every position.
     */
    public int getTabLayoutFlags(int position) {
        return -1;
    }

    public boolean isSwitchingEnabled() {
        return false;
    }

    protected List<DynamicTabInfo> getTabInfos() {
        return null;
    }

    /**
     * index is a tab id unless byPosition is true. After the resolved position is selected,
     * onPageDocked gets the original index with docked=false, so a visible launch-item tab records
     * an analytics display.
     */
    public void selectTabById(int index, boolean smoothScroll, boolean byPosition) {
        int position = findTabPosition(index, byPosition);
        super.selectTab(position, smoothScroll);
        onPageDocked(index, false);
    }

    /**
     * Scans linearly for the first tab whose getTabId equals id. If nothing matches, if there are
     * no tab infos, or if byPosition is set, id itself is returned. For example, ids [10, 20, 30]
     * with id 20 give 1, and id 99 gives 99.
     */
    private int findTabPosition(int id, boolean byPosition) {
        List<DynamicTabInfo> tabInfos = getTabInfos();
        if (tabInfos == null || byPosition) {
            return id;
        }
        int result = id;
        for (int i = 0; i < tabInfos.size(); ++ i) {
            DynamicTabInfo dynamicTabInfo = tabInfos.get(i);
            if (dynamicTabInfo.getTabId() == id) {
                result = i;
                break;
            }
        }
        return result;
    }

    public boolean isDotTab(int index) {
        List<DynamicTabInfo> tabInfos = getTabInfos();
        if (tabInfos != null) {
            // Here index is a list position, not a tab id.
            DynamicTabInfo dynamicTabInfo = tabInfos.get(index);
            if (dynamicTabInfo instanceof DynamicTabInfo.LaunchItemEntry) {
                DynamicTabInfo.LaunchItemEntry launchItemEntry = (DynamicTabInfo.LaunchItemEntry) dynamicTabInfo;
                if (launchItemEntry.getLaunchInfo() != null) {
                    // 现阶段只有文字icon混排有计数
                    int layoutStyle = launchItemEntry.getLaunchInfo().getType();
                    // Only these two launch types get a dot; every other tab gets none.
                    if (layoutStyle == 65552 || layoutStyle == 1507328) {  //both icon and text
                        return true;
                    }
                }

            }
        }
        return false;
    }

    @Override
    public void selectTab(int position, boolean smoothScroll) {
        // The argument goes through the id lookup, so callers of this overload pass a tab id; the
        // lookup also triggers the analytics path in selectTabById.
        selectTabById(position, smoothScroll, false);
    }

    @Override
    public void selectTab(int position) {
        // This overload also resolves a tab id, but unlike the two-argument one it never calls
        // onPageDocked, so no analytics display is recorded.
        int index = findTabPosition(position, false);
        super.selectTab(index);
    }

    public static void showPopBanner (final MarketBaseActivity activity, final int display,
                                      final int id) {
        // While popBannerAllowed is false the request is dropped. Otherwise a background task asks
        // AppManager for a banner for this display and id; when none is returned, nothing happens.
        if (popBannerAllowed.get()) {
            Logger.print("---showPopBanner---activity--"+activity+"--display--"+display+"--id--"+id);
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    AppInfo2 info = AppManager.getInstance(activity).getPopBanner(display, id, true);
                    if (info != null) {
                        String popBannerPkgState = AppPreferenceStore.getInstance(activity).getPopBannerCloseIds();
                        // If the banner has no image data yet, or its id appears in the closed-ids
                        // preference wrapped in HIDDEN_MARK on both sides, the image bytes are
                        // loaded into AppManager and no activity is started.
                        if (info.getBannerData() == null || popBannerPkgState.contains(FormatUtils.HIDDEN_MARK
                                +info.getBannerId()+FormatUtils.HIDDEN_MARK)) {
                            // The local file name is the decimal hash code of the image URL, and
                            // the same string is the cache key when falling back to ImageLoader3.
                            String nameStr = String.valueOf(info.getImageUrl().hashCode());
                            String filePath = AzplayStorage.getManageDirectory(activity)
                                    +nameStr;
                            Logger.log("==== requestPopBanner get gif DynamicType filePath:" + filePath);
                            InputStream inputStream;
                            try {
                                // A missing local file falls back to ImageLoader3's stream for the
                                // URL.
                                inputStream = new FileInputStream(filePath);
                            } catch (FileNotFoundException e) {
                                inputStream = ImageLoader3.openImageStream(activity, String.valueOf(info.getImageUrl().hashCode()),
                                        info.getImageUrl(), false);
                            }

                            Logger.log("==== requestPopBanner inputStream inputStream:" + inputStream);
                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            byte[] temp = new byte[1024];
                            int n = 0;
                            try {
                                // Copies in 1024-byte chunks until read returns 0 or -1. Any
                                // exception during the copy or the store is logged, and the banner
                                // data is then not set.
                                while ((n = inputStream.read(temp)) > 0) {
                                    byteArrayOutputStream.write(temp, 0, n);
                                }
                                byteArrayOutputStream.flush();
                                AppManager.getInstance(activity).setPopBannerData(info, byteArrayOutputStream.toByteArray());
                            } catch (Exception e) {
                                Logger.logThrowable(e);
                            }finally{
                                // Both streams are closed in finally, and a failure while closing
                                // is ignored.
                                try {
                                    if (inputStream != null) {
                                        inputStream.close();
                                    }
                                    if (byteArrayOutputStream != null) {
                                        byteArrayOutputStream.close();
                                    }
                                } catch (IOException ex) {
                                }
                            }

                        } else {
                            // Only the task that flips the flag from true to false starts the
                            // activity. A concurrent task that loses the race returns, so at most
                            // one banner launches per five-second window.
                            if (!popBannerAllowed.compareAndSet(true, false)) {
                                return;
                            }
                            activity.postToUiDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    popBannerAllowed.set(true);
                                }
                            }, 5000);
                            // The banner info is stored in AppManager before the activity starts;
                            // only the display value travels in the intent, under POP_DISPLAY.
                            AppManager.getInstance(activity).setPopBannerInfo(info);
                            Intent intent = new Intent(activity, PopBannerActivity.class);
                            intent.putExtra("POP_DISPLAY", display);
                            activity.startActivity(intent);
                        }
                    }
                }
            });
        }
    }

    public static void checkSpaceInsufficient(final MarketBaseActivity activity, final int display,
                                              int type) {
        // The check-space banner is looked up on the calling thread, and the free-space check runs
        // on a background task only if a banner exists.
        final AppInfo2 info = AppManager.getInstance(activity).getCheckSpaceBanner(display, type);
        if (info != null) {
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    Logger.print("-------checkSpaceInsufficient--------");
                    CleanEntryManager.getInstance(activity).checkStorageFreeSpace(info);
                }
            });
        }
    }
}
