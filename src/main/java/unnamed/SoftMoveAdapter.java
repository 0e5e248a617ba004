/*
 * Lists installed apps in sections headed by StorageHeader views, each showing a location title
 * and storage info taken from the section's first app. Each row is a SoftMoveItemHolder whose
 * button offers a move to the SD card for internal apps and a move to the phone for external ones.
 * Pressing the button opens the app's settings through AppManager, stores a value in MemoryCache
 * and records the package in the activity's moving-packages map with the matching direction code.
 * When AppManager reports its infos ready, the sections are rebuilt from the filtered apps and the
 * activity's pages are refreshed.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.ui.AppInstalledActivity;
import com.priravan.market.ui.holder.InstalledItemHolder;
import com.priravan.market.ui.holder.SoftMoveItemHolder;
import com.azyx.play.R;

import java.util.List;

public class SoftMoveAdapter extends SectionListAdapter<InstalledAppInfo, BaseItemList<InstalledAppInfo>, Void> implements AppManager.InfoListener {
    private AppManager appManager;
    private AppInstalledActivity activity;
    /**
     * Set by unregisterListeners. The next registerListeners then also re-adds the activity
     * listener and clears the flag.
     */
    private boolean paused = false;

    public SoftMoveAdapter(AppInstalledActivity activity, List<BaseItemList<InstalledAppInfo>> sections, ListView listView) {
        super(activity, sections, listView);
        this.appManager = AppManager.getInstance(activity);
        this.activity = activity;
        setHasMore(false);
    }

    @Override
    public void registerListeners() {
        if (this.paused) {
            getActivity().addInfoListener(this);
            this.paused = false;
        }
        this.appManager.addInfoListener(this);
    }

    @Override
    public void unregisterListeners() {
        this.appManager.removeInfoListener(this);
        this.paused = true;
    }

    @Override
    public View getPinnedHeaderView() {
        // The pinned header starts with an empty list. Its holder is stored in the root view's tag
        // so code reading the tag can recognise it as a StorageHeader.
        StorageHeader<BaseItemList<InstalledAppInfo>> view = new StorageHeader<>(getActivity(), new BaseItemList<>());
        View v = view.getRootView();
        // A null root view is returned without a tag.
        if (v != null) {
            v.setTag(view);
        }
        return v;
    }

    @Override
    public SectionHeader<BaseItemList<InstalledAppInfo>> createHolder() {
        return null;
    }

    @Override
    public int getSectionItemCount(int section) {
        // A null list or an out-of-range section gives 0. For example, section -1 or section 3 of
        // a 3-section list.
        if (getSectionList() == null || section <= -1 || getSectionList().size() <= section) {
            return 0;
        }
        return getSectionList().get(section).getItemCount();
    }

    @Override
    public Object getItemAt(int position, int section, int relativePosition) {
        if (getSectionList() != null) {
            return getSectionList().get(section).getItemOrNull(relativePosition);
        }
        return null;
    }

    @Override
    protected ItemView getSectionHeaderView(int position, int section, ItemView holder) {
        StorageHeader<BaseItemList<InstalledAppInfo>> holderView;
        if (holder instanceof StorageHeader) {
            // A recycled StorageHeader is rebound; otherwise a new one is built for this section's
            // list.
            holderView = (StorageHeader) holder;
        } else {
            holderView = new StorageHeader<>(this.activity, getSectionList().get(section));
        }
        holderView.setLocationText(getSectionTitle(section));
        // Storage info comes from the section's first app, so each section must hold at least one
        // item.
        holderView.bindStorage(getSectionList().get(section).getItemAt(0));
        return holderView;
    }

    @Override
    protected InstalledAppInfo getInstalledAppInfo(int section) {
        // This follows the same first-item rule as the header.
        return getSectionList().get(section).getItemAt(0);
    }

    @Override
    protected ItemView getInnerView(int section, int innerPosition, int offset, ItemView holderView) {
        SoftMoveItemHolder holder;
        ItemView convertView = null;
        Object data = getChildItem(section, innerPosition, offset);
        if (data instanceof InstalledAppInfo) {
            InstalledAppInfo appInfo = (InstalledAppInfo) data;
            // A recycled SoftMoveItemHolder takes the new app's data; otherwise a new holder is
            // built around it.
            if (holderView instanceof SoftMoveItemHolder) {
                holder = (SoftMoveItemHolder) holderView;
                holder.setData(appInfo);
            } else {
                holder = new SoftMoveItemHolder(getActivity(), this, appInfo);
            }
            // The holder stores the section index as its position.
            holder.setPosition(section);
            bindItemHolder(section, holder, appInfo);
            convertView = holder;
        }
        return convertView;
    }

    private void bindItemHolder(int position, SoftMoveItemHolder holder, InstalledAppInfo installedAppInfo) {
        holder.setTitle(installedAppInfo.getName());
        long totalSize = installedAppInfo.getSize();
        String versionName = installedAppInfo.getVersionName();
        // A size of -1 shows the "calculating" string, and any other value is formatted as bytes.
        String sb = totalSize == -1 ? this.activity.getResString(R.string.calculating_size) : FormatUtils.formatSizeBytes(totalSize);
        holder.setBottomText(this.activity.getResString(R.string.local_pg_size_txt) + sb);
        // A null version name is passed to the holder unchanged.
        holder.setRightInfo(versionName);
        bindItemIcon(holder, installedAppInfo);
        holder.setStateListener(this);
    }

    /**
     * Both the icon and the button label follow the install location. A null ApplicationInfo
     * counts as internal, so the button offers a move to SD.
     */
    private void bindItemIcon(SoftMoveItemHolder holder, InstalledAppInfo installedAppInfo) {
        // Clearing first matters because a recycled holder may still show the other location's
        // icon.
        holder.clearIcon();
        // 262144 is ApplicationInfo.FLAG_EXTERNAL_STORAGE: the app is installed on the SD card
        if (installedAppInfo.getApplicationInfo() == null || (installedAppInfo.getApplicationInfo().flags & 262144) == 0) {
            holder.setIconDrawable(getActivity().getResDrawable(R.drawable.ic_phone));
            holder.setOpText(getActivity().getResString(R.string.move_app_sd));
            return;
        }
        holder.setIconDrawable(getActivity().getResDrawable(R.drawable.ic_sdcard));
        holder.setOpText(getActivity().getResString(R.string.move_app_memery));
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (view != null && !(view.getTag() instanceof InstalledItemHolder)) {
        }
    }

    @Override
    public boolean canLoadMore() {
        return false;
    }

    @Override
    protected boolean isResultOk(int i) {
        return true;
    }

    @Override
    protected int loadSectionCount(List<BaseItemList<InstalledAppInfo>> sections, int newSections, int position) {
        return 0;
    }

    @Override
    protected CharSequence getSectionTitle(int position) {
        return getSectionList().get(position).getKey();
    }

    @Override
    public void onOpViewClick(AppItemViewHolder<?> holder) {
        Object data = holder.getData();
        if (data instanceof InstalledAppInfo) {
            InstalledAppInfo appInfo = (InstalledAppInfo) data;
            // The move is made from the settings screen. Here the adapter only records which way
            // each package is expected to move.
            this.appManager.openAppSettings(appInfo);
            // This uses the same location test as bindItemIcon: internal apps get moveToSdCode and
            // external ones get moveToPhoneCode, keyed by package name.
            if (appInfo.getApplicationInfo() == null || (appInfo.getApplicationInfo().flags & 262144) == 0) {
                MemoryCache.getInstance(this.activity).putInt("MANAGE_LIST_5410", 13);
                this.activity.getMovingPackages().put(appInfo.getPackageName(), AppInstalledActivity.moveToSdCode);
                return;
            }
            MemoryCache.getInstance(this.activity).putInt("MANAGE_LIST_5410", 15);
            this.activity.getMovingPackages().put(appInfo.getPackageName(), AppInstalledActivity.moveToPhoneCode);
        }
    }

    @Override
    public void onInfoLoaded(InstalledAppInfo appInfo) {
    }

    @Override
    public void onInfosReady() {
        AppInstalledActivity app = this.activity;
        // The activity groups the displayable apps, and these replace all sections before
        // refreshPages redraws.
        setSections(app.buildFilteredGroups(this.appManager.getAppsForDisplay(true, false)));
        app.refreshPages();
    }
}
