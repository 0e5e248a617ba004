/*
 * Shows local APK files in a sectioned list, one section per BaseItemList, whose header text joins
 * the section key with the item count and summed file size. getInnerView reuses or builds a
 * LocalApkItem for each entry, and bindChildView fills its title, version, size, delta text, check
 * icon and option state, then registers this adapter as the item's state, option and select
 * listener. Row clicks toggle an item, the select control flips the entry's checked flag, and
 * option actions either confirm and delete the file on a TaskRunner worker or start an install.
 * Both actions write a value under the LOCAL_APK key in MemoryCache. The adapter remembers the
 * package, version name and path of the last expanded item until that same item collapses.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.BaseAppInfo;
import com.priravan.market.model.LocalApkInfo;
import com.priravan.market.ui.LocalPackageActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

public class LocalApkAdapter
        extends SectionListAdapter<LocalApkInfo, BaseItemList<LocalApkInfo>, Void>
        implements ExpandableItemView.ItemStateListener, LocalApkItem.OptionListener{

    /**
     * Used to reach LocalPackageActivity's sort mode and selection refresh, and to show the delete
     * confirmation dialog.
     */
    private MarketBaseActivity activity;
    /**
     * Package, version name and file path of the most recently expanded item; onCollapsed clears
     * all three only when the collapsing item matches every one of them.
     */
    private String lastPackageName;
    private String lastVersionName;
    private String lastFilePath;
    /**
     * Set by unregisterListeners; registerListeners notifies the activity only if an unregister
     * happened since the last register, then resets the flag.
     */
    private boolean registered=false;

    public LocalApkAdapter(MarketBaseActivity activity,
                           List<BaseItemList<LocalApkInfo>> list,
                           ListView listView) {
        super(activity, list, listView);
        this.activity=activity;
        setHeaderEnabled(false);
    }

    @Override
    public void registerListeners(){
        if (registered) {
            getMarketActivity().notifyAdapter(this);
            registered=false;
        }
    }

    @Override
    public void unregisterListeners(){
        registered=true;
    }

    @Override
    public SectionHeader<BaseItemList<LocalApkInfo>> createHolder(){
        // The holder wraps an empty list and is not selectable; getSectionHeaderView sets the
        // titles on the DataItem headers it returns.
        DataItem<BaseItemList<LocalApkInfo>> dataItem
            =new DataItem<BaseItemList<LocalApkInfo>>
            (getMarketActivity(), new BaseItemList<LocalApkInfo>());
        dataItem.setSelectable(false);
        return dataItem;
    }

    @Override
    public boolean canLoadMore(){
        return false;
    }

    @Override
    protected boolean isResultOk(int index){
        return true;
    }
    @Override
    protected int loadSectionCount(List<BaseItemList<LocalApkInfo>> the_list,
                                   int offset, int limit) {
        return 0;
    }

    /*一个分组Item的个数*/
    @Override
    public int getSectionItemCount(int tag){
        // Returns 0 instead of throwing for a null section list, a negative tag or a tag past the
        // end; for example, tag 2 on a list of two sections gives 0.
        return getSectionList() != null && tag > -1 && getSectionList().size() > tag
                ? getSectionList().get(tag).size()
                : 0;
    }

    @Override
    protected CharSequence getSectionTitle(int tag){
        // The title is the section key followed by the formatted count and size text, so tag must
        // index an existing section.
        return getSectionList().get(tag).getKey() + getMarketActivity()
            .formatString(R.string.section_count_text,
               new Object[]{getSectionSize(tag),
               FormatUtils.formatSizeBytes(getSectionBytes(tag))});
    }

    /*分组标题视图*/
    @Override
    protected ItemView getSectionHeaderView(int category, int index, ItemView itemView){
        DataItem<BaseItemList<LocalApkInfo>> header;
        // A recycled DataItem is reused, otherwise a new header is built for the section at index;
        // the title is set on both paths so a recycled header never keeps another section's text.
        if(itemView instanceof DataItem){
            header=(DataItem<BaseItemList<LocalApkInfo>>)itemView;
        }else{
            header=new DataItem<BaseItemList<LocalApkInfo>>
                    (activity, getSectionList().get(index));
        }
        header.setTitle(getSectionList().get(index).getKey() + getMarketActivity()
            .formatString(R.string.section_count_text,
               new Object[]{getSectionSize(index),
               FormatUtils.formatSizeBytes(getSectionBytes(index))}));
        return header;
    }

    /*一个分组的大小*/
    private long getSectionBytes(int section){
        long bytes=0;
        // A null section list or an out-of-range section yields 0 bytes.
        if(getSectionList()!=null &&
            section > -1 && getSectionList().size() > section){
            // Sums over a copy of the section's items, so a change to that list during the loop
            // does not disturb the iteration; files of 1,000 and 2,500 bytes give 3,500.
            List<LocalApkInfo> infos=new ArrayList<>
                    (getSectionList().get(section).getItems());
            for(LocalApkInfo info:infos){
                bytes+=info.getFileSize();
            }
        }
        return bytes;
    }

    /**
     * 根据位置获取分组项
     */
    @Override
    public Object getItemAt(int section, int index, int count){
        // The list is chosen by index and the entry inside it by count; the section argument plays
        // no part.
        return getSectionList()!=null
                ?getSectionList().get(index).getItemAt(count)
                :null;
    }

    /*获取AppItem视图*/
    @Override
    protected ItemView getInnerView(int category, int index,
                                    int count, ItemView itemView){
        long start_time=System.currentTimeMillis();
        ItemView view=null;
        // Only LocalApkInfo entries get a view; any other child yields null.
        Object data=getChildItem(category, index, count);
        if(data instanceof LocalApkInfo){
            LocalApkInfo info=(LocalApkInfo)data;
            LocalApkItem homeBaseItem=null;
            // A recycled LocalApkItem is rebound to the new entry; otherwise a new item is created
            // with this adapter as its owner and select listener.
            if(itemView instanceof LocalApkItem){
                homeBaseItem=(LocalApkItem)itemView;
                homeBaseItem.bindData(info);
            }else{
                homeBaseItem
                        =new LocalApkItem(getMarketActivity(), this, info);
                homeBaseItem.setOnSelectListener(this);
            }
            // The section index and the full binding are applied on both paths, so a recycled view
            // shows the current entry.
            homeBaseItem.setSectionIndex(category);
            bindChildView(category, homeBaseItem, info);
            view=homeBaseItem;
        }
        return view;
    }


    private void bindChildView(int position, LocalApkItem item, LocalApkInfo itemData){

        // Expansion is restored from the state stored on the entry through the silent expand and
        // collapse calls, so a recycled view matches its data.
        if(itemData.getExpandState()==BaseAppInfo.ExpandState.COLLAPSED){
            item.collapseBodySilently(false);
        }else{
            item.expandBodySilently(false);
        }

        String appName = itemData.getAppName();
        // Trims the name when present; a null name is passed through unchanged.
        appName = (appName != null) ? appName.trim() : appName;
        item.setTitle(appName);

        boolean isCheck=itemData.isChecked();
        // The check icon id follows the entry's checked flag, 12 when checked and 11 otherwise,
        // the same pair onSelectClicked uses.
        item.setCheckIcon(isCheck?12:11);

        // Version text is the localized version label plus the version name, or the unknown string
        // when the name is null or empty.
        String appVersion  =new StringBuilder()
                .append(getMarketActivity()
                        .loadString(R.string.version))
                .append(
                        TextUtils.isEmpty(itemData.getVersionName())
                                ?getMarketActivity().getString(R.string.unknown)
                                :itemData.getVersionName()).toString();
        long bytes      =itemData.getFileSize();
        // A file size of -1 shows the calculating-size text instead of a formatted size.
        item.setSizeText(bytes == -1
                ?getMarketActivity().loadString(R.string.calculating_size)
                :FormatUtils.formatSizeBytes(bytes));

        item.setVersionText(appVersion);

        // True when AppManager reports this package at this version code or newer; together with
        // needUpdate it decides option 1 at the end of the binding.
        boolean hasVersionDownload =AppManager.getInstance((Context) activity)
                .isVersionMatchOrNewer(itemData.getPackageName(),
                        itemData.getVersionCode(), true);
        boolean needUpdate         =itemData.isUpdatable();

        if(activity instanceof LocalPackageActivity){
            // In LocalPackageActivity, sort mode 3 makes the delta text invisible; every other
            // mode shows it, colored across its whole length.
            if(((LocalPackageActivity)activity).getSortMode()==3){
                item.setDeltaVisibility(View.INVISIBLE);
            }else{
                item.setDeltaVisibility(View.VISIBLE);
                String pushTimeText=itemData.getDeltaText();
                item.setDeltaText(StringUtils2.colorSpan(pushTimeText,
                        getMarketActivity()
                                .loadColor(R.color.item_delta_text),
                        0, pushTimeText.length()));
            }

        }


        item.refreshState();

        item.setItemStateListener(this);
        item.setOptionListener(this);
        item.setOnSelectListener(this);
        // Option 1 is enabled only when the entry is not updatable and no matching or newer
        // version is known: needUpdate false with hasVersionDownload false enables it, and any
        // other combination disables it.
        item.setOptionEnabled(1, needUpdate?false:!hasVersionDownload);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id){

        // The row's tag holds the LocalApkItem; a null view or a tag of any other type makes the
        // click do nothing.
        if(view!=null){
            Object holder=view.getTag();
            if(holder instanceof LocalApkItem){
                LocalApkItem apkItem=(LocalApkItem)holder;
                apkItem.toggle(true);
            }
        }

    }

    @Override
    public void onSelectClicked(SelectableItem<?> item){
        if(item instanceof LocalApkItem){
            LocalApkItem apkItem=(LocalApkItem)item;
            // Flips the checked flag on the data first, then updates the icon, then lets
            // LocalPackageActivity refresh its selection state.
            boolean checked=!apkItem.getData().isChecked();
            apkItem.getData().setChecked(checked);
            apkItem.updateCheckIcon(checked?12:11);
            if(activity instanceof LocalPackageActivity){
                ((LocalPackageActivity)activity).updateSelection();
            }
        }
    }

    @Override
    public void onItemAction(int action, LocalApkItem item){
        Object object=item.getData();
        switch(action){
            // Action 0 asks for confirmation, naming the app in the message; the deletion itself
            // runs only when the dialog invokes ApkDeleteListener.
            case 0://delete
                if(object instanceof LocalApkInfo){
                    final LocalApkInfo apkInfo=(LocalApkInfo)object;
                    String msg=activity
                        .formatString(R.string.local_uninstall, new Object[]{apkInfo.getAppName()});
                    ApkDeleteListener deleteListener
                           =new ApkDeleteListener(apkInfo, activity);
                    activity.showConfirmDialog(6, null,msg,
                            activity.loadString(R.string.ok),
                            deleteListener,
                            null,
                            null
                            );
                }
                break;
            // Action 1 hands the entry to ApkFiles for install and writes 1 under LOCAL_APK in
            // MemoryCache; other action codes are ignored.
            case 1://install
                if(object instanceof LocalApkInfo){
                    LocalApkInfo apkInfo=(LocalApkInfo)object;
                    ApkFiles.getInstance(activity)
                    .install(apkInfo);
                    MemoryCache.getInstance(getMarketActivity())
                            .putInt("LOCAL_APK", 1);
                }
                break;
            default:
                break;
        }

    }
    /**
     * Confirmation callback for one APK: holds the entry and the activity so onClick can delete
     * that entry's file path.
     */
    class ApkDeleteListener
            implements DialogInterface.OnClickListener{

        public LocalApkInfo info;
        private MarketBaseActivity activity;
        public ApkDeleteListener(LocalApkInfo info, MarketBaseActivity activity){
            this.info=info;
            this.activity=activity;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i){
            // The waiting dialog cannot be cancelled, and the file delete runs on a TaskRunner
            // worker thread.
            final LoadingDialog dialog=new LoadingDialog(activity);
            dialog.setCancelable(false);
            dialog.setDialogTitleResource(R.string.waiting);
            dialog.show();
            TaskRunner.execute(new Runnable() {
                @Override
                public void run(){
                   // The delete result decides the outcome once the waiting dialog is dismissed:
                   // failure shows the formatted delete-failure toast, and success writes 2 under
                   // LOCAL_APK.
                   boolean result
                        =ApkFiles.getInstance(activity)
                            .delete(info.getFilePath());
                    if(dialog!=null){
                        dialog.dismiss();
                    }
                    if(!result){
                        activity
                          .showToast(activity.formatString(R.string.local_deleteapk_fail,
                                  new Object[]{1}),
                                  0);
                    }else{
                        MemoryCache.getInstance(activity)
                                .putInt("LOCAL_APK", 2);
                    }
                }
            });

        }
    }

    @Override
    public void onExpanded(ExpandableItemView<?> item) {
        if(item instanceof LocalApkItem){
            LocalApkItem itemView
                    =(LocalApkItem)item;
            // Scrolls using the package key of the previously expanded item, read before the
            // fields below are overwritten with this item's package, version and path.
            item.scrollIntoViewForKey((Object) lastPackageName);
            lastPackageName=itemView.getData().getPackageName();
            lastVersionName=itemView.getData().getVersionName();
            lastFilePath=itemView.getData().getFilePath();
        }
    }

    @Override
    public void onCollapsed(ExpandableItemView<?> collapsedView){
        if(collapsedView instanceof LocalApkItem){
            final LocalApkItem latestItemView=(LocalApkItem)collapsedView;
            // Only the same entry as the last expanded one, matched on package, version name and
            // file path, clears the remembered values; collapsing any other item leaves them set.
            if (lastPackageName != null &&
                    latestItemView.getData().getPackageName().equals(lastPackageName)
                    && lastVersionName != null
                    && lastVersionName.equals(latestItemView.getData().getVersionName())
                    && lastFilePath != null
                    && latestItemView.getData().getFilePath().equals(lastFilePath)) {
                lastPackageName = null;
                lastVersionName = null;
                lastFilePath = null;
            }
        }
    }



}
