/*
 * Binds a two-sided vote row. bindInfo fills the title, content and side names, colors the title
 * by whether the post is recorded as loaded, turns the two counts into percentages for the
 * progress bar and labels, and picks which buttons show from the vote state. setClickListener
 * gives both vote buttons, the status button and the whole row one listener, which must tell them
 * apart by view.
 */
package unnamed;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

public class VoteHolder extends BaseAdView {

    private TextView voteTitle;
    private TextView voteContent;

    private TextView leftName;
    private TextView rightName;
    private TextView leftScore;
    private TextView rightScore;
    private ProgressBar scoreProgress;
    private TextView leftButton;
    private TextView rightButton;
    private TextView expiredButton;

    public VoteHolder(View view, MarketBaseActivity activity) {
        super(view, activity);

        // 找控件
        voteTitle = (TextView) view.findViewById(R.id.vote_title);
        voteContent = (TextView) view.findViewById(R.id.vote_content);
        leftName = (TextView) view.findViewById(R.id.vote_left_name);
        rightName = (TextView) view.findViewById(R.id.vote_right_name);
        leftScore = (TextView) view.findViewById(R.id.vote_left_score);
        rightScore = (TextView) view.findViewById(R.id.vote_right_score);
        leftButton = (TextView) view.findViewById(R.id.vote_left_btn);
        rightButton = (TextView) view.findViewById(R.id.vote_right_btn);
        expiredButton = (TextView) view.findViewById(R.id.vote_expirated_btn);
        scoreProgress = (ProgressBar) view.findViewById(R.id.vote_score_progress);

    }

    public void bindInfo(CommonInfo info) {
        super.bind(info);

        voteTitle.setText(info.getTitle());

        // Posts that PostLoadedDao reports as loaded get the item_content color, others
        // title_text_color; the id is cast to int for the lookup.
        if (PostLoadedDao.getInstance(activity).isLoaded((int)info.getId())) {

            voteTitle.setTextColor(activity.getColorById(R.color.item_content));
        } else {
            voteTitle.setTextColor(activity.getColorById(R.color.title_text_color));
        }

        voteContent.setText(info.getContent());
        leftName.setText(info.getLeftName());
        rightName.setText(info.getRightName());

        int totalVote = info.getLeftCount() + info.getRightCount();
        Logger.log("VoteCount: " + info.getLeftCount() + " vs " + info.getRightCount());
        // With no votes, or a total of zero or below, the bar splits 50/50 and no division
        // happens; otherwise the left share is rounded, e.g. 2 vs 1 gives round(66.67) = 67 and
        // right gets 33, so the two always add up to 100.
        int leftPercent = totalVote <= 0 ? 50 : Math.round(100f * info.getLeftCount() / (float)totalVote);
        int rightPercent = 100 - leftPercent;
        // The bar shows the left side's share.
        scoreProgress.setProgress(leftPercent);

        leftScore.setText(leftPercent + "%");
        rightScore.setText(rightPercent + "%");
        // 状态
        if (info.getVoteState() != 1) {
            leftButton.setVisibility(View.INVISIBLE);
            rightButton.setVisibility(View.INVISIBLE);
            expiredButton.setVisibility(View.VISIBLE);

            switch (info.getVoteState()) {
                case 0:
                    expiredButton.setText(R.string.vote_expirated);
                    break;
                case 2:
                    expiredButton.setText(R.string.vote_been_voted);
                    break;
                case 1:
                default:
                    break;
            }
        } else {
            // State 1 shows the vote buttons and hides the status button with INVISIBLE, so its
            // space stays reserved.
            leftButton.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
            expiredButton.setVisibility(View.INVISIBLE);
        }
    }

    public void setClickListener(View.OnClickListener listener) {
        leftButton.setOnClickListener(listener);
        rightButton.setOnClickListener(listener);
        expiredButton.setOnClickListener(listener);
        itemView.setOnClickListener(listener);
    }

}
