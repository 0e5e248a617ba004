/*
 * Post holder with a recommendation mark label. It can only be bound through bindWithMark, because
 * the inherited bindInfo and bind paths throw. The constructor sizes the banner image to the
 * screen width minus the left margin, with a height of 0.44 times that width.
 */
package unnamed;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

/**
 * 带推荐语的图文Holder
 */
public class RecommendMarkHolder extends SimplePostViewHolder {
    private TextView markView; // 推荐语标记Mark

    public RecommendMarkHolder(View view, MarketBaseActivity activity) {
        super(view, activity);

        markView = (TextView) view.findViewById(R.id.recommend_left_mark);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recommendIcon
                .getLayoutParams();
        layoutParams.width = AppStateManager.screenWidth
                - marketActivity.getDimensionOffset(R.dimen.recommend_margin_left);
        // For example, a 1000 px width gives a 440 px height after truncation.
        layoutParams.height = (int) (layoutParams.width * 0.44);
        recommendIcon.setLayoutParams(layoutParams);
    }

    /**
     * 带有推荐语的Banner
     */

    public void bindWithMark(CommonInfo info, int channelId) {
        // Calling super.bindInfo goes past this class's throwing override to the parent binding.
        super.bindInfo(info);
        itemView.setTag(info.getTitle());

        if (StringUtils2.isEmpty((CharSequence) info.getMark())) {
            // INVISIBLE keeps the mark's space in the layout, so the row does not shift when there
            // is no mark.
            markView.setVisibility(View.INVISIBLE);
        } else {
            markView.setVisibility(View.VISIBLE);
            // Channel 17 selects the app badge background; any other channel id uses the game
            // badge.
            if (channelId == 17) {
                markView.setBackgroundResource(R.drawable.ic_recommend_app);
            } else {
                markView.setBackgroundResource(R.drawable.ic_recommend_game);
            }
            markView.setText(info.getMark());
        }
    }

    @Override
    public void bindInfo(final CommonInfo info) {
        throw new IllegalArgumentException("禁止调用该方法");
    }

    @Override
    public void bind(Object data) {
        // bind goes through the overridden bindInfo, so generic binding always throws.
        bindInfo((CommonInfo) data);
    }

}
