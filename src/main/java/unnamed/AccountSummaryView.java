/*
 * Shows up to three account statistics as round, clickable items in a row and keeps their numbers
 * current. populate builds one AccountItemView per entry, places them left, center and right, and
 * records each in itemViews under its AccountInfoType code. setData and updateValue later find a
 * view by that code and change only its value text. refresh discards the map and the child views
 * before repopulating. Taps on any item go to itemClickListener, which is read at click time, so
 * it may be set before or after populate.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

import java.util.List;

/**
 * 账号信息摘要视图<br>
 * 声望、盒子、关注人
 * 
 */
public class AccountSummaryView extends LinearLayout {
	/**
	 * Shared with the inner AccountItemView, whose constructor also assigns it.
	 */
	private MarketBaseActivity activity;

	/**
	 * 用于更新数据时进行标识
	 */
	private SparseArray<AccountItemView> itemViews;
	/**
	 * Reused as scratch parameters: populate creates a new instance for each child before adding
	 * it, so no two children share one.
	 */
	private RelativeLayout.LayoutParams layoutParams;
	/**
	 * 元素单击事件监听接口
	 */
	private OnAccountItemClickListener itemClickListener;

	public AccountSummaryView(MarketBaseActivity a) {
		super(a);
		this.activity = a;
		itemViews = new SparseArray<AccountSummaryView.AccountItemView>();
	}

	/**
	 * 设置数据
	 */
	public void setData(List<AccountItem> l) {
		// Nothing happens for an empty list or before populate has registered views; entries whose
		// code has no registered view are skipped below.
		if (l == null || l.size() <= 0 || itemViews == null || itemViews.size() <= 0) {
			return;
		}
		int k;
		AccountItemView v;
		for (AccountItem i : l) {
			k = i.getLabel().getCode();
			v = itemViews.get(k);
			if (v != null) {
				// A negative value is shown as the indicator string instead of a number; for
				// example -1 shows that resource text while 42 shows "42".
				if (i.getValue() < 0) {
					v.setValue(activity.getResString(R.string.account_personal_wealth_indicator));
				} else {
					v.setValue("" + i.getValue());
				}
			}
		}
	}

	/**
	 * 更新指定字段的数据
	 * 
	 * @param type 字段类型
	 * @param value 字段数据
	 */
	public void updateValue(AccountInfoType type, long value) {
		// Compares the code with the number of registered views, not with the keys: after populate
		// registered three items (size 3), RECORD with code 3 returns here without any lookup.
		if (itemViews == null || itemViews.size() <= type.getCode()) {
			return;
		}
		AccountItemView v = itemViews.get(type.getCode());
		if (v != null) {
			if (value < 0) {
				v.setValue(activity.getResString(R.string.account_personal_wealth_indicator));
			} else {
				v.setValue("" + value);
			}
		}
	}

	/**
	 * 设置元素单击事件监听器
	 * 
	 * @param l {@link OnAccountItemClickListener}
	 */
	public void setOnAccountItemClickListener(OnAccountItemClickListener l) {
		itemClickListener = l;
	}

