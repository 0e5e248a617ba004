/*
 * Shows a banner row whose header is a title line over three picture slots, each fed from one
 * PageInfo of the entry. For each slot it keeps the footer text, the header text and the image URL
 * as image-loader keys, plus two flags. bindView cancels a slot's old loads, stores the new keys
 * and requests them; the loader then calls needsLoad, getDefaultDrawable and setDrawable with a
 * key, and indexOfValue maps that key back to its slot. getDefaultDrawable marks a slot whose
 * image was already cached, and setDrawable uses that mark to choose how to bind the icon.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

public class BannerThreePicView extends BannerItemView{
	/**
	 * One IconView and one GifImageView per slot, in slot order 0 to 2.
	 */
	private List<IconView> iconViews;
	private List<GifImageView> imageViews;
	/**
	 * Slot index to footer text, header text and image URL; these strings are the keys passed to
	 * the image loader.
	 */
	private SparseArray<String> names;
	private SparseArray<String> urls;
	private SparseArray<String> subtitles;
	/**
	 * Per slot, loadedFlags is set when getDefaultDrawable found a cached drawable for a text key,
	 * and fallbackFlags records whether a movie was already cached for the slot's URL at bind
	 * time.
	 */
	private SparseBooleanArray loadedFlags;
    private SparseBooleanArray fallbackFlags;

	public BannerThreePicView(MarketBaseActivity activity, AbsListView listView, BannerEntry item, boolean login, boolean wifi, ListAdapterBase adapter) {
		super(activity, listView, item, login, wifi, adapter);
	}
	
	@Override
	protected LinearLayout createHeaderLayout() {
		// The slot lists and maps are created here, so they stay null until the header is built,
		// and every other method relies on them.
		iconViews = new ArrayList<IconView>();
		imageViews = new ArrayList<GifImageView>();
		names = new SparseArray<String>();
		urls = new SparseArray<String>();
		subtitles = new SparseArray<String>();
		loadedFlags = new SparseBooleanArray();
        fallbackFlags = new SparseBooleanArray();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = getActivity().getDimensionInt(R.dimen.banner_single_padding);
        layout.setPadding(padding, 0, padding, 0);

        RelativeLayout l1 = new RelativeLayout(getActivity());
        int height = getActivity().getDimensionInt(R.dimen.banner_single_title_height);
        LinearLayout.LayoutParams l1Param1 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, height);
        layout.addView(l1, l1Param1);

        titleView = new TextView(getActivity());
        titleView.setId(R.id.banner_single_title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionInt(R.dimen.general_rule_f_6));
        titleView.setTextColor(getActivity().getResColor(R.color.general_rule_c_5));
        titleView.setSingleLine();
        titleView.setGravity(Gravity.BOTTOM);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        l1.addView(titleView, titleParams);

        RelativeLayout layout2 = new RelativeLayout(getActivity());
        // The picture row spans the screen minus padding on both sides; for example, 1080 - (24 <<
        // 1) = 1032 px.
        int picsWidth = getActivity().getScreenWidth() - (padding<<1);
        int picsHeight = getActivity().getDimensionInt(R.dimen.banner_single_three_pic_hight);
        LinearLayout.LayoutParams layout2Param = new LinearLayout.LayoutParams
                (picsWidth, picsHeight);
        layout.addView(layout2, layout2Param);
        
        // Three fixed-width slots share that row, with slot 0 at the left edge, slot 1 centred and
        // slot 2 at the right edge, each stacking an icon, a GIF view and an ad mark.
        for (int i = 0; i < 3; i++) {
            RelativeLayout l2 = new RelativeLayout(getActivity());
            
            IconView iconView = new IconView(getActivity());
            iconView.setRoundCorner(16, false);
            iconView.setDefaultResource(R.drawable.ic_app_default);
            iconView.setBackgroundResource(R.drawable.bg_subject_thumbnail);
            iconViews.add(iconView);
            RelativeLayout.LayoutParams l2Param1 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            l2.addView(iconView, l2Param1);
            
            GifImageView imageView = new GifImageView(getActivity());
            imageViews.add(imageView);
            RelativeLayout.LayoutParams l2Param2 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            l2.addView(imageView, l2Param2);
            View adsView = new View(getActivity());
            adsView.setBackgroundResource(R.drawable.ads_background);
            l2.addView(adsView);
            RelativeLayout.LayoutParams l2Param0 = new RelativeLayout.LayoutParams(getActivity().getDimensionInt(R.dimen.banner_single_three_pic_width), picsHeight);
            switch (i) {
            case 0:
                l2Param0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case 1:
                l2Param0.addRule(RelativeLayout.CENTER_IN_PARENT);
                break;
            case 2:
                l2Param0.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            }
            layout2.addView(l2, l2Param0);
        }

        return layout;
	}

    @Override
    public void refreshGif() {
        super.refreshGif();
        // Each slot's GIF view is passed to pauseGif after the base refresh.
        for (GifImageView v : imageViews) 
            pauseGif(getAdapter(), v);
    }
	
	
	@Override
	public void bindView() {
		super.bindView();
		// Page info i fills slot i; slots past the end of the list keep their earlier content.
		List<PageInfo> subjectInfos = ((BannerEntry)getData()).getPageInfos();
		
        if (subjectInfos != null && subjectInfos.size() != 0) {
        	for (int i = 0; i < subjectInfos.size(); i++) {
                PageInfo info = subjectInfos.get(i);
                // cancel loads still pending for the previous content of this slot
                if(i<names.size())
                	ImageLoader3.getInstance(getActivity()).cancel(names.get(i), this);
                if(i<subtitles.size())
                	ImageLoader3.getInstance(getActivity()).cancel(subtitles.get(i), this);
                if(i<urls.size())
                	ImageLoader3.getInstance(getActivity()).cancel(urls.get(i), this);
                
                // The footer and header texts serve as the fallback keys next to the image URL.
                String name = info.getFooter();
                String subtitle = info.getHeader();
                String url = info.getImageUrl();
                if(ImageUtils.hasText(url)){
                	// A pending load for the new URL is cancelled as well, so the request below
                	// starts afresh.
                	ImageLoader3.getInstance(getActivity()).cancel(url, this);
                }
               
                // The slot is reset without a drawable before any load result arrives.
                bindIcon(iconViews.get(i), imageViews.get(i), null, false, url, getAdapter(), isFeatureEnabled());
                loadedFlags.put(i, false);
                names.put(i, name);
                subtitles.put(i, subtitle);
                urls.put(i, url);
                // The text keys are requested only when the URL is blank or no movie is cached for
                // it. Example: an empty URL gives fallbackFlags false and a text load, while a URL
                // with a cached movie gives fallbackFlags true and no text load.
                if(!ImageUtils.hasText(url) || DrawableCache.getMovie(url) == null){
                    ImageLoader3.getInstance(getActivity()).displayImageWithFallback(name, subtitle, this);
                }
                if (ImageUtils.hasText(url)) {
                    fallbackFlags.put(i, DrawableCache.getMovie(url) != null);
                } else {
                    fallbackFlags.put(i, false);
                }
                // The URL itself is always requested, even when it is blank.
                ImageLoader3.getInstance(getActivity()).displayImage(url, this);
        	}
		}
	}
	/**
	 * Scans keys 0 to size()-1 with get(i), which matches the slot indices bindView stores, and
	 * returns the first slot holding url. Example: names {0:"A", 1:"B"} and url "B" give 1; an
	 * empty url, a null map or an empty map gives -1.
	 */
	private int indexOfValue(String url, SparseArray<String> map) {
        if (StringUtils2.isEmpty((CharSequence) url) || map == null || map.size() == 0)
            return -1;
        for (int i = 0; i < map.size(); i++) {
            String value = map.get(i);
            if (value != null && url.equals(value)) {
                return i;
            }
        }
        return -1;
    }
	@Override
	public void setDrawable(Object url, Drawable drawable) {
		super.setDrawable(url, drawable);
		
		// The key is looked up in all three maps; footer matches win over header matches, which
		// win over URL matches.
		int index = indexOfValue(url.toString(), names);
		int subtitleIndex = indexOfValue(url.toString(), subtitles);
		int urlIndex = indexOfValue(url.toString(), urls);
	    if (index >= 0) {
            // A text-key image is cached and retained before it is bound.
            DrawableCache.putDrawable(url, drawable);
            DrawableCache.retainDrawable(drawable);
            // A slot marked by getDefaultDrawable is bound with false and its mark is cleared;
            // otherwise it is bound with true and, if the row is in the visible list, loadData
            // runs.
            if (loadedFlags.get(index)) {
                bindIcon(iconViews.get(index), imageViews.get(index), drawable, false, urls.get(index), getAdapter(), isFeatureEnabled());
                loadedFlags.put(index, false);
            } else {
                bindIcon(iconViews.get(index), imageViews.get(index), drawable, true, urls.get(index), getAdapter(), isFeatureEnabled());
                if (isInVisibleList())
                    loadData();
            }
        } else if (subtitleIndex >= 0) {
            DrawableCache.putDrawable(url, drawable);
            DrawableCache.retainDrawable(drawable);
            if (loadedFlags.get(subtitleIndex)) {
                bindIcon(iconViews.get(subtitleIndex), imageViews.get(subtitleIndex), drawable, false, urls.get(subtitleIndex), getAdapter(), isFeatureEnabled());
                loadedFlags.put(subtitleIndex, false);
            } else {
                bindIcon(iconViews.get(subtitleIndex), imageViews.get(subtitleIndex), drawable, true, urls.get(subtitleIndex), getAdapter(), isFeatureEnabled());
                if (isInVisibleList())
                    loadData();
            }
        }else if(DrawableCache.getMovie(urls.get(urlIndex))!=null){
            bindIcon(iconViews.get(urlIndex), imageViews.get(urlIndex), drawable, false, urls.get(urlIndex), getAdapter(), isFeatureEnabled());
            if(fallbackFlags.get(urlIndex) || !isInVisibleList())
                ;
            else {
                loadData();
            }
            fallbackFlags.put(urlIndex, false);
        }
	}

	@Override
	public boolean needsLoad(Object url) {
		int index = indexOfValue(url.toString(), names);
		int subtitleIndex = indexOfValue(url.toString(), subtitles);
		int urlIndex = indexOfValue(url.toString(), urls);
		// Keys of any slot load only when canShowBanner allows images; all other keys follow the
		// base class.
		if(index >= 0 ||subtitleIndex >= 0 || urlIndex>=0){
			return canShowBanner();
		}else{
			return super.needsLoad(url);
		}
	}


    @Override
    public Drawable getDefaultDrawable(Object url) {
        Drawable defaultDrawable = null;
        int index = indexOfValue(url.toString(), names);
        int subtitleIndex = indexOfValue(url.toString(), subtitles);
        // Text keys return the cached drawable when images are enabled and mark the slot so that
        // the following setDrawable binds with false; with images off they return null. URL keys
        // and unknown keys use the base default.
        if (index >= 0) {
            if (isFeatureEnabled()) {
                defaultDrawable = DrawableCache.getDrawable(url);
                if(defaultDrawable != null && !loadedFlags.get(index))
                    loadedFlags.put(index, true);
            }
        } else if (subtitleIndex >= 0) {
            if (isFeatureEnabled()) {
                defaultDrawable = DrawableCache.getDrawable(url);
                if(defaultDrawable != null && !loadedFlags.get(subtitleIndex))
                    loadedFlags.put(subtitleIndex, true);
            }
        } else
            defaultDrawable = super.getDefaultDrawable(url);
        return defaultDrawable;
    }

}
