/*
 * Backs a SelectableListView of text links. The constructor copies the initial links, registers
 * this adapter for item clicks and selection changes on the list, and subscribes to AppManager
 * text-link updates until unregisterAppListener is called. Each update is filtered by filterFlags
 * and applied through the activity's runOnUi, which also shows or hides the list's text_link_lay
 * container. A click records the ad click and launches the link's action URL.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.priravan.market.control.AppManager;
import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

public class ItemGridAdapter extends BaseAdapter implements SelectableListView.ItemClickListener,
        SelectableListView.SelectChangeListener, AppManager.TextLinkListener {

    private List<TextLinkInfo> items = new ArrayList<TextLinkInfo>(5);
    private MarketBaseActivity activity;
    private int filterFlags;
    private SelectableListView listView;

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }
    public ItemGridAdapter(SelectableListView listView,MarketBaseActivity activity, int flags, List<TextLinkInfo> textlinks) {
        this.activity = activity;
        this.filterFlags = flags;
        this.listView = listView;

        items.addAll(textlinks);
        listView.setOnItemClickListener(this);
        listView.setOnSelectChangeListener(this);
        AppManager.getInstance((Context) activity).addTextLinkListener(this);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * An index past the end gives null rather than throwing, so getView can bind a row that has no
     * info.
     */
    public TextLinkInfo getItemAt(int index){
        if(index >= items.size()){
            return null;
        }
        return items.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    public void updateItems(List<TextLinkInfo> newItems){
        // Null input leaves the current items and visibility untouched.
        if(newItems == null){
            return;
        }
        items.clear();
        items.addAll(newItems);
        // An empty list hides both the list and its text_link_lay parent; any other list shows
        // them.
        if(items.size() == 0){
            setLinkLayVisibility(View.GONE);
        }else{
            setLinkLayVisibility(View.VISIBLE);
        }
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {

        TextLinkInfo info = getItemAt(index);
        TextLinkItem textLinkItem;
        // A new TextLinkItem stores itself as its root view's tag, which is how recycled rows and
        // onSelectChanged find it again.
        if (convertView == null) {
            textLinkItem = new TextLinkItem(activity,info);
            textLinkItem.getRootView().setTag(textLinkItem);
        }else{
            textLinkItem = (TextLinkItem)convertView.getTag();
            textLinkItem.setData(info); 
        }
        if (info != null) {
            textLinkItem.setLinkText(info.getText());
            // Binding clears the highlight, so only onSelectChanged turns it on.
            textLinkItem.setHighlighted(index, false);
        }
        return textLinkItem.getRootView();
    }
    
    private void setLinkLayVisibility(int visibility) {  
        if(listView.getParent() instanceof ViewGroup){
            ViewGroup viewGroup = (ViewGroup)listView.getParent();
            if(viewGroup.getId() == R.id.text_link_lay){
                viewGroup.setVisibility(visibility);
                listView.setVisibility(visibility);
            }
        }
    }

    @Override
    public void onItemClick(int index, View view) {
        // getSourceId returns 0 here; it is public and can be overridden to label the click path
        // differently.
        OpPathLabels.appendId(getSourceId());
        TextLinkInfo info = getItemAt(index);
        //广告监测
        AdAnalyticsManager.getInstance().recordClicked(info);
        info.updateActionUrl(info.getActionUrl());
        LaunchManager.getInstance().launch(info.getActionUrl(), activity, 3, ""+info.getId());
    }

    public int getSourceId(){
        return 0;
    }
    @Override
    public void onTextLinks(final List<TextLinkInfo> textlinks) {
        final List<TextLinkInfo> filtered = new ArrayList<TextLinkInfo>(textlinks.size());
        for (TextLinkInfo item : textlinks) {
          // An item passes only if it has every bit of filterFlags. With flags 6, an item with 7
          // passes and one with 4 does not; flags 0 let every item pass.
          if((item.getFlags() & filterFlags) == filterFlags) {
            filtered.add(item);
          }
        }
        // The list is filtered on the calling thread, while the item swap and the notify run
        // inside runOnUi.
        activity.runOnUi(new Runnable() {
            @Override
            public void run() {
                updateItems(filtered);
                listView.notifyItemsChanged();
            }  
        });
    }

    public void unregisterAppListener() {  
        AppManager.getInstance((Context) activity).removeTextLinkListener(this);  
    }  
      
    @Override  
    public void onSelectChanged(int position, View view) {  
        if (view != null && view.getTag() instanceof TextLinkItem) {  
            ((TextLinkItem)view.getTag()).setHighlighted(position, true);  
        }  
    }
  
}
