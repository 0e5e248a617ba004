/*
 * Shows one subject's detail screen with a banner summary, a list of comment sections and a bottom
 * bar for posting a comment. loadIntent builds the subject record and a first holder section from
 * the launching Intent before the base class builds the views. createContentView then lays out a
 * top footer, a stateful list that loads comments through fetchComments and a bottom input bar. A
 * sent comment goes to the server on a background task and, on success, is added locally to a
 * type-2 section without reloading. On back, a result Intent reports reads, likes, comments and
 * current counts only when one of those flags is set.
 */
package com.priravan.market.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.model.AppCommentInfo;
import com.priravan.market.model.AppCommentReplyInfo;
import com.priravan.market.model.SubjectDetailCommentInfo;
import com.priravan.market.model.SubjectInfoNew;
import com.priravan.market.ui.widget.MarketListView;
import com.azyx.play.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import unnamed.ActionBarLayout;
import unnamed.TaskRunner;
import unnamed.BaseMarketDialog;
import unnamed.BaseRequest;
import unnamed.ClickThrottle;
import unnamed.CommentData;
import unnamed.CommentManager;
import unnamed.CommentReplyRequest;
import unnamed.CommentResult;
import unnamed.DeviceUtils2;
import unnamed.OpPathLabels;
import unnamed.StatefulContentView;
import unnamed.SubjectCommentsAdapter;
import unnamed.SubjectDetailLoader;
import unnamed.SubjectFooterHolder;
import unnamed.TitleActionBar;
import unnamed.WebViewKeyboardFix;

/**
 * Implements the click listener for the send button and the title bar's navigation listener;
 * navigation goes through the same exitOnBack as the back key.
 */
