/*
 * Shows a comment section header with a title, an item count, an icon and a background bubble, and
 * loads both images by URL through ImageLoader3. bindView resets the icon and bubble to their
 * bundled defaults, then asks the loader for the icon, from the data's image URL, and the
 * background, from the data's summary. setDrawable places each result and caches it in
 * DrawableCache, which getDefaultDrawable reads on later binds. initHeader must run before
 * bindView, because bindView writes to the views it looks up.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

public class AllTalkSectionItem extends
		CommentSection<CommentData>implements
		ImageLoader3.ImageTarget {
	private String imageUrl;
	private String backgroundUrl;
	private ImageLoader3 imageLoader;

	private ImageView sectionImage;
	private View sectionLayout;

	public AllTalkSectionItem(
			MarketBaseActivity activity,
			CommentData appCommentInfo) {
		super(activity, appCommentInfo);
		imageLoader = ImageLoader3
				.getInstance(activity);
	}

	@Override
	protected View initHeader() {
		root = getActivity().inflateLayout(R.layout.section_header_all_talk_comment);
		sectionLayout = root
				.findViewById(R.id.layout_section_name);
		titleText = (TextView) root
				.findViewById(R.id.txt_section_name);
		countText = (TextView) root
				.findViewById(R.id.txt_item_count);
		sectionImage = (ImageView) root
				.findViewById(R.id.img_section_name);
		return root;
	}

	@Override
	public void bindView() {
		// Calls the loader with the previous URLs before they are replaced, so each bind pairs
		// with the keys of the one before.
		unbindView();
		imageUrl = getImageUrl();
		backgroundUrl = getBackgroundUrl();

		sectionImage
				.setImageResource(R.drawable.ic_default_img_all_talk);
		sectionLayout
				.setBackgroundDrawable(getActivity()
						.loadDrawable(R.drawable.bubble_default));
		imageLoader.displayImageWithFallback(imageUrl,
				imageUrl, this);
		imageLoader.displayImageWithFallback(
				backgroundUrl, backgroundUrl, this);
	}

	@Override
	public void unbindView() {
		imageLoader.requestImage(imageUrl, this);
		imageLoader.requestImage(backgroundUrl, this);
	}

	@Override
	public Drawable getDefaultDrawable(Object key) {
		return DrawableCache.getDrawable(key);
	}

	@Override
	public Drawable getErrorDrawable(Object key) {
		// The key's hashCode as text is the local lookup name, e.g. "abc" becomes "96354". The
		// icon URL uses the item icon size and any other key uses the default size.
		String keyString = String.valueOf(key
				.hashCode());
		Drawable d = ImageLoader3.loadDrawableWithSize(
				getActivity(),
				keyString,
				false,
				key.equals(getImageUrl()) ? ImageLoader3.ImageSize.ICON_ITEM_IMAGELOAD
						: ImageLoader3.ImageSize.ICON_DEFAULT_IMAGELOAD);

		// On a local miss, it fetches by the URL itself; the cast requires the key to be a String.
		if (d == null) {
			d = ImageLoader3
					.fetchDrawableCached(
							getActivity(),
							keyString,
							(String) key,
							false,
							key.equals(getImageUrl()) ? ImageLoader3.ImageSize.ICON_ITEM_IMAGELOAD
									: ImageLoader3.ImageSize.ICON_DEFAULT_IMAGELOAD);
		}

		// only the section icon is decorated; the background is used as is
		if (key.equals(imageUrl)) {
			d = DrawableUtils.decorateIcon(d);
		} else if (key
				.equals(backgroundUrl)) {
		} else {
			d = null;
		}

		return d;
	}

	private String getImageUrl() {
		return getData().getImageUrl();
	}

	private String getBackgroundUrl() {
		// The background image URL is carried in the data's summary field.
		return getData().getSummary();
	}

	@Override
	public boolean needsLoad(Object key) {
		// Only the two URLs from the last bind are loaded for this header; null is rejected.
		return (key != null)
				&& (key.equals(imageUrl) || key
						.equals(backgroundUrl));
	}

	@Override
	public void setDrawable(Object key,
			Drawable drawable) {
		if (drawable == null)
			return;

		if (key != null) {
			// Matches against URLs read fresh from the data rather than the stored fields.
			if (key.equals(getImageUrl())) {
				sectionImage
						.setImageDrawable(drawable);
			} else if (key
					.equals(getBackgroundUrl())) {
				sectionLayout
						.setBackgroundDrawable(drawable);
			}

		}
		// Every non-null drawable is cached and retained, including one whose key matches neither
		// view.
		DrawableCache.putDrawable(key, drawable);
		DrawableCache.retainDrawable(drawable);
	}

	public void refresh() {
		// Images are rebound before the title and count, and the "more" control stays hidden.
		bindView();
		setTitle(getData()
				.getTitle());
		setMoreVisible(false);
		setItemCount(getData().getCount());

	}
}
