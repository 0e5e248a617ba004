/*
 * Base card for post rows. The constructor inflates item_post and looks up its views. bind stores
 * the info and then fills the title, with an optional coloured mark badge, plus the author, the
 * time and the view count. bindView loads the tag icon URL, and setDrawable scales that image and
 * puts it at the right end of the time text. Subclasses change the result through formatAuthor,
 * isMarkEnabled, isAutoLoadEnabled, bind, bindView and setDrawable.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.ImageFrame;
import com.azyx.play.R;

public class PostViewHolder extends BaseCardItem implements  ItemView, ImageLoader3.ImageTarget {

	/**
	 * Used only as the inflation parent, so layout params resolve without attaching the view.
	 */
	protected ViewGroup parentGroup;
	protected View itemLayout;
	protected TextView titleView;
	protected TextView authorView;
	protected TextView timeView;
	protected TextView numView;
	protected ImageFrame iconFrame;

	/**
	 * Tag icon URL set by bindView; it is what the default, error and needsLoad callbacks compare
	 * against.
	 */
	protected Object currentKey;
	protected boolean iconLoading;
	protected ImageLoader3 imageLoader; //将ImageLoader3作为成员

	@Override
	public void setData(Object data) {
		bind((CommonInfo)data);
	}

	public PostViewHolder( MarketBaseActivity activity,CommonInfo data, ViewGroup parent) {
		super(activity,data);

		this.parentGroup = parent;
		this.imageLoader = ImageLoader3.getInstance(activity);
		initViews();
	}

	@Override
	public void setDrawable(Object key, Drawable drawable) {
		// Matches the key against the bound info's tag icon URL itself, not currentKey.
		if (((CommonInfo)getData()).getTagIconUrl().equals(key.toString())) {
			if (drawable != null) {
				DrawableCache.putDrawable(key, drawable);
				DrawableCache.retainDrawable(drawable);

				final int width = drawable.getIntrinsicWidth();
				final int height = drawable.getIntrinsicHeight();
				float ratio = activity.getResources().getDisplayMetrics().density;
				// Draws the icon at half its intrinsic size times screen density; a 40x40 image at
				// density 3 becomes 60x60.
				drawable.setBounds(0, 0, (int) (width / 2f * ratio), (int) (height / 2f * ratio));
				timeView.setCompoundDrawables(null, null, drawable, null);
			}
		}
	}

	private void bindContent() {
		CommonInfo info = (CommonInfo)getData();
		// Used to replace any tag icon left in the time view when the new info has no tag icon
		// URL.
		Drawable nothingDrawable = activity.getResources().getDrawable(R.drawable.nothing);
		CharSequence title = info.getTitle();

		// 标记帖子
		if (!TextUtils.isEmpty(info.getMarkText())) {
			// The five-character prefix "mark " reserves room for the badge; buildMarkedTitle
			// covers its first four characters, and the space separates the badge from the title.
			// For example "Hi" becomes "mark Hi".
			String text = "mark " + title;
			// An unparseable mark colour makes Color.parseColor throw.
			Drawable bg = TextDrawable.builder().create(info.getMarkText(), Color.parseColor(info.getMarkColor()));
			title = buildMarkedTitle(text, bg);
		}

		titleView.setText(title);

		int titleColor = (isMarkEnabled() && (PostLoadedDao.getInstance(activity).isLoaded(((CommonInfo)getData()).getId())) ? R.color.item_content : R.color.item_title);
		titleView.setTextColor(activity.getResColor(titleColor));

		authorView.setText(info.getAuthor());
		// The time passes through formatAuthor, so by default it appears inside the reply_to
		// string.
		timeView.setText(formatAuthor(info.getTime()));
		if (StringUtils2.isEmpty((CharSequence)((CommonInfo)getData()).getTagIconUrl())) {
			// With a tag icon URL, the old right drawable stays until setDrawable replaces it.
			timeView.setCompoundDrawables(null, null, nothingDrawable, null);
		}

		numView.setText(info.getViewCount());
	}

	public void setTimeText(String time) {
		if (timeView != null) {
			timeView.setText(time);
		}
	}

	private SpannableString buildMarkedTitle(CharSequence text, Drawable d) {
		SpannableString ss = new SpannableString(text);
		int dimen = activity.getResDimen(R.dimen.forum_icon_height);
		// The badge is a square with the forum icon height as its side.
		d.setBounds(0, 0, dimen, dimen);
		// Span 0 to 4 covers exactly "mark", so the image replaces those letters.
		ss.setSpan(new PaddedImageSpan(d), 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		return ss;
	}

	private void initViews() {
		// Must run before the lookups below because getRootView returns itemLayout.
		itemLayout = activity.inflate(R.layout.item_post, parentGroup, false);
		iconFrame = (ImageFrame) getRootView().findViewById(R.id.iv_post_icon);
		titleView = (TextView) getRootView().findViewById(R.id.post_title);
		authorView = (TextView) getRootView().findViewById(R.id.post_author);
		timeView = (TextView) getRootView().findViewById(R.id.post_time);
		numView = (TextView) getRootView().findViewById(R.id.post_num);
	}

	public void bind(CommonInfo info) {

		// super.setData stores the info without going back through setData, which calls bind.
		super.setData(info);
		bindContent();
	}

	@Override
	public Drawable getDefaultDrawable(Object key) {
		Drawable d = null;
		if (key != null && key.equals(currentKey)) {
			iconLoading = true;
			d = DrawableCache.getDrawable(key);
		}
		return d;
	}

	@Override
	public Drawable getErrorDrawable(Object key) {
		iconLoading = false;

		Drawable drawable = null;
		if (key.equals(currentKey)) {
			// The fallback name is the key's hash as text, tried first from the sized cache and
			// then through fetchDrawableCached with the real key.
			String url = String.valueOf(key.hashCode());
			drawable = ImageLoader3.loadDrawableWithSize(getActivity(), url,false,(key.equals(currentKey)? ImageLoader3.ImageSize.ICON_ITEM_IMAGELOAD:ImageLoader3.ImageSize.ICON_DEFAULT_IMAGELOAD));
			if(drawable == null){
				drawable = ImageLoader3.fetchDrawableCached(getActivity(), url, (String) key ,false,(key.equals(currentKey)? ImageLoader3.ImageSize.ICON_ITEM_IMAGELOAD:ImageLoader3.ImageSize.ICON_DEFAULT_IMAGELOAD));
			}
		}
		return drawable;

	}

	@Override
	public boolean needsLoad(Object key) {
		return key.equals(currentKey) ? isAutoLoadEnabled() : false;
	}

	/**
	 * Always loads here; ForegroundPostViewHolder instead follows the image setting.
	 */
	public boolean isAutoLoadEnabled() {
		return true;
	}

	@Override
	public void bindView() {
		currentKey = ((CommonInfo)getData()).getTagIconUrl();

		// Requests nothing when the tag icon URL is empty.
		if (!StringUtils2.isEmpty(currentKey.toString())) {
			imageLoader.requestImage(currentKey, this);
			iconLoading = false;
			imageLoader.displayImage(currentKey, this);
		}
	}

	@Override
	public void unbindView() {
		imageLoader.requestImage(currentKey, this);
	}

	@Override
	public View getRootView() {
		return itemLayout;
	}

	protected String formatAuthor(String author) {
		return getActivity().getString(R.string.reply_to, author);
	}

	protected boolean isMarkEnabled() {
		return true;
	}
}