public class SpecialSubDetailNewActivity extends ActionBarActivity implements
        View.OnClickListener, TitleActionBar.OnNavigationListener {
    private boolean isRead = false; // 刷新详情界面时使用
    private boolean isHighOpinion = false;// 浏览、赞过后刷新主界面
    private boolean isCommented = false; // 评论后刷新主界面

    private SubjectInfoNew subjectInfo; // 专题信息
    private int listPosition; // 通过评论或浏览进入详情界面时，要传入当前的列表位置，点击回退时通知主界面刷新该位置

    /**
     * Index 0 always holds the subject holder added in loadIntent (type Integer.MAX_VALUE); later
     * entries are comment sections. applyReply and addComment replace this field with a new list
     * built from the adapter's current sections.
     */
    private List<CommentData> items = new ArrayList<CommentData>(3);
    private SubjectFooterHolder footerHolder;
    private MarketListView listView; // 列表
    private SubjectCommentsAdapter adapter;

    private View shadeView = null;
    private View bottomBar = null;
    private volatile EditText commentInput = null; // 评论文字输入框
    private TextView commentRestText; // 可输入的字数
    private int entryType; // 入口类型
    private String pushInfo; // 推送参数

    @Override
    public void onCreate(Bundle state) {
        // loadIntent must run before super.onCreate, because createContentView reads footerHolder
        // and createActionBar reads subjectInfo, and only loadIntent assigns them.
        loadIntent();
        // An entry type of 2 pushes one more path id before this screen's own id; onDestroy later
        // unwinds the path back to that second id.
        if (entryType == 2) {
            OpPathLabels.appendId(196610L);
        }
        OpPathLabels.appendId(42991616L);
        super.onCreate(state);
        // The keyboard fix is attached only when the status bar is translucent.
        if (isStatusBarTranslucent()) {
            WebViewKeyboardFix.attach(this);
        }
    }

    /**
     * Sets the like flag that exitOnBack uses to decide whether to return a result.
     */
    public void setHighOpinion(boolean highOpinion) {
        this.isHighOpinion = highOpinion;
    }

    // 加载与Intent相关的信息
    private void loadIntent() {
        // Every field set here is assigned only inside the non-null Intent branch.
        long subjectId;
        String subjectTitle;
        int subjectType;
        Intent it = getIntent();
        if (it != null) {
            // 取专题的id
            subjectId = it.getLongExtra("SUBJECT_ID", -1);
            subjectTitle = it.getStringExtra("title");
            // Passes the subject id and title to the base activity as its arguments.
            setArgs(new Object[] {
                    subjectId, subjectTitle
            });

            // 取专题的类型
            subjectType = it.getIntExtra("EXTRA_SUBJECT_TYPE", 1);

            // 取当前点击列表的位置
            listPosition = it.getIntExtra("SUBJECT_LIST_POSITION", -1);

            // Defaults to 0; only the value 2 changes the path labels in onCreate.
            entryType = it.getIntExtra("EXTRA_TYPE", 0);
            pushInfo = it.getStringExtra("EXTRA_PUSHINFO");

            // 取专题的数据封装子
            subjectInfo = new SubjectInfoNew();
            subjectInfo.setId(subjectId);
            subjectInfo.setType(subjectType);
            subjectInfo.setTitle(subjectTitle);

            // finish() does not return, so the rest of this block still runs and items and
            // footerHolder are still set.
            if (subjectId < 0) {
                finish();
            }

            // Clearing first ensures the holder below ends up at index 0, which initViews,
            // scrollToFirstComment and applyReply all rely on.
            items.clear();
            // 加上专题点赞的Holder
            CommentData subjectGoodHolder = new CommentData();
            subjectGoodHolder.setSubjectInfo(subjectInfo);
            // Integer.MAX_VALUE marks this entry as the subject holder, not a comment section;
            // applyReply skips entries with this type.
            subjectGoodHolder.setType(Integer.MAX_VALUE);
            subjectGoodHolder.setTitle("");
            subjectGoodHolder.setTotalCount(0);
            items.add(subjectGoodHolder);

            // The footer is built on the same holder object that sits in items, so the footer and
            // the list share one CommentData.
            footerHolder = new SubjectFooterHolder(this, subjectGoodHolder);
        }
    }

    @Override
    public View createContentView() {
        // 加上图文详细的Holder，评论标题的Holder及相应的间隔线
        RelativeLayout rl = new RelativeLayout(this);
        // Id 1 is the anchor for the list's BELOW rule further down.
        footerHolder.getRootView().setId(1);
        // Kept hidden until initViews has built the list.
        footerHolder.getRootView().setVisibility(View.GONE);
        footerHolder.getRootView().setBackgroundResource(
                R.drawable.bg_feature_list_left_normal);

        shadeView = new View(this);
        shadeView.setBackgroundColor(Color.TRANSPARENT);
        // Id 2 is the anchor for the list's ABOVE rule.
        shadeView.setId(2);
        // The transparent 51dp shade keeps the list's bottom edge above the area where the bottom
        // bar is drawn; setBottomBarVisibility shows it together with the bar.
        shadeView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams rlpShade = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, dip2px(51.0F));// 51
        rlpShade.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rl.addView(shadeView, rlpShade);

        RelativeLayout.LayoutParams rlpSubject = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, dip2px(35.0F));// 35
        rlpSubject.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rl.addView(footerHolder.getRootView(), rlpSubject);

        // 加上列表
        StatefulContentView sv = new StatefulContentView(this) {
            @Override
            public boolean bindContent(View view) {
                return fetchComments();
            }

            @Override
            public boolean isContentView() {
                // items already counts the holder from loadIntent, so this check passes even when
                // no comment section was loaded.
                return hasItems();
            }

            @Override
            public View createContentView() {
                return initViews();
            }
        };
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlp.addRule(RelativeLayout.ABOVE, 2);
        rlp.addRule(RelativeLayout.BELOW, 1);
        rl.addView(sv, rlp);

        bottomBar = inflateView(R.layout.comment_bottom);
        // 设置提交按钮的监听函数
        bottomBar.findViewById(R.id.comment_send).setOnClickListener(this);

        // 设置文本输入框的监听函数
        commentRestText = (TextView) bottomBar
                .findViewById(R.id.comment_txt_rest);
        commentInput = (EditText) bottomBar.findViewById(R.id.comment_content);
        // Caps input at 300 characters; the counter below is computed against the same 300.
        commentInput.setFilters(new InputFilter[] {
            new InputFilter.LengthFilter(300)
        });
        commentInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Empty text skips this block, so clearing the field does not hide the counter
                // here; the send path hides it separately.
                if (s.length() >= 1) {
                    // 超过280个字才提示还可输入多少
                    if (s.length() >= 280) {
                        // Shown only from 280 characters on; for example, 285 characters typed
                        // gives 300 - 285 = 15 remaining in the tip.
                        String strResTip = String.format(
                                getString(R.string.comment_reset),
                                300 - s.length());
                        commentRestText.setText(strResTip);
                        commentRestText.setVisibility(View.VISIBLE);
                    } else {
                        commentRestText.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rl.addView(bottomBar, rlp);

        // Starts the load that calls fetchComments and then initViews.
        sv.startLoad();

        return rl;
    }
    
    /**
     * Merges a reply into the comment CommentManager currently holds, then refreshes the adapter.
     * It does nothing until the adapter exists or when either the reply or the current comment is
     * null.
     */
    public void applyReply(AppCommentReplyInfo reply) {
        if (reply == null || adapter == null)
            return;
        CommentManager mgr = CommentManager.getInstance(this);
        AppCommentInfo comment = mgr.getCommentInfo();
        if (comment == null)
            return;
        // A reply with no parent reply is a direct reply; it marks the comment as replied and
        // raises its count once, so a second direct reply does not count again.
        if (reply.getParentReply() == null) {
            if (!comment.isReplied()) {
                comment.setReplied(true);
                comment.setReplyCount(comment.getReplyCount() + 1);
            } 
        } else {
            // Works on a new list built from the adapter's sections, so section objects and
            // comments are the ones the adapter shows.
            items = new ArrayList<CommentData>(adapter.getSectionList());
            for (CommentData item : items) {
            	// Skips the subject holder and sections with no rows.
            	if (item.getType() == Integer.MAX_VALUE || item.getRowCount() == 0)
            		continue;
                if (item.getComments().contains(comment)) {
                    List<AppCommentReplyInfo> replies = comment.getReplies();
                    // With no reply previews yet, the reply becomes the only preview and the list
                    // count rises by one.
                    if (replies == null) {
                        replies = new ArrayList<AppCommentReplyInfo>();
                        replies.add(reply);
                        comment.setReplies(replies);
                        comment.setReplyListCount(comment.getReplyListCount() + 1);
                    } else {
                        // The newest reply goes to the front. With two or more previews the last
                        // one is dropped first, so [a, b] becomes [r, a]. With a single preview
                        // equal to the reply and an unchanged list count, that preview is
                        // replaced, not duplicated.
                        if (replies.size() >= 2) {
                            replies.remove(replies.size() - 1);
                        } else if (replies.size() == 1 && comment.getReplyListCount() == reply.getReplyListCount()) {
                            AppCommentReplyInfo top = replies.get(0);
                            if (top.equals(reply)) {
                                replies.remove(0);
                            }
                        }
                        replies.add(0, reply);
                        // Counts are taken from the reply itself here, not incremented.
                        comment.setReplyCount(reply.getReplyCount());
                        comment.setReplyListCount(reply.getReplyListCount());
                    }
                }                
            }
        } 
        refreshAdapter(adapter);
    }

    /**
     * The shade follows the bar's visibility, and only when the bar has been inflated.
     */
    private void setBottomBarVisibility(int vis) {
        if (bottomBar != null) {
            if (shadeView != null) {
                shadeView.setVisibility(vis);
            }
            bottomBar.setVisibility(vis);
        }
    }

    /**
     * Called once the stateful view has content: it adds the banner as a list header and binds the
     * adapter to items.
     */
    protected View initViews() {
        listView = new MarketListView(this);
        listView.addHeaderView(createBannerView());
        adapter = new SubjectCommentsAdapter(this, items, subjectInfo,
                listView, OpPathLabels.getPath(), pushInfo);
        // Subtracts the rows of the holder at index 0 from the adapter's loaded count, so those
        // rows are not counted as loaded comments.
        adapter.setLoadedCount(adapter.getLoadedCount() - items.get(0).getRowCount());
        adapter.registerListeners();
        adapter.setLoadMoreEnabled(true);
        listView.setAdapter(adapter);
        listView.setDivider(null);

        // The footer and bottom bar become visible only now that the list exists.
        footerHolder.refresh();
        footerHolder.getRootView().setVisibility(View.VISIBLE);
        setBottomBarVisibility(View.VISIBLE);

        return listView;
    }

    /**
     * Counts comments in every section after the holder and, when there is at least one, scrolls
     * to the row just past the holder on the UI thread.
     */
    public void scrollToFirstComment() {
        int count = 0;
        for (int i = 1; i < items.size(); i++) {
            CommentData it = items.get(i);
            if (it.getComments() != null) {
                count += it.getComments().size();
            }
        }
        if (count > 0) {
            adapter.isFirstItemSpecial();
            postOnUiThread(new Runnable() {
                public void run() {
                    if (listView != null && items.get(0) != null) {
                        // For example, a holder of 2 rows and 1 header view gives 2 + 1 + 1 = 4.
                        int selection = items.get(0).getRowCount() + 1
                                + listView.getHeaderViewsCount();
                        // Skips setSelection when the list is already showing that position at its
                        // top.
                        if (selection != listView.getFirstVisiblePosition()) {
                            listView.setSelection(selection);
                        }
                    }
                }
            });
        }
    }

    protected boolean hasItems() {
        return items.size() > 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initViews registers listeners too; this re-registers them after onPause has removed
        // them.
        if (adapter != null) {
            adapter.registerListeners();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.unregisterListeners();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters listeners again, unwinds the path labels to this screen's id and clears the
        // comment and reply targets in the shared CommentManager, so they do not outlive this
        // screen.
        super.onDestroy();
        if (adapter != null) {
            adapter.unregisterListeners();
        }
        OpPathLabels.removeBackward(42991616L, true);
        OpPathLabels.removeToLastUiNode();
        OpPathLabels.beginBackward();
        CommentManager.getInstance(this).setCommentTarget(null, null);
        CommentManager.getInstance(this).setReplyTarget(null, null);
    }

    /**
     * A result is set only if the subject was read, liked or commented on; otherwise the caller
     * gets the default result.
     */
    @Override
    protected boolean exitOnBack() {
        if (isRead || isHighOpinion || isCommented) {
            Intent it = new Intent();
            it.putExtra("RESULT_DATA_ISREAD", isRead);
            it.putExtra("RESULT_DATA_ISHIGHOPINION",
                    isHighOpinion);
            // Returns the list position the caller passed in, so it can refresh that row.
            it.putExtra("SUBJECT_LIST_POSITION", listPosition);
            it.putExtra("RESULT_DATA_ISCOMMENT", isCommented);
            it.putExtra("SUBJECT_ID",
                    subjectInfo.getId());
            // Also returns the current read, like and comment totals, which addComment may have
            // raised.
            if (subjectInfo != null) {
                it.putExtra("SUBJECT_ITEM_READTOTAL",
                        subjectInfo.getReadTotal());
                it.putExtra("SUBJECT_ITEM_APPROVETOTAL",
                        subjectInfo.getApproveTotal());
                it.putExtra("EXTRA_SUBJECT_ITEM_COMMENT",
                        subjectInfo.getCommentCount());
            }
            setResult(RESULT_OK, it);
        }
        return super.exitOnBack();
    }

    /**
     * A 200 response marks the subject as read; other codes still count as loaded unless
     * BaseRequest treats them as errors.
     */
    protected boolean fetchComments() {
        int stateCode = new SubjectDetailLoader(this).loadDetailComments(items,
                OpPathLabels.getPath(), entryType, listPosition, pushInfo);
        if (HttpURLConnection.HTTP_OK == stateCode) {
            isRead = true;
            return true;
        }
        return !BaseRequest.isErrorCode(stateCode);
    }

    @Override
    public ActionBarLayout createActionBar() {
        TitleActionBar actionBar = new TitleActionBar(this);
        actionBar.setActionVisibility(-4, View.VISIBLE);
        actionBar.setActionVisibility(-1, View.VISIBLE);
        actionBar.setOnNavigationListener(this);
        actionBar.setTitle(subjectInfo.getTitle());
        return actionBar;
    }

    @Override
    public void onNavigate() {
        exitOnBack();
    }

    /**
     * Builds the list header from the subject summary. Top padding is always set, and bottom
     * padding only when DeviceUtils2 asks for it; a null subject leaves the inflated view
     * unchanged.
     */
    private View createBannerView() {
        View banner = inflateView(R.layout.banner_text_holder);
        TextView tv = (TextView) banner.findViewById(R.id.banner_text_holder_txt);
        if (subjectInfo != null) {
            tv.setText(subjectInfo.getSummary());
            int space = getDimensionPixel(R.dimen.banner_text_spacing);
            if (DeviceUtils2.needsBottomSpacing()) {
                tv.setPadding(0, space, 0, space);
            } else {
                tv.setPadding(0, space, 0, 0);
            }
        }
        return banner;
    }

    /**
     * Adds a newly posted comment locally. Every type-2 section gets the comment and a raised
     * total; the loop does not stop at the first match. When none exists, a new type-2 section
     * titled with the comment_new string is appended.
     */
    public synchronized void addComment(SubjectDetailCommentInfo newComment) {
        if (adapter != null && newComment != null) {
            // Called on the UI thread, so the sections are changed and the adapter is updated
            // together, before the list is laid out again.
            items = new ArrayList<CommentData>(adapter.getSectionList());
            if (items != null) {
                int typeSpecialIndex = -1;
                if (items.size() > 0) {
                    for (int i = 0; i < items.size(); i++) {
                        CommentData data = items.get(i);
                        if (data.getType() == 2) {
                            data.addComment(newComment, -1);
                            data.setTotalCount(data.getTotalCount() + 1);
                            typeSpecialIndex = i;
                        }
                    }
                }
                if (typeSpecialIndex == -1) {
                    CommentData special = new CommentData();
                    special.setType(2);
                    special.setTitle(getResString(R.string.comment_new));
                    special.setComments(new ArrayList<SubjectDetailCommentInfo>());
                    special.addComment(newComment, -1);
                    special.setTotalCount(special.getTotalCount() + 1);
                    items.add(special);
                }

                // run() is called directly, so setSections, the comment count and the footer
                // refresh happen on the calling thread before the method returns.
                new Runnable() {

                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.setSections(items);
                        }
                        if (subjectInfo != null) {
                            subjectInfo.setCommentCount(subjectInfo.getCommentCount() + 1);
                        }
                        if (footerHolder != null) {
                            footerHolder.refresh();
                        }
                    }
                }.run();
            }
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.comment_send: {
                if (commentInput != null && !ClickThrottle.isFastClick(1000)) {
                    // Takes the text as a String on the UI thread, so the background task reads a
                    // fixed value.
                    final String content = "" + commentInput.getEditableText();
                    if (content.length() < 1) {
                        showToast(getString(R.string.comment_too_short), Toast.LENGTH_SHORT);
                    } else {
                        CommentManager.getInstance(this).showSendingDialog(this);
                        // The path is read here, before the task runs, so the request uses the
                        // path current at the moment of the click.
                        final String path = OpPathLabels.getPath();
                        TaskRunner.execute(new Runnable() {

                            @Override
                            public void run() {
                                CommentReplyRequest req = new CommentReplyRequest(
                                        SpecialSubDetailNewActivity.this);
                                req.setPath(path);
                                req.setInput(content, Long.valueOf(subjectInfo.getId()), "", "", Integer.valueOf(1),
                                        Integer.valueOf(0), Integer.valueOf(2));
                                CommentResult result = new CommentResult();
                                StringBuilder replyId = new StringBuilder();
                                // Blocks the background thread until the server answers; replyId
                                // is filled with the new comment's id.
                                int stateCode = req.setOutput(result, replyId).send();
                                // The sending dialog is dismissed and the counter hidden whatever
                                // the response code is.
                                CommentManager.getInstance(SpecialSubDetailNewActivity.this)
                                        .dismissSendingDialog(SpecialSubDetailNewActivity.this);
                                postOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        commentRestText.setVisibility(View.GONE);
                                    }
                                });
                                // On 200 the input is cleared, the keyboard hidden and a local
                                // comment created, so the list updates without a reload.
                                if (stateCode == HttpURLConnection.HTTP_OK) {
                                    showToast(getString(R.string.commit_success), Toast.LENGTH_SHORT);
                                    postOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            commentInput.setText("");
                                        }
                                    });
                                    hideInputMethod();
                                    final SubjectDetailCommentInfo special = SubjectDetailCommentInfo.create(SpecialSubDetailNewActivity.this, content, subjectInfo, false);
                                    // Requires replyId to hold a decimal id; Long.parseLong throws
                                    // NumberFormatException otherwise.
                                    special.setId(Long.parseLong(replyId.toString()));
                                    special.setType(2);
                                    // Manually add the comment to the list
                                    postOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Posted to the UI thread because addComment changes
                                            // the adapter's sections directly.
                                            addComment(special);
                                        }
                                    });
                                    isCommented = true;
                                } else if (stateCode == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
                                    postOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            commentInput.setText("");
                                            hideInputMethod();
                                            BaseMarketDialog.Builder builder = new BaseMarketDialog.Builder(SpecialSubDetailNewActivity.this);
                                            builder.setContentText(result.getMessage())
                                            .setTitle(R.string.dialog_exit_title)
                                            .setPositiveButtonText(R.string.comment_postive_know)
                                            .setCancelable(false)
                                            .setPositiveButtonListener(new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                        int which) {
                                                    dismissDialogById(54739763);
                                                }});
                                            BaseMarketDialog bmd = builder.create();
                                            addDialog(54739763, bmd);
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
                break;
            }
            default:
                break;
        }
    }
}
