/*
 * Shows an app in a list with a rank badge that has three text slots, found in an inflated rank
 * layout. getRankIconView must run first; until it fills the three fields, every setter here does
 * nothing because each one checks its view for null. Each setter wraps its single change between
 * the inherited enableRequestLayout and disableRequestLayout calls. The last three visibility
 * methods only forward to the older-named setters.
 */
package unnamed;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

/**
 * 带排行图标的应用程序对象
 */
public class RankAppItem extends AppCardHolder {
	/**
	 * 排名视图的容器
	 */
	private RelativeLayout rankLayout;
	/**
	 * 前三名的排名显示
	 */
	private TextView topThreeRankView;
	/**
	 * 其它排名的显示
	 */
	private TextView otherRankView;
	/**
	 * 百名级别的排名显示
	 */
	private TextView hundredRankView;

	public RankAppItem(MarketBaseActivity anzhiActivity,
			ListAdapterBase listHost, AppInfo appInfo) {
		super(anzhiActivity, listHost, appInfo);
	}

	public RankAppItem(MarketBaseActivity anzhiActivity,
			ListAdapterBase listHost, AppInfo appInfo,
			boolean mFirstIshowDownloadBtn) {
		super(anzhiActivity, listHost, appInfo, mFirstIshowDownloadBtn);

	}

	/**
	 * The color of the row's secondary texts.
	 */
	public int getSecondaryTextColor() {
		return getActivity().getResColor(R.color.item_content);
	}

	/**
	 * 获取操作区域的宽度
	 */
	public int getOpWidth() {
		return getActivity().getDimensionPx(R.dimen.list_item_op_width);
	}

	/**
	 * 获取右侧边距
	 */
	@Override
	protected int getOpPaddingRight() {
		// Overrides the inherited value so the operation area gets no right padding.
		return 0;
	}

	/**
	 * 设置排名是否显示
	 */
	public void setOpTextVisible(boolean visible) {
		if (otherRankView != null) {
			enableRequestLayout();
			// Hiding uses INVISIBLE rather than GONE, so the rank slot keeps its space and the
			// rest of the row does not shift.
			otherRankView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
			disableRequestLayout();
		}
	}

	/**
	 * 设置排名的内容
	 */
	public void setOtherText(CharSequence s) {
		if (otherRankView != null) {
			enableRequestLayout();
			otherRankView.setText(s);
			disableRequestLayout();
		}
	}

	/**
	 * 设置排名的颜色
	 */
	public void setOtherColor(Integer resId) {
		if (otherRankView != null) {
			enableRequestLayout();
			// A null resource id leaves the color unchanged, though the two layout calls around it
			// still run.
			if (resId != null) {
				otherRankView.setTextColor(getActivity()
						.getTextColor(resId.intValue()));
			}
			disableRequestLayout();
		}
	}

	/**
	 * Despite its name, this changes the visibility of the top-three rank view.
	 */
	public void setOpProgressVisible(boolean visible) {
		if (topThreeRankView != null) {
			enableRequestLayout();
			topThreeRankView.setVisibility(visible ? View.VISIBLE
					: View.INVISIBLE);
			disableRequestLayout();
		}
	}

	public void setTopThreeText(CharSequence s) {
		if (topThreeRankView != null) {
			enableRequestLayout();
			topThreeRankView.setText(s);
			disableRequestLayout();
		}
	}

	public void setTopThreeColor(Integer resId) {
		if (topThreeRankView != null) {
			enableRequestLayout();
			if (resId != null) {
				topThreeRankView.setTextColor(getActivity()
						.getTextColor(resId.intValue()));
			}
			disableRequestLayout();
		}
	}

	public void setHundredVisible(boolean visible) {
		if (hundredRankView != null) {
			enableRequestLayout();
			hundredRankView.setVisibility(visible ? View.VISIBLE
					: View.INVISIBLE);
			disableRequestLayout();
		}
	}

	public void setHundredText(CharSequence s) {
		if (hundredRankView != null) {
			enableRequestLayout();
			hundredRankView.setText(s);
			disableRequestLayout();
		}
	}

	public void setHundredColor(Integer resId) {
		if (hundredRankView != null) {
			enableRequestLayout();
			if (resId != null) {
				hundredRankView.setTextColor(getActivity()
						.getTextColor(resId.intValue()));
			}
			disableRequestLayout();
		}
	}

	/** Shows or hides the rank of places 4 to 99 (same as setOpTextVisible). */
	public void setOtherRankVisible(boolean visible) {
		setOpTextVisible(visible);
	}

	/** Shows or hides the top-three rank (same as setOpProgressVisible). */
	public void setTopThreeVisible(boolean visible) {
		setOpProgressVisible(visible);
	}

	/** Shows or hides the rank from place 100 on (same as setHundredVisible). */
	public void setHundredRankVisible(boolean visible) {
		setHundredVisible(visible);
	}

	/**
	 * 创建排名视图
	 */
	public View getRankIconView() {
		// 加载排名布局
		rankLayout = (RelativeLayout)inflateLayout(
				R.layout.app_item_rank_layout);
		// findViewById returns null for an id missing from app_item_rank_layout, which would leave
		// that field null and its setters silently doing nothing.
		topThreeRankView = (TextView) rankLayout.findViewById(R.id.rank_top_3);
		otherRankView = (TextView) rankLayout.findViewById(R.id.rank_other);
		hundredRankView = (TextView) rankLayout
				.findViewById(R.id.rank_hundred);
		return rankLayout;
	}
}
