/*
 * Builds one comment card entirely in code and fills it from an AppCommentInfo; the numeric
 * display type picks the layout: full comments with praise and reply counts, compact reply rows,
 * or a full comment with its replies nested below. Each constructor sets the display type and then
 * calls buildLayout, which creates the child views; bindData later fills them, and bindView starts
 * the avatar load. The avatar comes back through the ImageLoader3.ImageTarget callbacks, which
 * compare each key with the current icon URL. Clicks on the reply count, the reply button and the
 * praise button are routed through onClick. A praise click updates the card at once and then, on a
 * background task, saves caches, updates other open screens and sends the praise request.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppCommentInfo;
import com.priravan.market.model.AppCommentReplyInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.SubjectDetailCommentInfo;
import com.priravan.market.model.SubjectDetailCommentReplyInfo;
import com.priravan.market.model.SubjectInfoNew;
import com.priravan.market.ui.AppCommentDetailActivity;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.CommentsListActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.SpecialSubDetailNewActivity;
import com.priravan.market.ui.WebPageBaseActivity;
import com.azyx.play.R;

import java.util.List;

/**
 * A card item whose whole view tree is created by buildLayout; it is also its own click listener
 * and its own image-load target, so one instance serves a single comment at a time.
 */
public class CommentItemView extends BaseCardItem<AppCommentInfo> implements ItemView, View.OnClickListener, ImageLoader3.ImageTarget {
    /**
     * Layout selector read by buildLayout and bindData: 1 and 4 get praise and reply-count
     * controls, 3 and 5 are compact reply rows, and 4 also hosts nested replies; any other value
     * gets the plain content text and an info row with no controls.
     */
    private int displayType = 1;

    /**
     * Top of the view tree, assigned as the last step of buildLayout; nested items use it to reach
     * their own reply button and to be added to a parent container.
     */
    private View rootView;

    private ImageView iconView;

    private TextView nameView;

    private TextView dateView;

    private TextView contentView;

    private TextView infoView;

    private TextView praiseView;

    private TextView praiseAddView;

    private TextView replyCountView;

    /**
     * URL of the avatar currently requested; bindView cancels the request for the old value before
     * replacing it, and the loader callbacks compare their key with it to drop results for an
     * earlier binding.
     */
    private String iconUrl;

    /**
     * Created only when the display type is 4; for other types it stays null, which bindData
     * checks before adding nested replies.
     */
    private LinearLayout replyContainer;
    
    //ImageLoader3 加载类
    protected ImageLoader3 imageLoader;

    /**
     * The loader and the display type must be set before buildLayout runs, because the layout
     * branches on the display type; this constructor does not call onExtraLayout.
     */
    public CommentItemView(MarketBaseActivity activity, AppCommentInfo data, int displayType) {
        super(activity, data);
        imageLoader = ImageLoader3.getInstance(activity);
        this.displayType = displayType;
        buildLayout();
    }

    /**
     * Variant with a list parent; the extra object goes to onExtraLayout before buildLayout, so a
     * subclass can prepare state that createExtraView then uses.
     */
    public CommentItemView(MarketBaseActivity activity, AppCommentInfo data, ListContext parent, int displayType,
    		Object obj) {
        super(activity, data, parent);
        imageLoader = ImageLoader3.getInstance(activity);
        this.displayType = displayType;
        onExtraLayout(obj);
        buildLayout();
    }
    
    /**
     * Empty hook called before the layout is built; receives the extra object from the
     * five-argument constructor.
     */
    protected void onExtraLayout(Object obj) {
    }

    public int getDisplayType() {
        return displayType;
    }

