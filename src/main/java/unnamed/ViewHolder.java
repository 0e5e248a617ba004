/*
 * A generic list-row holder for an adapter's getView. get inflates a new row and holder when no
 * recycled view is passed, otherwise it returns the holder stored in that view's tag. findView
 * caches child lookups by id, and the chainable setters fill text, image resources and remote
 * images through it.
 */
package unnamed;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
    private final SparseArray<View> views;
    private View convertView;
    private int position;

    public ViewHolder(Context context , ViewGroup parent , int layoutId , int position){
        this.position = position;
        this.views = new SparseArray<View>();
        convertView = LayoutInflater.from(context).inflate(layoutId, parent , false);
        // The tag links the view back to this holder, which get reads when the view comes back
        // recycled.
        this.convertView.setTag(this);
    }
    /** A holder of a row whose view is built in code rather than inflated. */
    protected ViewHolder(View convertView) {
        this.views = new SparseArray<View>();
        this.convertView = convertView;
        this.convertView.setTag(this);
    }

    public static ViewHolder get(Context context ,  View convertView ,ViewGroup parent , int layoutId , int position){
        if(convertView == null){
            return new ViewHolder(context, parent, layoutId, position);
        } else {
            // A recycled convertView must carry a ViewHolder tag, or this cast throws
            // ClassCastException; layoutId and position are not used on this path.
            return (ViewHolder) convertView.getTag();
        }
    }
    public View getConvertView(){
        return this.convertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int viewId) {
        // The first lookup of an id searches the row and caches the result, so later calls skip
        // findViewById; an id that is not found caches null and is searched again on each call.
        View  v = views.get(viewId);
        if (v == null) {
            v = convertView.findViewById(viewId);
            views.put(viewId, v);
        }
        // Unchecked cast: the caller's target type must match the real view, or a
        // ClassCastException is thrown where the result is assigned.
        return (T)v;
    }

    public ViewHolder setText(int viewId, String text) {
        TextView tv = findView(viewId);
        tv.setText(text);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int resId) {
        ImageView view = findView(viewId);
        view.setImageResource(resId);
        return this;
    }

    public ViewHolder displayImage(int viewId, String path, int defImage, int quality) {
        ImageView iv = findView(viewId);
        // Hands path, the view, defImage and quality to the ImageLoader2 instance obtained with 3
        // and LIFO order.
        ImageLoader2.getInstance(3, ImageLoader2.QueueOrder.LIFO).loadImage(path, iv, defImage, quality);
        return this;
    }
}
