/*
 * Inflates a forum block with three post rows and binds them from the first three entries of a
 * list. A "more" area appears when the list holds more than three entries. A tap on a row opens
 * that post, and a tap on the style area opens the app's forum. Tapping a row maps it back to the
 * list entry at the same index. Before starting a screen, both tap paths store an int under
 * "DETAILS" in MemoryCache: 7 for the forum and 4 for a post.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AreaItemInfo;
import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.WebPageActivity;
import com.priravan.market.ui.zhiyoo.ForumDetailsActivity;
import com.priravan.market.ui.zhiyoo.PostDetailsActivity;
import com.azyx.play.R;

import java.util.List;

public class ForumSection implements View.OnClickListener {

    private AppDetailsActivity activity;

    private AppInfo appInfo;

    private View root;

    /**
     * Index i across these eight arrays belongs to row i and to entry i of the bound list.
     */
    private View[] forumViews = new View[3];
    private TextView[] markViews = new TextView[3];
    private TextView[] titleViews = new TextView[3];
    private TextView[] summaryViews = new TextView[3];
    private TextView[] nickViews = new TextView[3];
    private TextView[] timeViews = new TextView[3];
    private TextView[] countViews = new TextView[3];
    private View[] lineViews = new View[3];

    private List<AreaItemInfo> forums;
    /**
     * styleLayout gets the click listener only when more than three entries are bound, and it then
     * opens the forum itself.
     */
    private RelativeLayout styleLayout;
    private LinearLayout moreLayout;


    public ForumSection(AppDetailsActivity activity, AppInfo appInfo) {
        this.activity = activity;
        this.appInfo = appInfo;
        initViews();
    }

    /**
     * Runs from the constructor, before bindForums, because binding indexes straight into every
     * array filled here.
     */
    private void initViews() {
        root = activity.inflateView(R.layout.app_introduction_forum);

        forumViews[0] = root.findViewById(R.id.layout_forum_one);
        forumViews[1] = root.findViewById(R.id.layout_forum_two);
        forumViews[2] = root.findViewById(R.id.layout_forum_three);

        markViews[0] = (TextView) root.findViewById(R.id.txt_forum_mark_one);
        markViews[1] = (TextView) root.findViewById(R.id.txt_forum_mark_two);
        markViews[2] = (TextView) root.findViewById(R.id.txt_forum_mark_three);

        titleViews[0] = (TextView) root.findViewById(R.id.txt_forum_title_one);
        titleViews[1] = (TextView) root.findViewById(R.id.txt_forum_title_two);
        titleViews[2] = (TextView) root.findViewById(R.id.txt_forum_title_three);

        summaryViews[0] = (TextView) root.findViewById(R.id.txt_forum_summary_one);
        summaryViews[1] = (TextView) root.findViewById(R.id.txt_forum_summary_two);
        summaryViews[2] = (TextView) root.findViewById(R.id.txt_forum_summary_three);

        nickViews[0] = (TextView) root.findViewById(R.id.txt_forum_nick_one);
        nickViews[1] = (TextView) root.findViewById(R.id.txt_forum_nick_two);
        nickViews[2] = (TextView) root.findViewById(R.id.txt_forum_nick_three);

        timeViews[0] = (TextView) root.findViewById(R.id.txt_forum_time_one);
        timeViews[1] = (TextView) root.findViewById(R.id.txt_forum_time_two);
        timeViews[2] = (TextView) root.findViewById(R.id.txt_forum_time_three);

        countViews[0] = (TextView) root.findViewById(R.id.txt_forum_count_one);
        countViews[1] = (TextView) root.findViewById(R.id.txt_forum_count_two);
        countViews[2] = (TextView) root.findViewById(R.id.txt_forum_count_three);

        lineViews[0] = root.findViewById(R.id.line_one);
        lineViews[1] = root.findViewById(R.id.line_two);
        lineViews[2] = root.findViewById(R.id.line_three);

        styleLayout = (RelativeLayout) root.findViewById(R.id.layout_forum_style);
        moreLayout = (LinearLayout) root.findViewById(R.id.layout_forum_more);
    }

    public View getRootView() {
        return root;
    }

    /**
     * Returns true for any non-empty list, even one whose entries are all null. A null or empty
     * list returns false and changes nothing. For example, 5 entries bind rows 0 to 2 and show the
     * more area; exactly 3 entries bind all three rows and show no more area.
     */
    public boolean bindForums(List<AreaItemInfo> forums) {
        boolean result = false;
        if (forums != null && forums.size() > 0) {
            this.forums = forums;
            int forumSize = forums.size();
            for (int i = 0; i < forumSize && i <= 2; i++) {
                AreaItemInfo info = forums.get(i);
                if (info != null) {
                    forumViews[i].setVisibility(View.VISIBLE);
                    forumViews[i].setOnClickListener(this);
                    lineViews[i].setVisibility(View.VISIBLE);
                    // The mark is shown only when StringUtils2.isEmpty(mark, true) is false. It is
                    // never hidden here, so a row that is bound again without a mark keeps its
                    // earlier one. Color.parseColor throws IllegalArgumentException on a color
                    // string it does not recognise.
                    if (!StringUtils2.isEmpty(info.getMark(), true) && markViews.length > 0) {
                        markViews[i].setVisibility(View.VISIBLE);
                        markViews[i].setText(info.getMark());
                        if (!StringUtils2.isEmpty(info.getMarkColor(), true)) {
                            markViews[i].setBackgroundColor(Color.parseColor(info.getMarkColor()));
                        }
                    }
                    titleViews[i].setText(info.getTitle());
                    summaryViews[i].setText(info.getSummary());
                    nickViews[i].setText(info.getNickname());
                    // The time view shows the reply count, prefixed with the label "回复：".
                    timeViews[i].setText("回复：" + info.getReplies());
                    countViews[i].setText(info.getCountText());
                }
            }
            if (forums.size() > 3) {
                moreLayout.setVisibility(View.VISIBLE);
                styleLayout.setOnClickListener(this);
            }
            result = true;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        if (forums != null && forums.size() > 0) {
            AreaItemInfo info = null;
            // Tapping row k reads entry k of the stored list.
            if (v == forumViews[0]) {
                info = forums.get(0);
            } else if (v == forumViews[1]) {
                info = forums.get(1);
            } else if (v == forumViews[2]) {
                info = forums.get(2);
            } else if (v == styleLayout) {
                OpPathLabels.appendId(18415621L);
                MemoryCache.getInstance(activity).putInt("DETAILS", 7);
                Intent intent = new Intent();
                // A positive forum id opens ForumDetailsActivity. Otherwise a web page opens with
                // the app's forum URL under a fixed title that cannot be changed.
                if (appInfo.getForumId() > 0L) {
                    intent.setClass(activity, ForumDetailsActivity.class);
                    // Concatenating the id with "" makes FORUM_ID a String extra rather than a
                    // long.
                    intent.putExtra("FORUM_ID", "" + appInfo.getForumId());
                    intent.putExtra("FORUM_TITLE", appInfo.getForumTitle());
                } else {
                    intent.setClass(activity, WebPageActivity.class);
                    intent.putExtra("EXTRA_TITLE",
                            activity.getStringById(R.string.forum_title_anzhi));
                    intent.putExtra("EXTRA_ALLOW_CHANGE_TITLE", false);
                    intent.putExtra("EXTRA_URL", appInfo.getForumUrl());
                    intent.putExtra("EXTRA_POST_WEB_LOADCOMPLETE", true);
                }
                activity.startActivity(intent);
                return;
            }
            // info stays null when the tapped view matches no row or when that row's entry is
            // null.
            if (info != null) {
                OpPathLabels.appendId(18415622L);
                MemoryCache.getInstance(activity).putInt("DETAILS", 4);
                Intent intent = new Intent(activity, PostDetailsActivity.class);
                // The post id and the thread's page, which PostDetailsActivity loads.
                CommonInfo commonInfo = new CommonInfo();
                commonInfo.setPostId(info.getPostId());
                commonInfo.setUrl(info.getUrl());
                intent.putExtra("POST_INFO", commonInfo);
                activity.startActivity(intent);
            }
        }
    }

}
