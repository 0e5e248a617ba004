/*
 * Supplies screenshot views for an AdapterView from four parallel arrays indexed by position. urls
 * sets the item count, while thumbUrls, titles and descriptions feed each ScreenshotView. getView
 * either resets a recycled ScreenshotView found in convertView's tag or builds a new one and tags
 * its root view with it. It then starts loading and records the holder in holderCache under its
 * key.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.priravan.market.ui.MarketBaseActivity;

import java.util.HashMap;
import java.util.Map;

public class ScreenshotAdapter extends BaseAdapter {
    private MarketBaseActivity activity;
    /**
     * Keyed by each holder's getKey(). The first holder stored for a key is kept.
     */
    private Map<String, ScreenshotView> holderCache;
    private String[] titles;
    private String[] descriptions;
    private String[] urls;
    private String[] thumbUrls;

    public ScreenshotAdapter(MarketBaseActivity activity, String[] titles, String[] descriptions, String[] urls, String[] thumbUrls) {
        this.activity = activity;
        this.titles = titles;
        this.descriptions = descriptions;
        this.urls = urls;
        this.thumbUrls = thumbUrls;
        this.holderCache = new HashMap<>();
    }

    @Override
    public int getCount() {
        // A null urls array gives an empty list.
        if (this.urls != null) {
            return this.urls.length;
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // A position past the end yields null, and getView then returns convertView unchanged.
        if (this.urls == null || position >= this.urls.length) {
            return null;
        }
        return this.urls[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ScreenshotView holder;
        View result = convertView;
        String url = (String) getItem(position);
        String uri = null;
        // thumbUrls may be missing or shorter than urls
        try {
            uri = thumbUrls[position];
        } catch (Exception e) {
            // If the lookup fails, uri stays null and is passed to the holder as null.
            Logger.e("[getview] postion in ScreenshotsWIFI error!!");
        }
        if (url != null) {
            // A convertView without a ScreenshotView tag cannot be reused, so a new holder is
            // created.
            if (convertView == null || !(convertView.getTag() instanceof ScreenshotView)) {
                holder = new ScreenshotView(this.activity, url, uri, this.titles[position], this.descriptions[position]);
                holder.setPosition(position);
                holder.getRootView().setTag(holder);
            } else {
                holder = (ScreenshotView) convertView.getTag();
                holder.setPosition(position);
                // On reuse, titles go to the fallback URL and descriptions to the cached URL, in
                // the same order the constructor takes them.
                holder.setFallbackUrl(this.titles[position]);
                holder.setCachedUrl(this.descriptions[position]);
                holder.setImageUrl(uri);
                holder.setUrl(url);
            }
            // Loading starts for both new and reused holders.
            holder.startLoading();
            if (!this.holderCache.containsKey(holder.getKey())) {
                this.holderCache.put(holder.getKey(), holder);
            }
            result = holder.getRootView();
        }
        return result;
    }
}
