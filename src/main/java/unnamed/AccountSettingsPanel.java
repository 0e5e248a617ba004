/*
 * Builds a vertical list of account menu rows for account security, favorites and feedback, closed
 * by a one-pixel divider, and turns a row tap into the launch of the matching screen. Each
 * AccountMenuItem forwards its click to the panel's onItemSelected, which hands it to the inner
 * itemListener, where the menu type picks the activity. The constructor registers the panel with
 * AppPreferenceStore and FeedbackCache before the rows are built. Feedback-cache callbacks then
 * refresh the unread dot on the feedback row, and changes to the "land" preference show or hide
 * the account-security row. unregisterListeners removes the panel from both stores again.
 */
package unnamed;

import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.priravan.market.model.FeedbackInfo;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.ChangePasswordActivity;
import com.priravan.market.ui.FeedbackCommitActivity;
import com.priravan.market.ui.FeedbackListActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.MyFavoritesActivity;
import com.priravan.market.ui.WapBindActivity;
import com.azyx.play.R;

import java.util.List;

import unnamed.UserCenterBannerView.AccountMenuType;
import unnamed.TitleValueLayout.ItemListener;
import unnamed.AppPreferenceStore.PreferenceListener;

public class AccountSettingsPanel extends LinearLayout implements
		ItemListener, FeedbackCache.CacheListener,PreferenceListener {
	/**
	 * Kept so updateFeedbackDot can toggle its dot. It is null until initItems runs, and because
	 * listeners are registered first, a cache callback can arrive while it is still null.
	 */
	private AccountMenuItem feedbackItem;
	private AccountMenuItem collectItem;
	private MarketBaseActivity activity;
	/**
	 * Reused as a scratch reference only; a new LayoutParams object is created for each child,
	 * because addView keeps the object it is given.
	 */
	private LinearLayout.LayoutParams layoutParams;
	private AccountMenuItem accountSafeItem;
	private ScrollView scrollView;
	/**
	 * Dispatches on the tapped menu type; a type without a case here does nothing.
	 */
	private ItemListener itemListener = new ItemListener() {
		public void onItemSelected(AccountMenuType type) {
			switch (type) {
			case ACCOUNT_SAFE:
				activity.startActivity(new Intent(activity,
						WapBindActivity.class));
				break;
			case ACCOUNT_PWDMODIFY:
				activity.startActivity(new Intent(activity,
						ChangePasswordActivity.class));
				break;
			case ACCOUNT_FEEDBACK:
				// No stored feedback (a null or empty list) sends the user straight to the commit
				// screen; one or more entries open the list of earlier feedback instead.
				FeedbackCache cache = FeedbackCache.getInstance(activity);
				List<FeedbackInfo> infos = cache.loadInfos();
				if (infos == null || infos.size() <= 0) {
					Intent i = new Intent(activity, FeedbackCommitActivity.class);
					activity.startActivity(i);
				} else {
					Intent i = new Intent(activity, FeedbackListActivity.class);
					activity.startActivity(i);
				}
				break;
			// Without a land token, request code 4 is used. UserCenterPanel.onActivityResult opens
			// favorites when that code returns RESULT_OK.
			case ACCOUNT_COLLECT:
				// The id is appended before the login check, so it is recorded on both the
				// logged-out and the logged-in path.
				OpPathLabels.appendId(38797315L);
				if(AppPreferenceStore.getInstance(activity).hasNoLandToken()) {
					activity.startActivityForResult(
							new Intent(activity, AccountTransactionsActivity.class), 
							4);
				}else {
					activity.startActivity(new Intent(activity,MyFavoritesActivity.class));
					// checkAccount runs only on the logged-in path, after the favorites screen has
					// been started.
					AccountManager.getInstance(activity).checkAccount();
				}
				break;
			case RECEIVEGIFT:
				// This type only records its id and starts no screen.
				OpPathLabels.appendId(38797321L);
				break;
			}
		}
	};

	/**
	 * Listeners are registered before initItems, so early callbacks depend on updateFeedbackDot's
	 * null check for feedbackItem.
	 */
	public AccountSettingsPanel(MarketBaseActivity activity, ScrollView scrollView) {
		super(activity);
		setOrientation(LinearLayout.VERTICAL);
		this.activity = activity;
		this.scrollView = scrollView;
		registerListeners();
		initItems();
	}
	
	public void registerListeners() {
		AppPreferenceStore.getInstance(activity).addListener(this);
		FeedbackCache.getInstance(activity).addListener(this);
	}
	
	public void unregisterListeners() {
		AppPreferenceStore.getInstance(activity).removeListener(this);
		FeedbackCache.getInstance(activity).removeListener(this);
	}

	/**
	 * The divider is drawn by its background drawable; its height comes from the caller's layout
	 * params, which are 1 px in initItems.
	 */
	private View getHorizontalLine() {
		View divider = new View(activity);
		divider.setBackgroundDrawable(activity.getDrawableRes(R.drawable.divider));
		return divider;
	}

	/**
	 * Adds three 60 dp rows in the order account security, favorites, feedback, then a 1 px
	 * divider. It ends by setting the feedback dot from the cache's current unread count.
	 */
	private void initItems() {
		setBackgroundColor(activity.getColorRes(R.color.bg_page));
		accountSafeItem = new AccountMenuItem(activity);
		accountSafeItem.bind(AccountSettingsPanel.this,
				AccountMenuType.ACCOUNT_SAFE);
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, activity.dipToPx(60));
		addView(accountSafeItem, layoutParams);

		collectItem = new AccountMenuItem(activity);
		collectItem.bind(AccountSettingsPanel.this,
				AccountMenuType.ACCOUNT_COLLECT);
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, activity.dipToPx(60));
		addView(collectItem, layoutParams);

		feedbackItem = new AccountMenuItem(activity);
		feedbackItem.bind(AccountSettingsPanel.this,
				AccountMenuType.ACCOUNT_FEEDBACK);
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, activity.dipToPx(60));
		addView(feedbackItem, layoutParams);

		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 1);
		addView(getHorizontalLine(), layoutParams);

		updateFeedbackDot();
	}

	/**
	 * FeedbackCache callback; like onUpdated, it recounts the whole cache instead of applying the
	 * single change.
	 */
	public void onRemoved() {
		updateFeedbackDot();
	}

	public void onUpdated() {
		updateFeedbackDot();
	}

	/**
	 * The count is read inside a Runnable queued with post, so the view is touched from the UI
	 * thread's queue and not directly from the caller. Any count above zero shows the dot: 2
	 * unread shows it, and 0 hides it.
	 */
	private void updateFeedbackDot() {
		if (feedbackItem == null)
			return;
		post(new Runnable() {
			public void run() {
				if (activity == null)
					return;
				int count = FeedbackCache.getInstance(activity).countUnread();
				if (feedbackItem != null)
					feedbackItem.setDotIndicatorVisible(count > 0);
			}
		});
	}
	
	/**
	 * When the stored account type is three, the row stays GONE whatever visible says. Otherwise
	 * true gives VISIBLE, and false gives GONE, which also removes the row's 60 dp from the
	 * layout.
	 */
	public void setSafeItemVisible(boolean visible) {
		int vis = visible ? View.VISIBLE : View.GONE;
		if(AppPreferenceStore.getInstance(activity).isAccountTypeThree())
			accountSafeItem.setVisibility(View.GONE);
		else
			accountSafeItem.setVisibility(vis);
	}

	/**
	 * Each row is bound with the panel as its listener, so every row tap arrives here and goes on
	 * to itemListener.
	 */
	public void onItemSelected(AccountMenuType type) {
		if (itemListener != null) {
			itemListener.onItemSelected(type);
		}
	}
	
	/**
	 * One 60 dp row: a vertical LinearLayout with a 1 px divider above a clickable container. The
	 * container holds the title at the left, a right arrow, and the unread dot placed left of the
	 * arrow.
	 */
	public class AccountMenuItem extends RelativeLayout {
		private MarketBaseActivity activity;
		private ItemListener clickListener;
		private TextView titleView;
		private AccountMenuType itemType;
		private ImageView dotIndicator;
		private LayoutParams layoutParams;
		private RelativeLayout itemContainer;

		public AccountMenuItem(MarketBaseActivity ctx) {
			super(ctx);
			this.activity = ctx;
			buildLayout();
		}

		private void setTitle(CharSequence title) {
			if (titleView == null)
				return;
			titleView.setText(title);
		}

		/**
		 * Stores the listener and type that the container's click handler reads. Until bind is
		 * called, clickListener is null and taps are ignored. A type without a case leaves the
		 * title empty.
		 */
		public void bind(ItemListener listener, AccountMenuType type) {
			this.clickListener = listener;
			this.itemType = type;
			switch (type) {
			case ACCOUNT_SAFE:
				setTitle("账号安全");
				break;
			case ACCOUNT_PWDMODIFY:
				setTitle("修改登录密码");
				break;
			case ACCOUNT_FEEDBACK:
				setTitle("意见反馈");
				break;
			case ACCOUNT_COLLECT:
				setTitle("我的收藏");
				break;
			}
		}

		/**
		 * Also passes the flag to itemContainer, because the click listener and the selector
		 * background sit on the container, not on the row itself.
		 */
		@Override
		public void setEnabled(boolean b) {
			super.setEnabled(b);
			if (itemContainer == null)
				return;
			itemContainer.setEnabled(b);
		}

		/**
		 * Uses INVISIBLE rather than GONE, so the dot keeps its space and the row layout does not
		 * shift when it toggles.
		 */
		public void setDotIndicatorVisible(boolean visible) {
			int visibility = visible ? View.VISIBLE : View.INVISIBLE;
			dotIndicator.setVisibility(visibility);
		}

		private void buildLayout() {
			LinearLayout ll = new LinearLayout(activity);
			ll.setOrientation(LinearLayout.VERTICAL);
			itemContainer = new RelativeLayout(activity);
			itemContainer.setBackgroundDrawable(activity
					.getDrawableRes(R.drawable.setting_item_back_selector));
			itemContainer.setPadding(activity.dipToPx(12), 0, activity.dipToPx(12), 0);
			itemContainer.setOnClickListener(new OnClickListener() {
				public void onClick(View v) { 
					if(clickListener != null){
						clickListener.onItemSelected(itemType);
					}
				}
			});

			titleView = new TextView(activity);
			titleView.setGravity(Gravity.CENTER);
			titleView.setTextColor(activity.resolveTextColor(R.color.setting_title_color));
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					activity.getDimensionPx(
                            R.dimen.text_size_17_pt));

			layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			itemContainer.addView(titleView, layoutParams);

			ImageView arrowImg = new ImageView(
					activity);
			// The id is needed because the dot is placed LEFT_OF the arrow by id.
			arrowImg.setId(R.id.arrow_img);
			arrowImg.setImageDrawable(activity
					.getDrawableRes(R.drawable.clean_arrow_right));
			layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			itemContainer.addView(arrowImg, layoutParams);

			dotIndicator = new ImageView(
					activity);
			dotIndicator.setImageResource(R.drawable.bg_msg_bubble);
			layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams.addRule(RelativeLayout.LEFT_OF, arrowImg.getId());
			layoutParams.rightMargin = activity.dipToPx(15);
			itemContainer.addView(dotIndicator, layoutParams);
			// Starts hidden; updateFeedbackDot turns it on only for the feedback row.
			dotIndicator.setVisibility(View.INVISIBLE);

			View divider = new View(activity);
			divider.setBackgroundDrawable(activity.getDrawableRes(R.drawable.divider));

			layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, 1);
			ll.addView(divider, layoutParams);

			// The container fills the height left under the 1 px divider, so the whole row is
			// clickable.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			ll.addView(itemContainer, params);

			layoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			addView(ll, layoutParams);
		}
	}

	/**
	 * Only the "land" key is handled. The finishing check runs both before posting through runOnUi
	 * and again inside the Runnable, since the activity may start finishing in between. A null or
	 * empty value hides the security row. Any other value shows it, subject to the account-type
	 * rule in setSafeItemVisible.
	 */
	@Override
	public void onPreferenceChanged(final String key, final Object extra, final Object value) {
		if (null == activity || activity.isFinishing()) return;
		activity.runOnUi(new Runnable() {
			public void run() {
				if (null == activity || activity.isFinishing()) return;
				if (key.equals("land")) {
					if (value == null || value.toString().length() == 0) {
						setSafeItemVisible(false);
						return;
					}
					setSafeItemVisible(true);
				}
			}
		});
	}
}
