/*
 * Builds a subject footer row with three parts: a date with a calendar icon, a clickable comment
 * count and a clickable approval count with a praise icon. It also creates a "+1" label that
 * floats at the top right. initHeader creates these views only when the holder has data; otherwise
 * the setters find null views and do nothing. bindSubject copies the SubjectInfoNew date, counts
 * and approval state into the views, and refresh calls it. onClick handles an approval by updating
 * the model and views locally, playing the +1 animation, storing the action through CommentManager
 * and sending a HighOpinionTask on TaskRunner. A click on the comment block either scrolls to the
 * comments or opens the comment list, depending on the hosting activity.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.priravan.market.model.SubjectInfoNew;
import com.priravan.market.ui.CommentsListActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.SpecialSubDetailNewActivity;
import com.priravan.market.ui.SpecialSubDetailNewWapActivity;
import com.azyx.play.R;

public class SubjectFooterHolder extends SectionHeader<SubjectItem> implements
        OnClickListener {
    /**
     * All of these stay null unless initHeader ran with non-null data.
     */
    private TextView dateView, commentCountView, approvalCountView,
            plusOneView;
    private ImageView approvalIcon;

    public SubjectFooterHolder(MarketBaseActivity activity, SubjectItem data) {
        super(activity, data, null);
    }

    public void setDate(String date) {
        // An empty date leaves the previous text in place.
        if (dateView != null && !StringUtils2.isEmpty(date))
            dateView.setText(date);
    }

    public void setCommentCount(String count) {
        if (commentCountView != null && !StringUtils2.isEmpty(count))
            commentCountView.setText(count);
    }
    public void setApprovalCount(String count) {
        if (commentCountView != null && !StringUtils2.isEmpty(count))
            approvalCountView.setText(count);
    }
    public void setApprovalState(boolean isChecked) {
        if(approvalIcon!=null){
            // Swaps the background between the focused and normal praise drawables.
            if(isChecked){
                approvalIcon.setBackgroundDrawable(getActivity().getDrawableById(R.drawable.ic_praise_focus));
            }else{
                approvalIcon.setBackgroundDrawable(getActivity().getDrawableById(R.drawable.ic_praise_normal));
            }
        }
        
    }
    
    /**
     * Does nothing when there is no subject info. Counts go through BannerSubjectHolder.formatCount
     * into the string resources.
     */
    public void bindSubject() {
        // With no subject info attached, nothing is updated and the views keep whatever they
        // showed.
        SubjectInfoNew sin = getData().getSubjectInfo();
        if(sin != null) {
            setDate(sin.getDate());
            // Each count is formatted by BannerSubjectHolder.formatCount before being inserted
            // into its string resource.
            setCommentCount(getActivity().formatString(R.string.subject_comment, new Object[]{BannerSubjectHolder.formatCount(sin.getCommentCount())}));
            setApprovalCount(getActivity().formatString(R.string.subject_approval, new Object[]{BannerSubjectHolder.formatCount(sin.getApprovalCount())}));
            setApprovalState(sin.isApproved());
        }
     }
    public void setPlusOneVisible(boolean visible) {
    }

    /** Same as bindSubject; the subject pages call it by this name. */
    public void refresh() {
        bindSubject();
    }

    @Override
    protected View initHeader() {
        // The outer layout is returned even when there is no data, but it is then empty.
        RelativeLayout header = new RelativeLayout(getActivity());
        if(getData() != null) {
            RelativeLayout relateLayout = new RelativeLayout(getActivity());
            relateLayout.setBackgroundColor(Color.WHITE);
            AppStateManager.getInstance();
            final int iconWidth = getActivity().dipToPx(15);
            // Each of the date and comment blocks gets a third of the screen minus the icon width.
            // Example: screenWidth 1080 and dipToPx(15) returning 45 gives 1080/3 - 45 = 315 px.
            final int txtWidth = AppStateManager.screenWidth/3 - iconWidth;
            
            ImageView calendarIcon = new ImageView(getActivity());
            // Numeric ids let sibling rules refer to these views. The date's RIGHT_OF rule uses
            // this id, the count text uses 101, and the praise icon is placed LEFT_OF id 1.
            calendarIcon.setId(100);
            calendarIcon.setBackgroundDrawable(getActivity().getDrawableById(R.drawable.ic_calendar));
            RelativeLayout.LayoutParams clp = new RelativeLayout.LayoutParams(iconWidth,iconWidth);
            clp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            clp.addRule(RelativeLayout.CENTER_VERTICAL);
            relateLayout.addView(calendarIcon, clp);

            this.dateView = new TextView(getActivity());
            dateView.setId(R.id.subjectnew_holder_footer_left);
            dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getActivity().getDimensionValue(R.dimen.banner_app_txt_title_bottom));
            dateView.setTextColor(getActivity().getColorValue(R.color.banner_title_txt_bottom));
            dateView.setSingleLine();
            dateView.setEllipsize(TextUtils.TruncateAt.END);
            dateView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                            txtWidth,LayoutParams.MATCH_PARENT);
            rl.addRule(RelativeLayout.RIGHT_OF, calendarIcon.getId());
            rl.addRule(RelativeLayout.CENTER_VERTICAL);
            rl.leftMargin = getActivity().dipToPx(4);
            relateLayout.addView(dateView, rl);
            
            RelativeLayout commentLayout = new RelativeLayout(getActivity());
            commentLayout.setId(R.id.subjectnew_holder_footer_middle);
            // The whole comment block is the click target. Its id selects the comment case in
            // onClick.
            commentLayout.setOnClickListener(this);
            ImageView commentIcon = new ImageView(getActivity());
            commentIcon.setId(101);
            commentIcon.setBackgroundDrawable(getActivity().getDrawableById(R.drawable.ic_comment_sub));
            clp = new RelativeLayout.LayoutParams(iconWidth,iconWidth);
            clp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            clp.addRule(RelativeLayout.CENTER_VERTICAL);
            commentLayout.addView(commentIcon, clp);
            
            commentCountView = new TextView(getActivity());
            commentCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getActivity().getDimensionValue(R.dimen.banner_app_txt_title_bottom));
            commentCountView.setTextColor(getActivity().getColorValue(R.color.banner_title_txt_bottom));
            commentCountView.setSingleLine();
            commentCountView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            commentCountView.setEllipsize(TextUtils.TruncateAt.END);

            rl = new RelativeLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
            rl.addRule(RelativeLayout.RIGHT_OF, commentIcon.getId());
            rl.addRule(RelativeLayout.CENTER_VERTICAL);
            rl.leftMargin = getActivity().dipToPx(4);
            commentLayout.addView(commentCountView, rl);

            rl = new RelativeLayout.LayoutParams(
                             txtWidth,LayoutParams.MATCH_PARENT);
            // Places the comment block right after the date by the date view's resource id.
            rl.addRule(RelativeLayout.RIGHT_OF, R.id.subjectnew_holder_footer_left);
            rl.addRule(RelativeLayout.CENTER_VERTICAL);
            relateLayout.addView(commentLayout, rl);

            //approval item:
            RelativeLayout approvalLayout = new RelativeLayout(getActivity());
            // onClick matches this id to run the approval path.
            approvalLayout.setId(R.id.subjectnew_holder_header_approval);
            approvalLayout.setOnClickListener(this);
            
            approvalCountView = new TextView(getActivity());
            approvalCountView.setId(1);
            approvalCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getActivity().getDimensionValue(R.dimen.banner_app_txt_title_bottom));
            approvalCountView.setTextColor(getActivity().getColorValue(R.color.banner_title_txt_bottom));
            approvalCountView.setSingleLine();
            approvalCountView.setEllipsize(TextUtils.TruncateAt.END);
            rl = new RelativeLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The count is pinned to the right edge and the praise icon sits just left of it, so
            // both stay right-aligned.
            rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rl.addRule(RelativeLayout.CENTER_VERTICAL);
            rl.leftMargin = getActivity().dipToPx(4);
            approvalLayout.addView(approvalCountView, rl);
            
            approvalIcon = new ImageView(getActivity());
            approvalIcon.setId(103);
            approvalIcon.setBackgroundDrawable(getActivity().getDrawableById(R.drawable.ic_praise_normal));
            rl = new RelativeLayout.LayoutParams(iconWidth,iconWidth);
            rl.addRule(RelativeLayout.LEFT_OF, approvalCountView.getId());
            rl.addRule(RelativeLayout.CENTER_VERTICAL);
            approvalLayout.addView(approvalIcon,rl);
            int padding = getActivity().getDimensionValue(R.dimen.banner_multi_padding);
            approvalLayout.setPadding(0, 0, padding, 0);
            rl = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            // ALIGN_PARENT_RIGHT combined with RIGHT_OF the comment block stretches the approval
            // block from the end of the comment block to the right edge.
            rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rl.addRule(RelativeLayout.CENTER_VERTICAL);
            rl.addRule(RelativeLayout.RIGHT_OF, R.id.subjectnew_holder_footer_middle);
            relateLayout.addView(approvalLayout, rl);
            // The same dimension pads the row's left edge and the approval block's right edge,
            // giving equal margins on both sides.
            relateLayout.setPadding(padding, 0, 0, 0);
            header.addView(relateLayout);
            // Added to the outer header, not the row, so it can overlap the row at the top right.
            // It stays hidden until an approval click.
            plusOneView = new TextView(getActivity());
            plusOneView.setText("+1");
            plusOneView.setTextColor(0xffff0000);
            plusOneView.setVisibility(View.GONE);
            plusOneView.setPadding(0, 0, padding, 0);
            final RelativeLayout.LayoutParams lp =
                    new RelativeLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.topMargin = getActivity().dipToPx(5);
            header.addView(plusOneView, lp);
        }
        this.root = header;
        return root;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.subjectnew_holder_header_approval:
                final SubjectInfoNew subjectInfo = getData().getSubjectInfo();
                if(subjectInfo!=null){
                    // Only a subject that is not yet approved can be approved. A second click
                    // shows a toast, and this path has no way to undo an approval.
                    boolean isChecked = !subjectInfo.isApproved();
                    if(isChecked){
                        //高观点
                        subjectInfo.setApproved(true);
                        setApprovalState(subjectInfo.isApproved());
                        // The count is increased and shown locally before the network request
                        // runs, so the view updates without waiting for it.
                        subjectInfo.setApprovalCount(subjectInfo.getApprovalCount()+ 1);
                        setApprovalCount(getActivity().formatString(R.string.subject_approval, new Object[]{BannerSubjectHolder.formatCount(subjectInfo.getApprovalCount())}));
                        // The subject id goes in time, the subject type as text in name, type is
                        // 1, and the new count goes in size. The record is stored with the flag
                        // true.
                        FeatureInfo info = new FeatureInfo();
                        info.setTime(subjectInfo.getSubjectId());
                        info.setName(subjectInfo.getSubjectType()+"");
                        info.setType(1);
                        info.setSize(subjectInfo.getApprovalCount());
                        CommentManager.getInstance(getActivity()).storeComment(info,isChecked);
                        
                        Animation showAnim =  AnimationUtils.loadAnimation(getActivity(), R.anim.highopinion);
                        plusOneView.setVisibility(View.VISIBLE);
                        plusOneView.startAnimation(showAnim);
                        // The label is hidden after 1000 ms whatever the animation's length.
                        getActivity().runDelayed(new Runnable() {
                            @Override
                            public void run() {
                                plusOneView.setVisibility(View.GONE);
                            }
                        }, 1000);
                        // Tells the detail page that the approval happened.
                        if(getActivity() instanceof SpecialSubDetailNewActivity){
                            ((SpecialSubDetailNewActivity)getActivity()).setHighOpinion(true);
                        }
                        // The request runs on TaskRunner. subjectInfo is final so the Runnable can
                        // capture it, and the activity is checked again when the task runs.
                        TaskRunner.execute(new Runnable() {
                            
                            @Override
                            public void run() {
                                if (getActivity() == null) {
                                    return;
                                }
                                HighOpinionTask task = new HighOpinionTask(getActivity());
                                String path = OpPathLabels.getPath();
                                task.setPath(path);
                                task.setParams(subjectInfo.getSubjectId(), 1, subjectInfo.getSubjectType()).execute();
                            }
                        });
                    }else{
                        getActivity().showToast(R.string.comment_approvaled, 0);
                    }
                }
                
                break;
            case R.id.subjectnew_holder_footer_middle:
                // The detail activity scrolls to its first comment. The web-view variant opens
                // CommentsListActivity with the subject under "EXTRA_SUBJECT_INFO", but only when
                // the count is above zero. Any other host activity does nothing.
                if(getActivity() instanceof SpecialSubDetailNewActivity) {
                    ((SpecialSubDetailNewActivity) getActivity())
                            .scrollToFirstComment();
                } else if(getActivity() instanceof SpecialSubDetailNewWapActivity) {
                    SubjectInfoNew sub = getData().getSubjectInfo();
                    if(sub != null && sub.getCommentCount() > 0) {
                        // CommentManager is given the current activity before the comment list is
                        // launched.
                        CommentManager.getInstance(getActivity()).setPageActivity(getActivity());
                        Intent intent = new Intent(getActivity(), CommentsListActivity.class);
                        intent.putExtra("EXTRA_SUBJECT_INFO", sub);
                        getActivity().startActivity(intent);
                    }
                } 
                break;
        }
    }

}