	/**
	 * 基于传递的数据集进行视图填充
	 * 
	 * @param l {@link AccountItem}集合
	 */
	@SuppressLint("NewApi")
	public void populate(List<AccountItem> l) {
		RelativeLayout root = new RelativeLayout(activity);
		RelativeLayout item = new RelativeLayout(activity);
		// 声望、盒子、关注人
		AccountItemView[] articles = new AccountItemView[3];
		// The three slots are filled from the first three entries, so the list must hold at least
		// three elements or l.get throws; a null entry leaves its slot and its position empty.
		for (int i = 0; i < articles.length; i++) {
			final AccountItem accountItem = l.get(i);
			if (accountItem == null) {
				continue;
			}
			articles[i] = new AccountItemView(activity, accountItem);
			articles[i].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (itemClickListener != null) {
						itemClickListener.onAccountItemClick(accountItem);
					}
				}
			});
			articles[i].setBackgroundDrawable(activity.getResDrawable(R.drawable.circle_bg_selector));
			articles[i].setData(accountItem);
			// Keyed by type code, so if two entries share a type, only the later view can be
			// reached by setData and updateValue.
			itemViews.put(accountItem.getLabel().getCode(), articles[i]);
		}
		// Each item is a 52 dp square; the first sits 32 dp from the left edge, the second in the
		// horizontal center and the third 32 dp from the right edge.
		layoutParams = new RelativeLayout.LayoutParams(activity.dipToPx(52f), activity.dipToPx(52f));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.leftMargin = activity.dipToPx(32);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		if (articles[0] != null) {
			item.addView(articles[0], layoutParams);
		}
		layoutParams = new RelativeLayout.LayoutParams(activity.dipToPx(52f), activity.dipToPx(52f));
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		if (articles[1] != null) {
			item.addView(articles[1], layoutParams);
		}
		layoutParams = new RelativeLayout.LayoutParams(activity.dipToPx(52f), activity.dipToPx(52f));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.rightMargin = activity.dipToPx(32);
		if (articles[2] != null) {
			item.addView(articles[2], layoutParams);
		}
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		root.addView(item,layoutParams);
		addView(root);
	}

	/**
	 * 刷新视图
	 */
	public void refresh(List<AccountItem> l) {
		// A fresh map is needed because populate only adds keys; the old views are also detached
		// before rebuilding.
		itemViews = new SparseArray<AccountItemView>();
		removeAllViews();
		populate(l);
	}

	/**
	 * Not static: it reads and writes the enclosing view's activity field.
	 */
	public class AccountItemView extends RelativeLayout {
		/**
		 * 标题名
		 */
		private TextView labelView;
		/**
		 * 标题对应值
		 */
		private TextView valueView;
		private RelativeLayout.LayoutParams containerParams;
		private LinearLayout.LayoutParams labelParams;
		private AccountItem item;
		private LinearLayout container;
		private int smallTextSize, largeTextSize;

		public AccountItemView(MarketBaseActivity a, AccountItem i) {
			super(a);
			// Sets the outer activity field, which the dimension lookups that follow then use.
			activity = a;
			item = i;
			largeTextSize = activity.getDimenPx(R.dimen.text_size_16_pt);
			smallTextSize = activity.getDimenPx(R.dimen.text_size_14_pt);
			initViews();
		}

		/**
		 * 返回账号信息类型
		 * 
		 * @return {@link AccountInfoType}
		 */
		public AccountInfoType getInfoType() {
			return item.getLabel();
		}

		private void initViews() {
			// 默认背景色
			setBackgroundColor(0);
			int itemPadding = activity.dipToPx(1f);
			container = new LinearLayout(activity);
			container.setOrientation(LinearLayout.VERTICAL);
			container.setGravity(Gravity.CENTER_HORIZONTAL);
			// 标题部分
			labelView = new TextView(activity);
			labelView.setGravity(Gravity.CENTER);
			labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getDimenPx(R.dimen.text_size_14_pt));
			labelView.setTextColor(activity.getResColor(R.color.personal_center_attachedinfo_txt));
			labelView.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
			labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			container.addView(labelView, labelParams);
			// 数据部分
			valueView = new TextView(activity);
			valueView.setGravity(Gravity.CENTER);
			valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getDimenPx(R.dimen.text_size_15_pt));
			valueView.setTextColor(activity.getResColor(R.color.personal_center_attachedinfo_txt));
			labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			container.addView(valueView, labelParams);
			containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			containerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			addView(container, containerParams);
		}

		/**
		 * 设置标题
		 */
		public void setLableName(CharSequence label) {
			if (labelView != null) {
				labelView.setText(label);
			}
		}

		/**
		 * 设置数据
		 */
		public void setValue(CharSequence value) {
			if (valueView != null) {
				// Trims before measuring, so surrounding spaces don't count toward the length.
				String text = value.toString().trim();
				int length = text.length();
				// The first two branches both use the large size. Four-character texts use the
				// small size, and longer ones are replaced by a fixed cap text; for example "1234"
				// displays unchanged while "12345" displays as "9999+".
				if (length <= 2) {
					valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeTextSize);
					valueView.setText(text);
				} else if (length <= 3) {
					valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeTextSize);
					valueView.setText(text);
				} else {
					valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
					if (length > 4) {
						text = "9999+";
					}
					valueView.setText(text);
				}
			}
		}

		/**
		 * 设置数据
		 */
		public void setData(AccountItem i) {
			setLableName(i.getLabelText());
			// 记录进行特殊处理
			if (i.type == AccountInfoType.RECORD) {
				setValue(activity.getResString(R.string.account_personal_wealth_indicator));
			} else if (i.getValue() < 0) {
				setValue(activity.getResString(R.string.account_personal_wealth_indicator));
			} else {
				setValue("" + i.getValue());
			}
		}
	}

	/**
	 * 账号信息元素
	 * 
	 */
	public static class AccountItem {
		/**
		 * 余额或数量
		 */
		private long value;
		/**
		 *标题类型
		 */
		private AccountInfoType type;
		/**
		 * 标题
		 */
		private String label;

		public AccountItem(String label, long value, AccountInfoType type) {
			this.label = label;
			this.value = value;
			this.type = type;
		}

		/**
		 * 返回当前标题类型
		 * 
		 * @return {@link AccountInfoType}
		 */
		public AccountInfoType getLabel() {
			return type;
		}

		/**
		 * 返回标题名
		 */
		public String getLabelText() {
			return label;
		}

		/**
		 * 获取值
		 */
		public long getValue() {
			return value;
		}
	}

	/**
	 * 账号信息类型
	 * 
	 *
	 */
	public static enum AccountInfoType {
		/**
		 * These codes are the SparseArray keys in AccountSummaryView, so each must stay distinct
		 * for lookups to find the right view.
		 */
		PRIZE(0),
		NUMBOX(1),
		FOLLOW(2),
		RECORD(3),
		COLLECT(4);

		private int code;

		AccountInfoType(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	};

	/**
	 * 账号账号摘要视图元素单击事件接口监听器
	 * 
	 */
	public static interface OnAccountItemClickListener {
		/**
		 * 单击事件处理
		 * 
		 * @param i 单击事件发生时的元素信息
		 */
		void onAccountItemClick(AccountItem i);
	};
}
