package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.priravan.market.model.AppCommentInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The comment list of one app on the comment screen: loads its first page, shows it in a list
 * that pages on by itself, puts the user's new comments on top and takes reply counts back from
 * the comment details screen.
 */
public class CommentHelper {

    private final MarketBaseActivity activity;
    private final AppInfo appInfo;
    private volatile List<AppCommentListInfo> comments = new ArrayList<AppCommentListInfo>();
    private final ScaleConfig markGrade = new ScaleConfig();
    private String path;
    private ListView listView;
    private CommentTab.CommentListAdapter adapter;

    public CommentHelper(MarketBaseActivity activity, AppInfo appInfo) {
        this.activity = activity;
        this.appInfo = appInfo;
    }

    /**
     * Loads the first 20 comments; runs off the main thread.
     *
     * @return whether the list can be shown
     */
    public boolean loadData(String path) {
        this.path = path;
        comments.clear();
        CommentsListRequest request = new CommentsListRequest(activity);
        request.setInput(appInfo.getAppId(), appInfo.getPackageName(), 0, 20);
        request.setOutput(comments, markGrade, 0);
        request.setPath(path);
        int code = request.execute();
        return code == 200 || code == 204;
    }

    public void initViews() {
        listView = new ListView(activity);
        listView.setBackgroundColor(activity.getResColor(R.color.bg_page));
        adapter = new CommentTab.CommentListAdapter(activity, comments, listView, path, appInfo);
        adapter.setAutoLoadEnabled(true);
        listView.setAdapter(adapter);
    }

    public View getRootView() {
        return listView;
    }

    /**
     * Puts the user's new comment at the top of the "new comments" group, which is made when
     * missing; its comment type counts the comments it holds.
     */
    public synchronized void addComment(AppCommentInfo info) {
        if (info == null || adapter == null) {
            return;
        }
        final List<AppCommentListInfo> sections = new ArrayList<AppCommentListInfo>(adapter.getSectionList());
        AppCommentListInfo newGroup = null;
        for (AppCommentListInfo group : sections) {
            if (group.getTotal() == 2) {
                newGroup = group;
                break;
            }
        }
        if (newGroup == null) {
            newGroup = new AppCommentListInfo();
            newGroup.setTotal(2);
            newGroup.setKey(activity.getResString(R.string.comment_new));
            newGroup.setItems(new ArrayList<AppCommentInfo>());
            sections.add(0, newGroup);
        }
        newGroup.addItem(info, -1);
        newGroup.setCommentType(newGroup.getCommentType() + 1);
        comments = sections;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.setSections(sections);
                }
            }
        });
    }

    /**
     * Takes the reply count of a comment back from the comment details screen (request 102).
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 102 || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        long commentId = data.getLongExtra("EXTRA_COMMENT_ID", 0);
        int count = data.getIntExtra("EXTRA_COMMENT_CNT", -1);
        if (commentId == 0 || count == -1) {
            return;
        }
        for (AppCommentListInfo group : comments) {
            if (group.getItems() == null) {
                continue;
            }
            for (AppCommentInfo comment : group.getItems()) {
                if (comment.getCommentId() == commentId && count > comment.getReplyCount()) {
                    comment.setReplyCount(count);
                    activity.notifyAdapter(adapter);
                }
            }
        }
    }

    /**
     * Lets go of the list when the screen closes.
     */
    public void release() {
        if (adapter != null) {
            adapter.unregisterListeners();
        }
        adapter = null;
        listView = null;
    }
}
