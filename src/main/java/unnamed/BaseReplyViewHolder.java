/*
 * Binds a forum reply row. The constructor looks up its subviews and gives the reply count a
 * fixed-size comment icon; bindInfo fills the title, tail, author group and counts from a
 * CommonInfo and shows or hides the video duration. The overridden getters tell the superclass
 * which views to use as its title, icon, GIF and subtitle views: the author name, the author
 * avatars and the tailed post title. loadImages adds the row's own list icon after the
 * superclass's images.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.ui.widget.zhiyoo.TailTextView;
import com.azyx.play.R;

public class BaseReplyViewHolder extends CommonInfoHolder{
    protected IconView      recommendIcon;
    private GifImageView    listGifIcon;
    private IconView authorAvatar;
    private GifImageView    authorGifAvatar;

    private TailTextView  tailTitle;
    private TextView authorName;
    private TextView authorGroup;
    private TextView        replyCount;
    private TextView        viewCount;
    private TextView videoDuration;
    /** The list type of the adapter that binds this row. */
    private int type;

    public BaseReplyViewHolder(View view, MarketBaseActivity activity) {
        super(view, activity);
        recommendIcon = (IconView) view.findViewById(R.id.recommend_icon);
        listGifIcon =  (GifImageView) view.findViewById(R.id.list_gif_icon);
        authorAvatar = (IconView) view.findViewById(R.id.author_avatar);
        authorGifAvatar = (GifImageView) view.findViewById(R.id.author_gif_avatar);
        tailTitle = (TailTextView) view.findViewById(R.id.recommend_title);
        authorName = (TextView) view.findViewById(R.id.recommend_author);
        authorGroup = (TextView) view.findViewById(R.id.recommend_author_group);
        replyCount = (TextView) view.findViewById(R.id.recommend_reply_count);
        // The bounds must be set before setCompoundDrawables, which draws the drawable at its own
        // bounds; here that is a square of forum_icon_height pixels.
        Drawable replyIcon = getActivity().getDrawableById(R.drawable.ic_comment_normal);
        int size = activity.getDimensionPixelSize(R.dimen.forum_icon_height);
        replyIcon.setBounds(0, 0, size, size);
        replyCount.setCompoundDrawables(replyIcon, null, null, null);
        viewCount = (TextView) view.findViewById(R.id.recommend_view_count);
        videoDuration = (TextView) view.findViewById(R.id.video_duration);
    }

    @Override
    public void bindInfo(CommonInfo info) {
        super.bindInfo(info);
        this.setTitle(info.getTitle());
        // A tail type above zero shows the info's tail text; zero or below sets an empty tail, so
        // the title keeps no tail from an earlier bind.
        if (info.getTailType() > 0) {
            this.setTailText(info.getTailText());
        } else {
            this.setTailText("");
        }
        authorGroup.setText(info.getAuthorGroup());
        viewCount.setText(info.getViewCount());
        replyCount.setText(info.getReplyCount());
        // Layouts without a video_duration view skip this block. An empty duration hides both the
        // text and its container with INVISIBLE, which keeps their space in the layout; otherwise
        // both are shown and the text is set.
        if (videoDuration != null) {
            if(StringUtils2.isEmpty((CharSequence) ((CommonInfo)getData()).getVideoDuration())){
                videoDuration.setVisibility(View.INVISIBLE);
                itemView.findViewById(R.id.video_duration_layout).setVisibility(View.INVISIBLE);
            }else{
                itemView.findViewById(R.id.video_duration_layout).setVisibility(View.VISIBLE);
                videoDuration.setVisibility(View.VISIBLE);
                videoDuration.setText(((CommonInfo)getData()).getVideoDuration());
            }
        }
        // Marks the row to be measured again on the next layout pass, since the text and
        // visibility changes above may change its size.
        itemView.forceLayout();
    }


    public void setType(int type) {
        this.type = type;
    }

    protected void setTitle(CharSequence title) {
        tailTitle.setText(title);
    }


    protected void setTailText(String tail) {
        tailTitle.setTailText(tail);
    }

    /**
     * The superclass's title view is the author name, not the post title, which it gets as the
     * subtitle view further down.
     */
    @Override
    protected TextView getTitleView() {
        return authorName;
    }

    @Override
    protected IconView getIconView() {
        return authorAvatar;
    }

    @Override
    protected GifImageView getGifView() {
        return authorGifAvatar;
    }

    @Override
    protected TextView getSubtitleView() {
        return tailTitle;
    }

    @Override
    public void loadImages() {
        super.loadImages();
        loadIcon(recommendIcon, listGifIcon, ((CommonInfo)getData()).getIconUrl());
    }
}