    /**
     * Fills the views built by buildLayout; returns without changes when there is no data, and
     * starts the avatar load through bindView before the text is set.
     */
    public void bindData() {
        AppCommentInfo data = getData();

        if (data == null) {
            return;
        }

        bindView();

        setUserName(data.getUser());
        setDate(data.getDate());
        setInfo(data.getDevice(), data.getModel());
        // Counts are turned into decimal strings so the setters can cap them by length, for
        // example 1500 becomes "1500", which has four characters and is shown as "999+".
        setReplyCount(data.getReplyCount() + "");
        setPraiseCount(data.getPraiseCount() + "");

        // The text starts as the comment body; for reply rows the quoted name and content of the
        // replied-to comment may be appended before setContent.
        SpannableStringBuilder builder = new SpannableStringBuilder(data.getContent());
        
        // Only compact reply rows quote the replied-to comment, and only when the data is a reply
        // whose comment type is 3 and whose replied-to comment has a user.
        if (displayType == 3 || 
        		displayType == 5) {
            if (data instanceof AppCommentReplyInfo) {
                AppCommentReplyInfo replyInfo = (AppCommentReplyInfo) data;
                if (replyInfo.getRepliedComment() != null && data.getCommentType() == 3
                		&& replyInfo.getRepliedComment().getUser() != null) {
                    UserInfo info = replyInfo.getRepliedComment().getUser();
                    String nickName = info.getNickName();
                    String content;

                    // The nickname goes through a formatted string resource, so the surrounding
                    // wording lives in resources; an empty nickname adds nothing.
                    if (!StringUtils2.isEmpty(nickName)) {
                        builder.append(getActivity().getString(R.string.comment_reply_name, nickName));
                    }

                    // The official badge is drawn inline: one placeholder character is appended
                    // and an ImageSpan covers exactly that character, so the image takes its place
                    // in the text.
                    if (info.isOfficial()) {
                        builder.append(" ");
                        int start = builder.length();
                        String str = "a";
                        builder.append(str);
                        // The cast needs createDrawable to return a BitmapDrawable here; any other
                        // drawable type would throw a ClassCastException.
                        Bitmap bitmap = ((BitmapDrawable) getActivity().createDrawable(
                                R.drawable.ic_offical)).getBitmap();
                        
                        ImageSpan imgSpan = new ImageSpan(getActivity(), bitmap);
                        builder.setSpan(imgSpan, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    // The quoted content is appended after the name and badge, so the order in the
                    // text is body, replied-to name, badge, replied-to content.
                    content = replyInfo.getRepliedComment().getContent();
                    if (!StringUtils2.isEmpty(content)) {
                        builder.append(getActivity().getString(R.string.comment_reply_content, content));
                    }
                }
            }
        } else if (displayType == 4) {
            // Type 4 lists the comment's replies below it, each as its own nested CommentItemView.
            List<AppCommentReplyInfo> list = getData().getReplies();

            if (list != null && list.size() > 0 && replyContainer != null) {
                // Clearing first keeps a second bindData call from adding the same replies again.
                replyContainer.removeAllViews();

                int n = 0;
                
                for (AppCommentReplyInfo reply : list) {
                	CommentItemView item;

                	// A reply gets the type 5 layout (reply button beside the text, no device row)
                	// only when it has no device, no model and an official user; every other
                	// reply, including one with no user, gets type 3.
                	if (!StringUtils2.isEmpty(reply.getDevice()) ||
                			!StringUtils2.isEmpty(reply.getModel()) ||
                			reply.getUser() == null ||
                			!reply.getUser().isOfficial()) {
                		item = new CommentItemView(getActivity(), reply, 3);
                	} else {
                		item = new CommentItemView(getActivity(), reply, 5);
                	}

                	// Both type 3 and type 5 create a view with this id, so the lookup finds the
                	// nested reply button, which is hidden inside the hot-reply block.
                	item.getRootView().findViewById(R.id.comment_detail_reply).setVisibility(View.GONE);

                	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                	
                	// The nested item is bound before it is styled and added, so its text and
                	// avatar load are in place when it joins the container.
                	item.bindData();
                	item.getRootView().setBackgroundColor(getActivity().getColorValue(R.color.comment_hot_reply_bg));
                	int padding = getActivity().dip2px(6.0F);
                	item.getRootView().setPadding(padding, padding, padding, padding);
                	replyContainer.addView(item.getRootView(), lp);

                	// Dividers go only between replies, so for three replies the counter adds two
                	// one-pixel dividers and none after the last.
                	if (n != list.size() - 1) {
                		View divider = new View(getActivity());
                		divider.setBackgroundDrawable(DrawableUtils.copyDrawable(getActivity().getDrawableRes(
                				R.drawable.divider)));
                		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                				ViewGroup.LayoutParams.MATCH_PARENT, 1);

                		replyContainer.addView(divider, params);
                	}

                	n++;
                }
            }
        }
        
        // Reached on every path with non-null data, so the content text is set even when the
        // type-specific branches add nothing.
        setContent(builder);
    }
    
    /**
     * Creates the tree: a root RelativeLayout holding the user column (id 1) on the left, the
     * content block (id 5) to its right, then for type 4 the reply container (id 9) and an
     * optional extra view (id 10) below; the small integer ids exist only as anchors for the
     * RelativeLayout rules that follow.
     */
    private void buildLayout() {
        RelativeLayout view = new RelativeLayout(getActivity());
        // Cards shown inside the subject detail screen use that screen's list background; every
        // other host gets plain white.
        if (getActivity() instanceof SpecialSubDetailNewActivity)
            view.setBackgroundDrawable(getActivity()
                    .getDrawableRes(R.drawable.bg_feature_list_top_normal));
        else
            view.setBackgroundColor(Color.WHITE);
        // 6dp vertical and 12dp side padding, converted to pixels for the current screen density.
        int padding = getActivity().dip2px(6.0F);
        int paddingSide = getActivity().dip2px(12.0F);
        view.setPadding(paddingSide, padding, paddingSide, padding);
        RelativeLayout.LayoutParams params;

        RelativeLayout user = new RelativeLayout(getActivity());
        user.setId(1);
        params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Gap between the avatar column and the content: 12dp for full comments (1 and 4), 8dp for
        // compact replies (3 and 5), none for other types.
        if (displayType == 1
                || displayType == 4) {
            params.rightMargin = getActivity().dip2px(12.0F);
        } else if (displayType == 3
                || displayType == 5) {
            params.rightMargin = getActivity().dip2px(8.0F);
        }
        view.addView(user, params);

        iconView = new ImageView(getActivity());
        iconView.setImageResource(R.drawable.bg_comment_black);
        iconView.setId(7);
        iconView.setAdjustViewBounds(true);
        iconView.setScaleType(ImageView.ScaleType.FIT_START);

        
        // Compact reply rows use a 28dp avatar and all other types 42dp, e.g. on a 2x density
        // screen 56 or 84 pixels.
        int iconSize = displayType == 5
                || displayType == 3 ? getActivity()
                .dip2px(28.0F) : getActivity()
                .dip2px(42.0F);

        params = new RelativeLayout.LayoutParams(iconSize,
                iconSize);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Maximum size matches the fixed layout size, so a large downloaded avatar cannot grow the
        // view.
        iconView.setMaxHeight(iconSize);
        iconView.setMaxWidth(iconSize);
        iconView.setAdjustViewBounds(false);
        user.addView(iconView, params);

        RelativeLayout content = new RelativeLayout(getActivity());
        content.setId(5);

        // Header row with id 2 holding the name on the left and the date on the right; the content
        // views below are placed relative to this id.
        RelativeLayout left = new RelativeLayout(getActivity());
        left.setId(2);

        nameView = new TextView(getActivity());
        nameView.setTextColor(getActivity().getColorList(R.color.comment_right_tb_txt));
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity().getDimensionPixel(R.dimen.text_size_15_pt));
        nameView.setSingleLine();
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        left.addView(nameView, params);

        dateView = new TextView(getActivity());
        dateView.setTextColor(getActivity().getColorList(R.color.comment_right_tb_txt));
        dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity().getDimensionPixel(R.dimen.text_size_15_pt));
        dateView.setSingleLine();
        dateView.setEllipsize(TextUtils.TruncateAt.END);
        params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        left.addView(dateView, params);

