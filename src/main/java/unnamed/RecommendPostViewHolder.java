/*
 * Recommended-post card built on CommonInfoHolder. The base's title, icon, GIF and subtitle hooks
 * map to the author, avatar, GIF avatar and post title views. bindInfo adds the group, view and
 * reply counts, and shows up to three image slots by URL count. loadImages requests each image
 * through loadIcon. setDrawable sends GIFs and the avatar to the base handling, and shows other
 * images in the matching slot's GIF view.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.azyx.play.R;

import java.util.List;

public class RecommendPostViewHolder extends CommonInfoHolder{
	/**
	 * Created on the first construction and then shared by every instance.
	 */
	private static Object placeholderKey;

	private TextView titleView;
	private TextView authorView;
	private IconView avatarView;
	private GifImageView gifAvatarView;
	private TextView authorGroupView;
	private TextView replyCountView;
	private TextView viewCountView;
	
	private LinearLayout imageLayout;
	private IconView imageView0;
	private IconView imageView1;
	private IconView imageView2;
	private GifImageView gifView0;
	private GifImageView gifView1;
	private GifImageView gifView2;

	@Override
	public void setData(Object data) {
		bind((CommonInfo) data);
	}

	public RecommendPostViewHolder(View rootView, MarketBaseActivity activity) {
		super(rootView,activity);
		titleView = (TextView) rootView.findViewById(R.id.recommend_title);
		
		authorView = (TextView) rootView.findViewById(R.id.recommend_author);
		avatarView = (IconView) rootView.findViewById(R.id.author_avatar);
		gifAvatarView = (GifImageView) rootView
				.findViewById(R.id.author_gif_avatar);
		authorGroupView = (TextView) rootView
				.findViewById(R.id.recommend_author_group);

		replyCountView = (TextView) rootView
				.findViewById(R.id.recommend_reply_count);
		Drawable icon = getActivity().getResDrawable(
				R.drawable.ic_comment_normal);
		int dimen = activity.getResDimen(R.dimen.forum_icon_height);
		// Sizes the reply icon as a square matching the forum icon height before placing it left
		// of the reply count.
		icon.setBounds(0, 0, dimen, dimen);
		replyCountView.setCompoundDrawables(icon, null, null, null);
		
		viewCountView = (TextView) rootView
				.findViewById(R.id.recommend_view_count);
		
		imageLayout = (LinearLayout) rootView
				.findViewById(R.id.post_image_layout);
		imageView0 = (IconView) rootView
				.findViewById(R.id.post_image_0);
		imageView1 = (IconView) rootView
				.findViewById(R.id.post_image_1);
		imageView2 = (IconView) rootView
				.findViewById(R.id.post_image_2);
		
		gifView0 = (GifImageView) rootView
				.findViewById(R.id.list_gif_icon_0);
		gifView1 = (GifImageView) rootView
				.findViewById(R.id.list_gif_icon_1);
		gifView2 = (GifImageView) rootView
				.findViewById(R.id.list_gif_icon_2);
		
		if (placeholderKey == null) {
			placeholderKey = new Object();
		}
	}

	@Override
	protected TextView getTitleView() {
		return authorView;
	}

	@Override
	protected IconView getIconView() {
		return avatarView;
	}

	@Override
	protected GifImageView getGifView() {
		return gifAvatarView;
	}

	@Override
	protected TextView getSubtitleView() {
		return titleView;
	}

	@Override
	public void bindInfo(CommonInfo info) {
		super.bindInfo(info);
		
		titleView.setText(info.getTitle());
		authorGroupView.setText(info.getAuthorGroup());
		viewCountView.setText(info.getViewCount());
		replyCountView.setText(info.getReplyCount());
		
		List<String> imageUrls = info.getImageUrls();
		if(imageUrls != null && imageUrls.size() > 0){
			imageLayout.setVisibility(View.VISIBLE);
			
			int len = imageUrls.size();
			((View)imageView1.getParent()).setVisibility(len >= 2 ? View.VISIBLE : View.INVISIBLE);
			((View)imageView2.getParent()).setVisibility(len >= 3 ? View.VISIBLE : View.INVISIBLE);
		}else{
			imageLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void loadImages(){
		super.loadImages();

		CommonInfo info = (CommonInfo)getData();
		List<String> imageUrls = info.getImageUrls();
		if(imageUrls != null && imageUrls.size() > 0){
			final int len = imageUrls.size();
			
			
			if(len >= 1){
				// URLs beyond the third are ignored.
				loadIcon(imageView0, gifView0, imageUrls.get(0));
			}
			if(len >= 2){
				loadIcon(imageView1, gifView1, imageUrls.get(1));
			}
			if(len >= 3){
				loadIcon(imageView2, gifView2, imageUrls.get(2));
			}
		}
	}
	
	@Override
	public void setDrawable(Object key, Drawable drawable) {
		final String k = (String)key;
		// The cast requires String keys. GIF files and the author's avatar go to the base
		// handling; any other key is treated as a post image.
		if(ImageUtils.isGifFile(k) || k.equals(((CommonInfo)getData()).getAvatarUrl())){
			super.setDrawable(key, drawable);
		}else{
			// The target array holds the slot's IconView at index 0 and its GifImageView at index
			// 1. An unknown key gives null and the image is dropped.
			View[] target = getIconTarget(k);
			GifImageView giv = target == null ? null : (GifImageView) target[1];
			if(giv != null){
				giv.setImageDrawable(drawable);
				giv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				giv.setVisibility(View.VISIBLE);
				// The static image is shown in the GIF view with centre crop. The IconView is
				// hidden but keeps its space.
				final IconView v = (IconView) target[0];
				if(v != null){
					v.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
}
