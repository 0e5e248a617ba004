/*
 * Supplies the rows of a share-channel list. Each row is a ShareItemView with a square icon above
 * a one-line centred label. getView reuses a row through the view's tag and rebinds its data and
 * position. bindItem then sets the label and picks the icon from the channel type code and whether
 * the channel is enabled, or uses the default app icon when image loading is off in settings.
 * ShareItemView also acts as an image target: it keys loads by the item's icon path, takes ready
 * images from DrawableCache and ignores results for a key it no longer shows.
 */
package unnamed;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.AppShareInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.IconView;
import com.azyx.play.R;

import java.util.Vector;

public class ShareListAdapter extends BaseAdapter {

    /**
     * May be null, which getCount and getItem treat as an empty list.
     */
    private Vector<AppShareInfo> shareItems;
    private MarketBaseActivity activity;

    /**
     * Row view for one share channel, built entirely in code. Its root layout is what the list
     * shows, and the adapter stores this object in that root's tag for reuse.
     */
    class ShareItemView extends BaseCardItem<AppShareInfo> implements ItemView, ImageLoader3.ImageTarget {

        protected RelativeLayout rootLayout;
        private IconView iconView;
        private TextView labelView;
        protected ImageLoader3 imageLoader;
        protected Object imageKey;
 
        
        public ShareItemView(MarketBaseActivity activity, AppShareInfo data) {
            super(activity, data);
            imageLoader= ImageLoader3.getInstance(activity);
            buildLayout();
        }

        /**
         * Lays out the row: the icon is share_icon_side pixels square and centred at the top, and
         * the label is centred under it after a top margin. The whole row is full width and fixed
         * at dlg_share_list_item_height tall.
         */
        private void buildLayout() {
            rootLayout = new RelativeLayout(activity);

            iconView = new IconView(activity);
            iconView.setId(R.id.share_icon);
            iconView.setDefaultResource(R.drawable.ic_app_default);

            labelView = new TextView(activity);
            int labelFontSize = activity.getDimensionPx(R.dimen.dlg_share_list_item_text_size);
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelFontSize);
            labelView.setTypeface(Typeface.DEFAULT);

            labelView.setEllipsize(TextUtils.TruncateAt.END);
            labelView.setTextColor(activity.getColorById(R.color.dlg_share_list_item_text_color));
            // Fixed to one line with an end ellipsis, so long channel names never make the row
            // taller.
            labelView.setLines(1);
            labelView.setGravity(Gravity.CENTER);
            labelView.setId(R.id.share_text);

            int iconSideDp = activity.getDimensionPx(R.dimen.share_icon_side);
            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iconSideDp, iconSideDp);
            iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rootLayout.addView(iconView, iconParams);

            RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            labelParams.addRule(RelativeLayout.BELOW, iconView.getId());
            labelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            labelParams.topMargin = activity.getDimensionPx(R.dimen.dlg_share_list_item_text_margin_top);
            rootLayout.addView(labelView, labelParams);
            int itemHeightDp = activity.getDimensionPx(R.dimen.dlg_share_list_item_height);
            // AbsListView params are used because the root is handed to the list as a row.
            rootLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeightDp));
        }

        @Override
		public View getRootView() {
            return rootLayout;
        }

        public void setIcon(Drawable icon) {
            setIconVisible(true);
            iconView.setIconDrawable(icon,false);
        }

        /**
         * Sets the given picture as the icon's background and puts the bg_share_shade drawable as
         * the icon over it, so the shade lies on top of the picture.
         */
        public void setSelectedIcon(Drawable icon) {
            setIconVisible(true);
            iconView.setBackgroundDrawable(icon);
            iconView.setIconDrawable(activity.getDrawableById(R.drawable.bg_share_shade),false);
        }

        public void setIconWithFlag(Drawable icon, boolean withFlag) {
            setIconVisible(true);
            iconView.setIconDrawable(icon, withFlag);
        }

        /**
         * INVISIBLE rather than GONE keeps the icon's space, so the label stays in place below it.
         */
        public void setIconVisible(boolean visible) {
            if(visible){
                iconView.setVisibility(View.VISIBLE);
            }else{
                iconView.setVisibility(View.INVISIBLE);
            }
        }

        public void setLabel(CharSequence label) {
            labelView.setText(label);
        }

        @Override
		public Drawable getDefaultDrawable(Object key) {
			return (!isImageEnabled()) ? null : DrawableCache.getDrawable(key);
		}
		
		@Override
		public Drawable getErrorDrawable(Object key) {
			Drawable drawable =ImageLoader3.loadDrawableWithSize(this.getActivity(), String.valueOf(key.hashCode()),true,ImageLoader3.ImageSize.ICON_SHARE_IMAGELOAD);
			if(drawable==null){
				String localPath = (String)key;
				drawable =ImageLoader3.fetchDrawableCached(getActivity(),( String.valueOf( key.hashCode())), localPath, true, ImageLoader3.ImageSize.ICON_SHARE_IMAGELOAD);
			}
			return drawable;
	}
		@Override
		public boolean needsLoad(Object key) {
			return key.equals(getImageKey()) ? isImageLoadable() : false;
		}

		@Override
		public void setDrawable(Object key, Drawable drawable) {
			if (key.equals(getImageKey())) {                
				DrawableCache.putDrawable(key, drawable);
        		DrawableCache.retainDrawable(drawable);
				setIconWithFlag(drawable, false);
			}
		}
		@Override
		public void bindView() {
			imageLoader.requestImage(imageKey, this);
			imageKey=getImageKey();
			imageLoader.displayImage(imageKey, this);
		}
		@Override
		public void unbindView() {
			imageLoader.requestImage(imageKey, this);
		}
        protected Object getImageKey() {
			return getData().getIconPath();
		}
		public boolean isImageLoadable() {
            return isImageEnabled();
        }
        /**
         * Always true, so getDefaultDrawable and isImageLoadable never turn images off here;
         * bindItem checks the settings switch itself.
         */
        public boolean isImageEnabled() {

            return true;
        }

        // api is the share channel type of the item
        public void setNoneIcon(int api) {
            // The known codes 1, 2, 3, 4 and 6 each pick that channel's _none picture; any other
            // code, including 0, falls back to the default app icon. Every case goes through
            // setSelectedIcon, so the shade lies on top.
            switch (api) {
                case 6:
                    setSelectedIcon(getActivity().getDrawableById(R.drawable.share_qq_none));
                    break;
                case 2:
                    setSelectedIcon(getActivity().getDrawableById(R.drawable.share_qzone_none));
                    break;
                case 1:
                    setSelectedIcon(getActivity().getDrawableById(R.drawable.share_weibo_none));
                    break;
                case 3:
                    setSelectedIcon(getActivity().getDrawableById(R.drawable.share_weixin_friend_none));
                    break;
                case 4:
                    setSelectedIcon(getActivity().getDrawableById(R.drawable.share_weixin_circle_none));
                    break;
                default:
                    setSelectedIcon(getActivity().getDrawableById(R.drawable.ic_app_default));
            }
        }
    }

    public ShareListAdapter(MarketBaseActivity activity, Vector<AppShareInfo> items) {
        super();
        this.activity = activity;
        this.shareItems = items;
    }

    @Override
    public int getCount() {
        return (shareItems == null) ? 0 : shareItems.size();
    }

    @Override
    public Object getItem(int position) {
        return (shareItems != null && position < shareItems.size()) ? shareItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an item's id changes if the vector is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShareItemView itemView;
        AppShareInfo data = shareItems.get(position);

        // A new row is built when there is no view to reuse or its tag is not a ShareItemView. The
        // tag set on the new root lets a later call recover the row object from the recycled view.
        if (convertView == null || !(convertView.getTag() instanceof ShareItemView)) {
            itemView = new ShareItemView(activity, data);
            itemView.setPosition(position);
            itemView.getRootView().setTag(itemView);
        } else {
            itemView = (ShareItemView) convertView.getTag();
            itemView.setPosition(position);
            itemView.setData(data);
        }

        bindItem(itemView, data);

        return itemView.getRootView();
    }

    /**
     * With image loading off in settings, every row gets the default app icon. Otherwise an
     * enabled channel gets its picture by type code, 0 included, and a disabled one goes to
     * setNoneIcon. An enabled type with no case here leaves the icon unchanged.
     */
    private void bindItem(ShareItemView itemView, AppShareInfo item) {
        itemView.setLabel(item.getName());
        if(!SettingsManager.getInstance(activity).isLoadImageEnabled()){
            itemView.setIcon(activity.createDrawable(R.drawable.ic_app_default));
        }else{
        if (item.isEnabled()) {
            // share channel type
            switch (item.getType()) {
                case 1:
                    itemView.setSelectedIcon(activity.getDrawableById(R.drawable.share_weibo));
                    break;
                case 6:
                    itemView.setSelectedIcon(activity.getDrawableById(R.drawable.share_qq));
                    break;
                case 2:
                    itemView.setSelectedIcon(activity.getDrawableById(R.drawable.share_qzone));
                    break;
                case 3:
                    itemView.setSelectedIcon(activity.getDrawableById(R.drawable.share_weixin_friend));
                    break;
                case 4:
                    itemView.setSelectedIcon(activity.getDrawableById(R.drawable.share_weixin_circle));
                    break;
                case 0:
                    itemView.setSelectedIcon(activity.getDrawableById(R.drawable.share_sms));
                    break;
                default:
                    break;
            }
        } else {
            itemView.setNoneIcon(item.getType());
        }
        }
    }

}