        content.addView(left, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Shared vertical margin above and below the comment text in every layout branch.
        int paddingTB = getActivity().getDimensionPixel(R.dimen.comment_content_margin_tb);
        // Type 3 wraps the text in a horizontal row with id 3, so the action row below can anchor
        // to that id.
        if (displayType == 3) {
            LinearLayout contentRow = new LinearLayout(getActivity());
            contentRow.setId(3);
            contentRow.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            contentRow.setOrientation(LinearLayout.HORIZONTAL);

            contentView = new TextView(getActivity());
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(
                    R.dimen.text_size_17_pt));
            LinearLayout.LayoutParams linParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            linParams.topMargin = paddingTB;
            linParams.bottomMargin = paddingTB;
            contentRow.addView(contentView, linParams);
            RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            relParams.addRule(RelativeLayout.BELOW, 2);
            content.addView(contentRow, relParams);
        } else if (displayType == 5) {
            RelativeLayout contentContainer = new RelativeLayout(getActivity());
            contentContainer.setId(3);

            TextView tview = new TextView(getActivity());
            tview.setPadding(getActivity().dip2px(12.0F), 0,
                    getActivity().dip2px(14.0F), 0);
            tview.setId(R.id.comment_detail_reply);
            // The reply button uses this card as listener; onClick tells it apart by its resource
            // id.
            tview.setOnClickListener(this);
            Drawable drawable = getActivity().createDrawable(R.drawable.ic_comment_normal);
            int size = getActivity().dip2px(15.0F);
            // Compound drawables drawn through setCompoundDrawables need explicit bounds; 15dp
            // square keeps the icon small next to the text.
            drawable.setBounds(0, 0, size, size);
            tview.setCompoundDrawables(null, null, drawable, null);
            params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            contentContainer.addView(tview, params);

            LinearLayout contentRow = new LinearLayout(getActivity());
            contentRow.setId(3);
            contentRow.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            contentRow.setOrientation(LinearLayout.HORIZONTAL);

            contentView = new TextView(getActivity());
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(
                    R.dimen.text_size_17_pt));
            contentView.setId(8);
            LinearLayout.LayoutParams linParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            linParams.topMargin = paddingTB;
            linParams.bottomMargin = paddingTB;
            linParams.rightMargin = getActivity().dip2px(3.0F);
            contentRow.addView(contentView, linParams);
            RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The reply button must already sit in the same container with this id for the left-of
            // rule to resolve.
            relParams.addRule(RelativeLayout.LEFT_OF, R.id.comment_detail_reply);
            contentContainer.addView(contentRow, relParams);

            relParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            relParams.addRule(RelativeLayout.BELOW, 2);
            content.addView(contentContainer, relParams);
        } else {
            contentView = new TextView(getActivity());
            contentView.setId(3);
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(
                    R.dimen.text_size_17_pt));
            RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            relParams.addRule(RelativeLayout.BELOW, 2);
            relParams.topMargin = paddingTB;
            relParams.bottomMargin = paddingTB;
            content.addView(contentView, relParams);
        }

        // Every type except 5 gets an action row (id 4) below the content, which holds the device
        // info and the type-specific controls.
        if (displayType != 5) {
            RelativeLayout ad = new RelativeLayout(getActivity());
            ad.setId(4);
            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            relativeLayoutParams.addRule(RelativeLayout.BELOW, 3);
            content.addView(ad, relativeLayoutParams);
            // Type 3 places its reply button at the right of the action row, unlike type 5, which
            // puts it beside the text.
            if (displayType == 3) {
                TextView tview = new TextView(getActivity());
                tview.setId(R.id.comment_detail_reply);
                tview.setPadding(getActivity().dip2px(12.0F), 0,
                        getActivity().dip2px(14.0F), 0);
                tview.setOnClickListener(this);
                Drawable drawable = getActivity().createDrawable(R.drawable.ic_comment_normal);
                int size = getActivity().dip2px(15.0F);
                drawable.setBounds(0, 0, size, size);
                tview.setCompoundDrawables(null, null, drawable, null);
                params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                ad.addView(tview, params);
            } else if (displayType == 1
                    || displayType == 4) {
                // Id 6 is what onClick matches for the praise action, and the reply count below is
                // anchored left of this id, so changing it affects both.
                praiseView = new TextView(getActivity());
                praiseView.setId(6);
                praiseView.setOnClickListener(this);
                praiseView.setTextColor(getActivity().getColorList(R.color.comment_right_tb_txt));
                praiseView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getActivity().getDimensionPixel(R.dimen.text_size_16_pt));
                praiseView.setCompoundDrawablePadding(getActivity().dip2px(4.0F));
                params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                ad.addView(praiseView, params);

                replyCountView = new TextView(getActivity());
                // Uses a resource id because onClick matches it and the info text is anchored left
                // of it.
                replyCountView.setId(R.id.comment_txt_reply_num);
                replyCountView.setTextColor(getActivity().getColorList(
                        R.color.comment_right_tb_txt));
                replyCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getActivity().getDimensionPixel(R.dimen.text_size_16_pt));
                Drawable drawable = getActivity().createDrawable(R.drawable.ic_comment_normal);
                int size = getActivity().dip2px(15.0F);
                drawable.setBounds(0, 0, size, size);
                replyCountView.setCompoundDrawables(drawable, null, null, null);
                replyCountView
                        .setCompoundDrawablePadding(getActivity().dip2px(4.0F));
                // Tapping the reply count either sets a reply target or opens the detail screen,
                // depending on the host activity.
                replyCountView.setOnClickListener(this);
                params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.LEFT_OF, 6);
                params.rightMargin = getActivity().dip2px(8.0F);
                ad.addView(replyCountView, params);

                // A "+1" label hidden until a praise click animates it; it is added to the content
                // block at the bottom right, so it overlaps the action row.
                praiseAddView = new TextView(getActivity());
                praiseAddView.setText("+1");
                praiseAddView.setTextColor(getActivity().getColorValue(
                        R.color.good_opinion));
                praiseAddView.setVisibility(View.GONE);
                params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                content.addView(praiseAddView, params);
            }

            // Device and model line on the left of the action row; it is kept left of the
            // right-hand control and ellipsized, so long text is cut instead of overlapping the
            // buttons.
            infoView = new TextView(getActivity());
            infoView.setTextColor(getActivity().getColorList(R.color.comment_right_tb_txt));
            infoView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getActivity().getDimensionPixel(R.dimen.text_size_15_pt));
            infoView.setSingleLine();
            infoView.setEllipsize(TextUtils.TruncateAt.END);
            params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            if (displayType == 3) {
                params.addRule(RelativeLayout.LEFT_OF, R.id.comment_detail_reply);
            } else if (displayType == 1
                    || displayType == 4) {
                params.addRule(RelativeLayout.LEFT_OF, R.id.comment_txt_reply_num);
            }
            params.rightMargin = getActivity().dip2px(5.0F);
            ad.addView(infoView, params);
        }

        // The content block fills the space from the right of the user column to the parent's
        // right edge.
        params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.RIGHT_OF, 1);
        view.addView(content, params);

        // Nested replies for type 4 go under the content block, and the extra view is then
        // anchored below them instead.
        if (displayType == 4) {
            replyContainer = new LinearLayout(getActivity());
            replyContainer.setId(9);
            replyContainer.setBackgroundResource(R.drawable.bg_comment_hot_reply);
            replyContainer.setOrientation(LinearLayout.VERTICAL);
            RelativeLayout.LayoutParams lpv = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lpv.addRule(RelativeLayout.BELOW, 5);
            view.addView(replyContainer, lpv);
        }

        // Subclasses can supply one more view; with the default null nothing is added.
        View extView = createExtraView();

        if (extView != null) {
        	extView.setId(10);
        	RelativeLayout.LayoutParams eParams = new RelativeLayout.LayoutParams(
        			ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        	if (displayType == 4) {
        		eParams.addRule(RelativeLayout.BELOW, 9);
        	} else {
        		eParams.addRule(RelativeLayout.BELOW, 5);
        	}
        	
        	view.addView(extView, eParams);
        }
        
        // Assigned last, so getRootView returns null until buildLayout has finished.
        rootView = view;
    }

    /**
     * Default hook adds no extra view; a subclass may return a view, which buildLayout places
     * below the content or the reply container.
     */
    protected View createExtraView() {
    	return null;
    }
    
    /**
     * Returns null when the comment has no user, which bindView treats like an empty URL and shows
     * the placeholder.
     */
    private String getUserIconUrl() {
        return getData().getUser() == null ? null : getData().getUser().getIconUrl();
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    /**
     * A trailing space separates the name from the badge drawable; the drawable is cleared for
     * non-official users so a rebound view does not keep an earlier badge.
     */
    public void setUserName(UserInfo user) {
        if (nameView != null && user != null) {
            nameView.setText(user.getNickName() + " ");
            if (user.isOfficial()) {
                nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, getActivity().createDrawable(R.drawable.ic_offical), null);
            } else {
                nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }
    }

    public void setDate(String date) {
        if (dateView != null) {
            dateView.setText(date);
        }
    }

    public void setContent(SpannableStringBuilder content) {
        if (contentView != null) {
            contentView.setText(content);
        }
    }

    /**
     * Joins device and model: both empty gives an empty line, only one present shows that one, and
     * both present goes through a format resource; for example device "Phone" with an empty model
     * shows "Phone".
     */
    public void setInfo(String dev, String model) {
        if (infoView != null) {
            if (StringUtils2.isEmpty(dev) && StringUtils2.isEmpty(model)) {
                infoView.setText("");
            } else {
            	if (StringUtils2.isEmpty(dev)) {
            		dev = model;
            	} else if (!StringUtils2.isEmpty(model)){
            		dev = getActivity().getString(R.string.comment_left_info, dev, model);
            	}

                infoView.setText(dev.trim());
            }
        }
    }

    /**
     * The icon follows the data's praised flag and the count is capped, so this must be called
     * again after the flag or count changes; the string must not be null.
     */
    public void setPraiseCount(String praise) {
        if (praiseView != null) {
            int size = getActivity().dip2px(15.0F);
            Drawable drawable;
            if (getData().isPraised()) {
                drawable = getActivity().createDrawable(R.drawable.ic_praise_focus);
            } else {
                drawable = getActivity().createDrawable(R.drawable.ic_praise_normal);
            }
            drawable.setBounds(0, 0, size, size);
            praiseView.setCompoundDrawables(drawable, null, null, null);
            String count = praise;
            // For non-negative counts, more than three characters means 1000 or more, e.g. "1000"
            // is shown as "999+".
            if (count.length() > 3) {
                count = "999+";
            }

            praiseView.setText(count);
        }
    }

    /**
     * Same four-character cap as the praise count; does nothing for layouts without a reply-count
     * view.
     */
    public void setReplyCount(String reply) {
        if (replyCountView != null) {
            String count = reply;
            if (count.length() > 3) {
                count = "999+";
            }

            replyCountView.setText(count);
        }

    }

    /**
     * The previous request is cancelled before iconUrl is replaced, so a late result for the old
     * user cannot land on this view; only network URLs are requested and anything else shows the
     * placeholder.
     */
    @Override
    public void bindView() {
        imageLoader.cancel(iconUrl, this);
        iconUrl = getUserIconUrl();
        if (!StringUtils2.isEmpty(iconUrl) && android.webkit.URLUtil.isNetworkUrl(iconUrl)) {
            imageLoader.displayImage(iconUrl, this);
        } else {
            iconView.setImageResource(R.drawable.bg_photo_black);
        }
    }

    /**
     * Cancels the request for the URL this view last asked for.
     */
    @Override
    public void unbindView() {
        imageLoader.cancel(iconUrl, this);
    }

    /**
     * Returns whatever is cached for the key; when nothing is cached and the key is this view's
     * current avatar, the placeholder is shown on the UI thread, posting it there when called from
     * another thread.
     */
    @Override
    public Drawable getDefaultDrawable(Object key) {

        Drawable drawable = DrawableCache.getDrawable(key);

        // 如果没有缓存的图片，则显示默认的图片
        if (drawable == null && iconUrl != null && iconUrl.equals(key)) {

            if (MarketApplication.isUiThread()) {
                // 直接设置图标的icon
                iconView.setImageResource(R.drawable.bg_photo_black);
            } else {
                // 异步处理
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        iconView.setImageResource(R.drawable.bg_photo_black);
                    }
                });
            }

        }

        return drawable;
    }

    /**
     * The cache key is the hash code of the URL as a string; the image size chosen depends on
     * whether the key is the current user's avatar URL, and the key must be a String for the
     * second lookup.
     */
    @Override
    public Drawable getErrorDrawable(Object key) {
        String cacheKey = String.valueOf(key.hashCode());
        Drawable drawable = ImageLoader3.loadDrawableWithSize(getActivity(), cacheKey, false, 
        		key.equals(getUserIconUrl()) ? ImageLoader3.ImageSize.ICON_ITEM_IMAGELOAD
        		: ImageLoader3.ImageSize.ICON_DEFAULT_IMAGELOAD);

        // 如果按缓存KEY取不到，则通过URL再取一次
        if (drawable == null) {
        	drawable = ImageLoader3.fetchDrawableCached(getActivity(), cacheKey,
                    (String) key, false, (key.equals(getUserIconUrl()) ? ImageLoader3.ImageSize.ICON_ITEM_IMAGELOAD
                    		: ImageLoader3.ImageSize.ICON_DEFAULT_IMAGELOAD));
        }

        // Only non-official users' avatars are passed through the avatar conversion; official
        // avatars keep their original shape.
        if (iconUrl != null && iconUrl.equals(key) && (getData().getUser() == null || !getData().getUser().isOfficial())) {
            drawable = DrawableUtils.toAvatarDrawable(drawable);
        }

        return drawable;
    }

    /**
     * After a rebind to another user, keys for the old URL no longer match and are not loaded.
     */
    @Override
    public boolean needsLoad(Object key) {
        // 当key不为空并且key正是图片的URL时，返回true 进行加载
        return key != null && key.equals(iconUrl);
    }

    @Override
    public void setDrawable(Object keys, Drawable drawable) {
        // The match is against the user's current icon URL, so a drawable for a previous binding
        // is ignored instead of shown.
        if (drawable != null && keys != null && keys.equals(getUserIconUrl())) {
            // 设置当前的Drawable
            iconView.setImageDrawable(drawable);
            // The drawable is put into the cache before it is passed to retainDrawable.
            DrawableCache.putDrawable(keys, drawable);
            DrawableCache.retainDrawable(drawable);
        }
    }

    /**
     * Exact complement of isSubjectComment: true for any data that is neither of the two subject
     * comment types.
     */
    private boolean isNotSubjectComment() {
        return !(getData() instanceof SubjectDetailCommentReplyInfo) && !(getData() instanceof SubjectDetailCommentInfo);
    }

    private boolean isSubjectComment() {
        return getData() instanceof SubjectDetailCommentReplyInfo || getData() instanceof SubjectDetailCommentInfo;
    }

    /**
     * A subject comment counts as a top reply when it is tied to an app and its related type is 1;
     * for all other data this is false.
     */
    private boolean isSubjectTopReply() {
        boolean result = false;
        if (getData() instanceof SubjectDetailCommentReplyInfo) {
            SubjectDetailCommentReplyInfo data = (SubjectDetailCommentReplyInfo) getData();
            result = (data.isAppRelated() && data.getRelatedType() == 1);
        }else if (getData() instanceof SubjectDetailCommentInfo) {
            SubjectDetailCommentInfo data = (SubjectDetailCommentInfo) getData();
            result = (data.isAppRelated() && data.getRelatedType() == 1);
        }
        return result;
    }

    /**
     * Copies the app and comment fields from the comment onto the reply target, clears its
     * feedback, and does nothing if either argument is null.
     */
    public static void copyCommentInfo(AppCommentReplyInfo target, AppCommentInfo comment) {
        if (target != null && comment != null) {
            target.setAppId(comment.getAppId());
            target.setCommentId(comment.getCommentId());
            target.setAppAuthor(comment.getAuthor());
            target.setAppVersionName(comment.getVersionName());
            target.setAppName(comment.getAppName());
            target.setAppIcon(comment.getIconUrl());
            target.setAppVersionCode(comment.getVersionCode());
            target.setAppDownloadCount(comment.getDownloadCount());
            target.setAppSize(comment.getAppSize());
            target.setCategoryName(comment.getCategoryName());
            target.setRating(comment.getRating());
            target.setAppDownloadCount(comment.getDownloadCount());
            target.setDescription(comment.getDescription());
            target.setAppType(comment.getAppType());
            target.setAppDownloadUrl(comment.getDownloadUrl());
            target.setAppSignature(comment.getSignature());
            target.setAppCategory(comment.getCategoryId());
            target.setAppUpdateTime(comment.getUpdateTime());
            target.setDevice(comment.getDevice());
            target.setReplies(comment.getReplies());
            target.setFeedback((AppCommentReplyInfo) null);
            target.setCommentType(comment.getCommentType());
            target.setUser(comment.getUser());
            target.setContent(comment.getContent());
            target.setCommentTime(comment.getDate());
            target.setPraised(comment.isPraised());
            target.setPraiseCount(comment.getPraiseCount());
            target.setSourceType(comment.getSourceType());
            target.setModel(comment.getModel());
            target.setPackageName(comment.getPackageName());
            target.setReplyCount(comment.getReplyCount());
        }

    }

    /**
     * Dispatches on the clicked view's id: the reply count, the reply button, or the praise view
     * with id 6.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_txt_reply_num: {
                // Only the comment detail and comment list screens take a reply target; anywhere
                // else the tap opens the detail screen.
                if (getActivity() instanceof AppCommentDetailActivity 
                		|| getActivity() instanceof CommentsListActivity) {
                    // The && binds tighter than ||, so a reply is allowed for a subject comment
                    // that is not an app top reply, for any reply mode other than 2, or when the
                    // app is installed; e.g. a plain app comment with reply mode 2 and the app
                    // missing shows the not-installed toast.
                    if (!isNotSubjectComment() && !isSubjectTopReply() || getData().getReplyMode() != 2 || AppManager
                            .getInstance(getActivity()).hasInstalled(getData().getPackageName())) {
                        AppCommentReplyInfo replyInfo = null;
                        // A new reply-target object is built around the comment; for subject
                        // comments it also carries the app, subject extra, related type, subject
                        // and app flag, and copyCommentInfo then fills the common fields.
                        if (getData() instanceof AppCommentInfo) {
                            if (isNotSubjectComment()) {
                                replyInfo = new AppCommentReplyInfo(getData());
                            } else {
                                SubjectDetailCommentReplyInfo subjectReplyInfo = new SubjectDetailCommentReplyInfo(getData());
                                replyInfo = subjectReplyInfo;
                                SubjectDetailCommentInfo info = (SubjectDetailCommentInfo) getData();
                                subjectReplyInfo.setAppInfo(info.getAppInfo());
                                subjectReplyInfo.setSubjectExtra(info.getSubjectExtra());
                                subjectReplyInfo.setRelatedType(info.getRelatedType());
                                subjectReplyInfo.setSubject(info.getSubjectInfo());
                                subjectReplyInfo.setAppRelated(info.isAppRelated());
                            }
                            copyCommentInfo(replyInfo, getData());
                            
                        } else if (getData() instanceof AppCommentReplyInfo) {
                            replyInfo = (AppCommentReplyInfo) getData();
                        }

                        // The hosting screen receives the target; the list screen also registers
                        // the parent comment with the CommentManager.
                        if (getActivity() instanceof AppCommentDetailActivity) {
                            ((AppCommentDetailActivity) getActivity()).setReplyTarget(0, replyInfo);
                        } else {
                            ((CommentsListActivity) getActivity()).setReplyTarget(0, replyInfo);

                            // For a top-level comment the target is the comment itself, for a
                            // reply it is the reply's parent comment.
                            AppCommentInfo mInfo = null;
                            if (getData() instanceof AppCommentInfo) {
                            	mInfo = getData();
                            } else if (getData() instanceof AppCommentReplyInfo) {
                            	mInfo = ((AppCommentReplyInfo) getData()).getComment();
                            }

                            CommentManager.getInstance(getActivity()).setCommentTarget(getActivity(), mInfo);
                        }
                    } else {
                        getActivity().showToast(getActivity().getString(R.string.comment_no_install), 0);
                    }
                } else {
                    openDetailActivity();
                }
                break;
            }
            // The reply button only sets a reply target inside the comment detail screen; the cast
            // requires the data to be a reply, which holds for the compact reply rows that carry
            // this button.
            case R.id.comment_detail_reply: {
                if (getActivity() instanceof AppCommentDetailActivity) {
                    if (!isNotSubjectComment() && !isSubjectTopReply() || getData().getReplyMode() != 2 || AppManager
                            .getInstance(getActivity()).hasInstalled(getData().getPackageName())) {
                        if (getActivity() instanceof AppCommentDetailActivity) {
                            ((AppCommentDetailActivity) getActivity()).setReplyTarget(0, (AppCommentReplyInfo) getData());
                        } else {
                            ((CommentsListActivity) getActivity()).setReplyTarget(0, (AppCommentReplyInfo) getData());

                            //记录录入评论的信息
                            AppCommentInfo mInfo = null;
                            if (getData() instanceof AppCommentInfo) {
                            	mInfo = getData();
                            } else if (getData() instanceof AppCommentReplyInfo) {
                            	mInfo = ((AppCommentReplyInfo) getData()).getComment();
                            }

                            CommentManager.getInstance(getActivity()).setCommentTarget(getActivity(), mInfo);
                        }
                    } else {
                        getActivity().showToast(getActivity().getString(R.string.comment_no_install), 0);
                    }
                } else {
                    openDetailActivity();
                }
                break;
            }
            // A praise only counts once: an unpraised comment is updated locally and sent, a
            // praised one only shows the already-praised toast.
            case 6:
                boolean isBegin = !getData().isPraised();

                if (isBegin) {
                    // The default praise id is 0, which adds no path label; subclasses can return
                    // a non-zero id to record one.
                    int id = getPraiseId();
                    if (id != 0) {
                        OpPathLabels.add(id);
                    }
                    // Local state changes first, so the count and icon update immediately while
                    // the background work runs.
                    getData().setPraised(isBegin);
                    getData().setPraiseCount(getData().getPraiseCount() + 1);
                    // The record stores the comment id in the time field, the package name in the
                    // name field, type 2 and the new count as size, and is handed to the
                    // CommentManager with the praised flag.
                    FeatureInfo fInfo = new FeatureInfo();
                    fInfo.setTime(getData().getCommentId());
                    fInfo.setName(getData().getPackageName());
                    fInfo.setType(2);
                    fInfo.setSize(getData().getPraiseCount());
                    CommentManager.getInstance(getActivity()).storeComment(fInfo, isBegin);
                    setPraiseCount(getData().getPraiseCount() + "");
                    // The "+1" label appears with the animation and is hidden again by a post
                    // delayed 1000 ms; it exists only in layouts 1 and 4, which are also the only
                    // ones with the praise view.
                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.highopinion);
                    praiseAddView.setVisibility(View.VISIBLE);
                    praiseAddView.startAnimation(animation);
                    getActivity().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            praiseAddView.setVisibility(View.GONE);
                        }
                    }, 1000);

                    // Cache saving, updates to other open screens and the network request run off
                    // the UI thread, after the local update has already been shown.
                    TaskRunner.execute(new Runnable() {
                        @Override
                        public void run() {
                            // App comments and subject comments update different screens; the
                            // branch taken also depends on which activity hosts this card.
                            if (isNotSubjectComment()) {
                                if (getActivity() instanceof AppCommentDetailActivity) {
                                    ((AppCommentDetailActivity) getActivity()).saveCommentCache();
                                    if (getData() instanceof AppCommentInfo) {
                                        AppCommentReplyInfo info = new AppCommentReplyInfo(null);
                                        info.setComment(getData());
                                        CommentManager manager = CommentManager.getInstance(getActivity());
                                        MarketBaseActivity curActivity = manager.getCommentActivity();
                                        // Other screens are updated only when the CommentManager
                                        // holds a comment target; the screen that registered it
                                        // decides which update method is called.
                                        if (manager.getCommentInfo() != null) {
                                            if (curActivity instanceof AppDetailsActivity) {
                                                ((AppDetailsActivity) curActivity).getDetailPager().getDetailCommentView()
                                                        .applyNewReply(info);
                                                MarketBaseActivity father = manager.getReplyActivity();
                                                if (father != null && manager.getReplyInfo() != null) {
                                                    if (father instanceof CommentsListActivity) {
                                                        ((CommentsListActivity) father).syncReplyReadState(info);
                                                    }
                                                }

                                            } else if (curActivity instanceof CommentsListActivity) {
                                                ((CommentsListActivity) curActivity).syncReplyReadState(info);
                                            } else if (curActivity instanceof WebPageBaseActivity) {
                                                ((WebPageBaseActivity) curActivity).notifyPraiseOk(getData().getCommentId());
                                            }
                                        }
                                    }
                                } else if (getActivity() instanceof AppDetailsActivity) {
                                    // In the app details screen, the comments cache of the detail
                                    // pager's comment view is saved, then the list screen that
                                    // opened the reply, if any, is updated.
                                    AppDetailsActivity appDetailsActivity = (AppDetailsActivity) getActivity();

                                    if (appDetailsActivity != null
                                            && appDetailsActivity.getDetailPager() != null
                                            && appDetailsActivity.getDetailPager().getDetailCommentView() != null) {
                                        appDetailsActivity.getDetailPager().getDetailCommentView().saveCommentsCache();
                                    }

                                    CommentManager manager = CommentManager.getInstance(getActivity());
                                    MarketBaseActivity father = manager.getReplyActivity();
                                    if (manager.getReplyInfo() != null) {
                                        if (father instanceof CommentsListActivity) {
                                            AppCommentReplyInfo info = new SubjectDetailCommentReplyInfo(null);
                                            info.setComment(getData());
                                            ((CommentsListActivity) father).syncReplyReadState(info);
                                        }
                                    }
                                }
                            } else if (isSubjectComment()) {
                                AppCommentReplyInfo info = new SubjectDetailCommentReplyInfo(null);
                                info.setComment(getData());
                                CommentManager manager = CommentManager.getInstance(getActivity());
                                MarketBaseActivity curActivity = manager.getCommentActivity();
                                if (manager.getCommentInfo() != null) {
                                    if (curActivity instanceof SpecialSubDetailNewActivity) {
                                        ((SpecialSubDetailNewActivity) curActivity).applyReply(info);
                                        MarketBaseActivity father = manager.getReplyActivity();
                                        if (father != null && manager.getReplyInfo() != null) {
                                            if (father instanceof CommentsListActivity) {
                                                ((CommentsListActivity) father).syncReplyReadState(info);
                                            }
                                        }

                                    } else if (curActivity instanceof CommentsListActivity) {
                                        ((CommentsListActivity) curActivity).syncReplyReadState(info);
                                    } else if (curActivity instanceof WebPageBaseActivity) {
                                        ((WebPageBaseActivity) curActivity).notifyPraiseOk(getData().getCommentId());
                                    }
                                }
                            }

                            // The request carries the operation path collected so far; subject
                            // comments also send a subject type and id.
                            HighOpinionTask task = new HighOpinionTask(getActivity());
                            task.setPath(OpPathLabels.getPath());
                            if (isSubjectComment()) {
                                int subCommentType = 1;
                                long subID = 0L;

                                if (getData() instanceof SubjectDetailCommentInfo) {
                                    SubjectDetailCommentInfo commentInfo = (SubjectDetailCommentInfo) getData();
                                    SubjectInfoNew subInfo = commentInfo.getSubjectInfo();

                                    if (subInfo != null) {
                                        // A missing subject type of 0 is sent as 1, and with no
                                        // subject at all the type stays 1 and the id 0.
                                        subCommentType = subInfo.getType() != 0 ? subInfo.getType() : 1;
                                        subID = subInfo.getId();
                                    }
                                } else if (getData() instanceof SubjectDetailCommentReplyInfo) {
                                    SubjectDetailCommentReplyInfo replyInfo = (SubjectDetailCommentReplyInfo) getData();
                                    SubjectInfoNew subInfo = replyInfo.getSubject();
                                    if (subInfo != null) {
                                        subCommentType = subInfo.getType() != 0 ? subInfo.getType() : 1;
                                        subID = subInfo.getId();
                                    }
                                }

                                task.setParams(getData().getCommentId(), 2, subCommentType, subID);
                            } else {
                                task.setParams(getData().getCommentId(), 2);
                            }

                            task.request();
                        }
                    });
                } else {
                    getActivity().showToast(R.string.comment_approvaled,
                            Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    /**
     * Hook for the praise path label; 0 means no label is added.
     */
    protected int getPraiseId() {
    	return 0;
    }
    
    /**
     * Registers the parent comment with the CommentManager and opens the comment detail screen,
     * passing app info for app comments, the related app for subject top replies, and subject info
     * for other subject comments.
     */
    public void openDetailActivity() {
    	AppCommentInfo mInfo = null;
        if (getData() instanceof AppCommentInfo) {
        	mInfo = getData();
        } else if (getData() instanceof AppCommentReplyInfo) {
        	mInfo = ((AppCommentReplyInfo) getData()).getComment();
        }
        
        CommentManager.getInstance(getActivity()).setCommentTarget(getActivity(), mInfo);
        Intent intent = new Intent(getActivity(), AppCommentDetailActivity.class);
        if (isNotSubjectComment()) {
            // The app info is rebuilt field by field from the comment, since app comments carry
            // the app's details on themselves.
            AppInfo info = new AppInfo();
            info.setAppId(getData().getAppId());
            info.setPackageName(getData().getPackageName());
            info.setAuthor(getData().getAuthor());
            info.setAppName(getData().getAppName());
            info.setIconUrl(getData().getIconUrl());
            info.setVersionName(getData().getVersionName());
            info.setVersionCode(getData().getVersionCode());
            info.setDownloadCount(getData().getDownloadCount());
            info.setFileSize(getData().getAppSize());
            info.setCategoryName(getData().getCategoryName());
            info.setRating((float) getData().getRating());
            info.setDownloadCount(getData().getDownloadCount());
            info.setDescription(getData().getDescription());
            info.setAppType(getData().getAppType());
            info.setDownloadUrl(getData().getDownloadUrl());
            info.setSignature(getData().getSignature());
            info.setCategoryId(getData().getCategoryId());
            info.setUpdateTime(getData().getUpdateTime());
            intent.putExtra("EXTRA_APP_INFO", info);
        } else if (isSubjectTopReply()) {
            if (getData() instanceof SubjectDetailCommentReplyInfo) {
                intent.putExtra("EXTRA_APP_INFO", ((SubjectDetailCommentReplyInfo) getData()).getApp());
            } else {
                intent.putExtra("EXTRA_APP_INFO", ((SubjectDetailCommentInfo) getData()).getAppInfo());
            }
        } else {
            SubjectInfoNew subjectInfo = null;
            if (getData() instanceof SubjectDetailCommentReplyInfo) {
                subjectInfo = ((SubjectDetailCommentReplyInfo) getData()).getSubject();
            } else if (getData() instanceof SubjectDetailCommentInfo) {
                subjectInfo = ((SubjectDetailCommentInfo) getData()).getSubjectInfo();
            }
            intent.putExtra("EXTRA_SUB_INFO", subjectInfo);
        }

        // Reply types 2 and 3 pass the parent comment's id, and only when the data is a reply with
        // a parent; other types pass the comment's own id, e.g. a type 3 reply under comment 55
        // sends 55.
        switch (getData().getCommentType()) {
	        case 2:
	        case 3: {
	            if (getData() instanceof AppCommentReplyInfo) {
	                AppCommentReplyInfo replyInfo = (AppCommentReplyInfo) getData();
	                if (replyInfo.getComment() != null) {
	                	intent.putExtra("EXTRA_COMMENT_ID", replyInfo.getComment().getCommentId());
	                }
	            }
	            break;
	        }
	        default: {
            	intent.putExtra("EXTRA_COMMENT_ID", getData().getCommentId());
            	break;
	        }
        }

        // Started for a result with request code 102, so the hosting activity can react when the
        // detail screen returns.
        getActivity().startActivityForResult(intent, 102);
    }
}
