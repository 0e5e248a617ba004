/*
 * Presents installed apps in a sectioned list where each section is a BaseItemList whose key is
 * the title, shown with its size in parentheses. Rows are InstalledItemHolder views filled with
 * name, version, size text and a phone or SD-card icon, and each row's action button starts an
 * uninstall through AppDownloadManager. The adapter listens to AppManager, and once all infos are
 * ready it calls the activity's onPackageChanged with a null package name. Paging is turned off:
 * hasMore is false and canLoadMore always returns false.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.FavoritesInfo;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.ui.AppInstalledActivity;
import com.priravan.market.ui.holder.InstalledItemHolder;
import com.azyx.play.R;

import java.util.List;

public class InstalledAppAdapter extends SectionListAdapter<InstalledAppInfo, BaseItemList<InstalledAppInfo>, Void> implements AppManager.InfoListener {
    private AppManager appManager;
    private AppInstalledActivity activity;
    /**
     * Set by unregisterListeners. While true, the next registerListeners also re-adds this adapter
     * as an info listener on the activity and then clears the flag.
     */
    private boolean paused = false;

    public InstalledAppAdapter(AppInstalledActivity activity, List<BaseItemList<InstalledAppInfo>> sections, ListView listView) {
        super(activity, sections, listView);
        this.appManager = AppManager.getInstance(activity);
        this.activity = activity;
        // No further pages are fetched, so the sections passed in are the whole data set.
        setHasMore(false);
    }

    @Override
    public void registerListeners() {
        if (this.paused) {
            getActivity().addInfoListener(this);
            this.paused = false;
        }
        // The AppManager listener is added on every call, whether or not the adapter was paused.
        this.appManager.addInfoListener(this);
    }

    @Override
    public void unregisterListeners() {
        this.appManager.removeInfoListener(this);
        this.paused = true;
    }

    public void onSectionsUpdated() {
    }

    @Override
    public void bindSectionHeader(View view, int position, int flags) {
        // The pinned header is bound by the type of holder in its tag. A SectionHeader shows a
        // title with a count; a StorageHeader shows a location and storage info.
        if (view != null && (view.getTag() instanceof SectionHeader)) {
            SectionHeader holder = (SectionHeader) view.getTag();
            int section = getSectionForPosition(position);
            // currentSection caches the last bound section, so scrolling within one section skips
            // both rebinding and the pinned-header refresh. For example, moving from position 3 to
            // 4 inside section 0 does nothing.
            if (section != this.currentSection) {
                // The title is set only for an index inside sections, but configure below still
                // runs for an index such as -1.
                if (this.sections != null && section >= 0 && section < this.sections.size()) {
                    // The key and size are joined, so a key "Phone" with a section size of 12
                    // gives "Phone(12)".
                    holder.setTitle(getSectionTitle(section) + "(" + getSectionSize(section) + ")");
                }
                holder.configure(isSectionHeader(section), getSectionHeight(section), getSectionHolder(section));
                // Only an OverlayListView redraws its pinned header after the header content
                // changes.
                if (getListView() instanceof OverlayListView) {
                    ((OverlayListView) getListView()).updatePinnedHeader();
                }
                this.currentSection = section;
            }
        }else if (view != null && (view.getTag() instanceof StorageHeader)) {
            StorageHeader holder = (StorageHeader) view.getTag();
            int section = getSectionForPosition(position);
            if (section != this.currentSection) {
                if (this.sections != null && section >= 0 && section < this.sections.size()) {
                    holder.setLocationText(getSectionTitle(section));
                }
                // Storage details come from the app info that getInstalledAppInfo yields for this
                // section.
                holder.bindStorage(getInstalledAppInfo(section));
                if (getListView() instanceof OverlayListView) {
                    ((OverlayListView) getListView()).updatePinnedHeader();
                }
                this.currentSection = section;
            }
        }
    }

    @Override
    public SectionHeader<BaseItemList<InstalledAppInfo>> createHolder() {
        // The holder starts with an empty list and has its count display switched on.
        DataItem<BaseItemList<InstalledAppInfo>> holder = new DataItem<>(getActivity(), new BaseItemList<>());
        holder.setCountVisible(true);
        return holder;
    }

    @Override
    public int getSectionItemCount(int section) {
        // A null list, a negative section or an index past the end counts as empty. For example,
        // section 5 of a 3-section list reports 0 items.
        if (getSectionList() == null || section <= -1 || getSectionList().size() <= section) {
            return 0;
        }
        return getSectionList().get(section).getItemCount();
    }

    @Override
    public Object getItemAt(int position, int section, int relativePosition) {
        if (getSectionList() != null) {
            // The section index must be valid here; only a null list returns null.
            return getSectionList().get(section).getItemOrNull(relativePosition);
        }
        return null;
    }

    @Override
    protected ItemView getSectionHeaderView(int position, int section, ItemView holder) {
        DataItem<BaseItemList<InstalledAppInfo>> holderView;
        // A recycled holder is reused, otherwise a new DataItem is built for this section's list.
        // The title is set either way because a reused holder may have shown another section.
        if (holder instanceof SectionHeader) {
            holderView = (DataItem) holder;
        } else {
            holderView = new DataItem<>(this.activity, getSectionList().get(section));
        }
        holderView.setTitle(getSectionList().get(section).getKey() + "(" + getSectionSize(section) + ")");
        return holderView;
    }

    @Override
    public boolean canLoadMore() {
        return false;
    }

    @Override
    protected boolean isResultOk(int i) {
        // Every load result is treated as a success.
        return true;
    }

    @Override
    protected int loadSectionCount(List<BaseItemList<InstalledAppInfo>> sections, int newSections, int position) {
        // Sections are never loaded incrementally, so zero new sections are reported.
        return 0;
    }

    @Override
    protected CharSequence getSectionTitle(int position) {
        return getSectionList().get(position).getKey();
    }

    @Override
    public void onOpViewClick(AppItemViewHolder<?> data) {
        // The clicked holder's data is assumed to be an InstalledAppInfo; its package name selects
        // the app to uninstall (the row's button reads "uninstall").
        AppDownloadManager.getInstance(getActivity()).uninstallPackage(getActivity(), ((InstalledAppInfo) data.getData()).getPackageName());
    }

    @Override
    protected ItemView getInnerView(int section, int innerPosition, int offset, ItemView holderView) {
        ItemView convertView = null;
        // Data that is not an InstalledAppInfo yields a null view.
        Object data = getChildItem(section, innerPosition, offset);
        if (data instanceof InstalledAppInfo) {
            InstalledAppInfo appInfo = (InstalledAppInfo) data;
            InstalledItemHolder holder;
            if (holderView instanceof InstalledItemHolder) {
                holder = (InstalledItemHolder) holderView;
                // A recycled InstalledItemHolder takes the new app's data. Otherwise a new holder
                // is built with this adapter passed in.
                holder.setData(appInfo);
            } else {
                holder = new InstalledItemHolder(getActivity(), this, appInfo);
            }
            // The holder records the section index, not the row position.
            holder.setPosition(section);
            bindItemHolder(section, holder, appInfo);
            convertView = holder;
        }
        return convertView;
    }

    private void bindItemHolder(int position, InstalledItemHolder holder, InstalledAppInfo installedAppInfo) {
        holder.setTitle(installedAppInfo.getName());
        long totalSize = installedAppInfo.getSize();
        String versionName = installedAppInfo.getVersionName();
        // A missing version name shows as an empty right-hand label.
        String bottomText = versionName == null ? "" : versionName;
        // A size of -1 means it is not yet computed and shows the "calculating" string. Any other
        // value is formatted as a byte size, after the size label prefix.
        String sb = totalSize == -1 ? this.activity.getResString(R.string.calculating_size) : FormatUtils.formatSizeBytes(totalSize);
        holder.setBottomText(this.activity.getResString(R.string.local_pg_size_txt) + sb);
        holder.setRightInfo(bottomText);
        holder.setOpText(getActivity().getResString(R.string.uninstall));
        bindItemIcon(holder, installedAppInfo);
        // This adapter receives the holder's callbacks, including onOpViewClick when the uninstall
        // button is pressed.
        holder.setStateListener(this);
    }

    /**
     * An app without an ApplicationInfo gets the phone icon, the same as an app in internal
     * storage.
     */
    private void bindItemIcon(InstalledItemHolder holder, InstalledAppInfo installedAppInfo) {
        // 262144 is ApplicationInfo.FLAG_EXTERNAL_STORAGE: the app is installed on the SD card
        if (installedAppInfo.getApplicationInfo() == null || (installedAppInfo.getApplicationInfo().flags & 262144) == 0) {
            holder.setIconDrawable(getActivity().getResDrawable(R.drawable.ic_phone));
        } else {
            holder.setIconDrawable(getActivity().getResDrawable(R.drawable.ic_sdcard));
        }
    }

    @Override
    public void onInfoLoaded(InstalledAppInfo appInfo) {
    }

    @Override
    public void onInfosReady() {
        // Called once AppManager has every info loaded.
        this.activity.onPackageChanged((String) null);
    }

    /**
     * synchronized keeps concurrent calls from interleaving their changes to the shared
     * OpPathLabels state.
     */
    public synchronized void addToFavorites(AppInfo data) {
        // The id is appended only long enough to read the combined path, then removed again, and
        // that path is stored with the favorite.
        OpPathLabels.appendId(7667714L);
        String path = OpPathLabels.getPath();
        OpPathLabels.removeBackward(7667714L, true);
        AppManager.getInstance(getActivity()).addFavorite(getActivity(), FavoritesInfo.fromAppInfo(data), path);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    }
}
