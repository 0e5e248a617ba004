/*
 * Builds the user-center header and keeps it in step with the stored session: a cover background,
 * a round avatar with a camera badge, a row showing either the username or a login button, and a
 * bottom strip of account items. The constructor builds the views, registers an activity-result
 * listener with the activity, subscribes to AppPreferenceStore and fills the header from it. After
 * that, "land", "UC_NICK", "AVATAR_URL" and "AVATAR_UPLOAD_URL" changes update the header on the
 * UI thread. The avatar is loaded through ImageLoader3 with the panel as its ImageTarget, and
 * setDrawable starts a background task that posts the round avatar and a blurred copy used as the
 * panel background. Taps on the strip, the avatar or the login button open a screen, or send a
 * user without a land token to AccountTransactionsActivity with a request code.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.MyFavoritesActivity;
import com.priravan.market.ui.MyFollowActivity;
import com.priravan.market.ui.NumBoxActivity;
import com.priravan.market.ui.PersoninformationActivity;
import com.priravan.market.ui.PointDetailActivity;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpRequestBase;

import unnamed.AccountSummaryView.AccountInfoType;
import unnamed.AccountSummaryView.AccountItem;
import unnamed.AccountSummaryView.OnAccountItemClickListener;
import unnamed.AppPreferenceStore.PreferenceListener;
import unnamed.ImageLoader3.ImageTarget;
import unnamed.Codec.UploadCancelCallback;

/**
 * Acts as its own click, dialog-cancel, image-target and preference listener. The summary strip
 * calls onAccountItemClick, which forwards to accountItemListener.
 */
public class UserCenterPanel extends RelativeLayout implements
		OnAccountItemClickListener, DialogInterface.OnCancelListener,
		View.OnClickListener, ImageTarget, PreferenceListener {

	/** View has its own onActivityResult, so this listener forwards to handleActivityResult. */
	private final PreferenceManager.OnActivityResultListener resultListener = new PreferenceManager.OnActivityResultListener() {
		// Returns handleActivityResult's result, which is true only for request code 4 with
		// RESULT_OK.
		@Override
		public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
			return handleActivityResult(requestCode, resultCode, data);
		}
	};

	private MarketBaseActivity activity;

	private RelativeLayout portraitRoot;
	private View avatarView;
	private ImageView cameraIcon;

	private LayoutParams layoutParams;
	private RelativeLayout infoContainer;
	private TextView usernameView;
	private TextView loginButton;
	private RelativeLayout userInfoRow;
	private AccountSummaryView accountInfoPanel;
	/**
	 * Holds the last value read from isFeatureFlagDisabled. When true, the first strip item is
	 * typed RECORD; otherwise it is typed PRIZE. refreshAccountPanel compares against this value
	 * to skip rebuilding.
	 */
	private boolean prizeEnabled = false;
	/**
	 * Zero means the 24 dp default; initPortraitViews writes the converted pixel value back here.
	 */
	private int topMargin = 0;
	/**
	 * Routes summary-row taps. Without a land token, every tap shows a toast and opens
	 * AccountTransactionsActivity, and the label picks the request code. With one, it opens the
	 * target screen directly.
	 */
	private OnAccountItemClickListener accountItemListener = new OnAccountItemClickListener() {

		public void onAccountItemClick(AccountItem item) {
			boolean notLoggedIn = AppPreferenceStore.getInstance(activity)
					.hasNoLandToken();
			if (notLoggedIn) {
				activity.showToast(activity.getStringRes(R.string.user_toast_login),
						Toast.LENGTH_SHORT);
				Intent intent = new Intent();
				intent.setClass(activity, AccountTransactionsActivity.class);
				// Request codes by label: RECORD 15, FOLLOW 20, PRIZE 18, COLLECT 19, NUMBOX 21.
				// Any other label starts the login screen without asking for a result.
				if (item.getLabel() == AccountInfoType.RECORD) {
					OpPathLabels
							.appendId(38797324L);
					activity.startActivityForResult(intent,
							15);
				} else if (item.getLabel() == AccountInfoType.FOLLOW) {
					OpPathLabels
							.appendId(38797324L);
					activity.startActivityForResult(intent,
							20);
				} else if (item.getLabel() == AccountInfoType.PRIZE) {
					OpPathLabels
							.appendId(38797314L);
					activity.startActivityForResult(intent,
							18);
				} else if (item.getLabel() == AccountInfoType.COLLECT) {
					OpPathLabels
							.appendId(38797315L);
					activity.startActivityForResult(intent,
							19);
				} else if (item.getLabel() == AccountInfoType.NUMBOX) {
					OpPathLabels
							.appendId(38797327L);
					// Page type 1 is set on AppStateManager before the login screen starts, and
					// only on this NUMBOX path.
					AppStateManager.getInstance().setPageType(
							1);
					activity.startActivityForResult(intent,
							21);
				} else {
					activity.startActivity(intent);
				}
			} else {
				// RECORD has no case here, so with a land token it falls to default and does
				// nothing. PRIZE stores 3 under USER_CENTER_5500 and opens NumBoxActivity; NUMBOX
				// opens the same activity with EXTRA_TYPE 1.
				switch (item.getLabel()) {
				case FOLLOW:
					OpPathLabels
							.appendId(38797324L);
					activity.startActivity(new Intent(activity,
							MyFollowActivity.class));
					// checkAccount is called after the follow screen has been started.
					AccountManager.getInstance(activity).checkAccount();
					break;
				case PRIZE:
					OpPathLabels
							.appendId(38797314L);
					MemoryCache.getInstance(activity).putInt(
							"USER_CENTER_5500", 3);
					activity.startActivity(new Intent(activity,
							NumBoxActivity.class));
					break;
				case COLLECT:
					OpPathLabels
							.appendId(38797315L);
					MemoryCache.getInstance(activity).putInt(
							"USER_CENTER_5500", 4);
					activity.startActivity(new Intent(activity,
							MyFavoritesActivity.class));
					AccountManager.getInstance(activity).checkAccount();
					break;
				case NUMBOX:
					OpPathLabels
							.appendId(38797327L);
					Intent i = new Intent(activity, NumBoxActivity.class);
					i.putExtra("EXTRA_TYPE",
							1);
					activity.startActivity(i);
					break;
				default:
					break;
				}
			}
		}
	};
	/**
	 * -1 means no login tap has been accepted yet; onClick compares against this value to drop
	 * repeated taps.
	 */
	private long lastClickTime = -1;
	private LoadingDialog progressDialog;

	/**
	 * Request that a cancel should abort. It is set and cleared only through
	 * requestCancelListener.
	 */
	private HttpRequestBase pendingRequest;
	/**
	 * timeoutTask acts only while this is null.
	 */
	String pendingRequestId;
	/**
	 * Set when the progress dialog is cancelled and read by requestCancelListener; nothing in this
	 * class resets it to false.
	 */
	private boolean cancelled;

	@SuppressWarnings("deprecation")
	public UserCenterPanel(MarketBaseActivity activity, int topMargin) {
		super(activity);
		this.activity = activity;
		this.topMargin = topMargin;
		RelativeLayout r = new RelativeLayout(activity);
		r.setBackgroundResource(R.drawable.cover);
		layoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		addView(r, layoutParams);

		initPortraitViews();
		initAccountPanel();

		activity.addActivityResultListener(resultListener);
		imageLoader = ImageLoader3.getInstance(activity);
		userSession = AppPreferenceStore.getInstance(activity);
		registerUserListener();
		refreshUserInfo();
	}

	private ImageLoader3 imageLoader;
	private AppPreferenceStore userSession;

	public void registerUserListener() {
		userSession.addListener(this);
	}

	public void unregisterUserListener() {
		userSession.removeListener(this);
	}

	public RelativeLayout getPortraitRoot() {
		return portraitRoot;
	}

	/**
	 * Fills the header from the stored session. isLoggedIn is true when a land token is kept.
	 */
	private void refreshUserInfo() {
		if (isLoggedIn()) {
			String avatarUrl = userSession.getAvatarUrl();
			String landStr = userSession.getLandToken();
			String nick = userSession.getNick();
			// Account type three with both a land token and a nickname shows the nickname as is.
			// Otherwise every "@qq" or "@weibo" is removed from the token, so "12345@qq" becomes
			// "12345". The token is then shown through setUsernameText's masking, but only when no
			// nickname exists.
			if(userSession.isAccountTypeThree() && !StringUtils2.isEmpty(landStr) && !StringUtils2.isEmpty(nick)) {
				usernameView.setText(nick);
			}else {
				if (!StringUtils2.isEmpty(landStr)
						&& (landStr.endsWith("@qq") || landStr
								.endsWith("@weibo"))) {
					landStr = landStr.replace("@qq", "").replace("@weibo", "");
				}
				if (StringUtils2.isEmpty(nick)) {
					setUsernameText(usernameView, landStr);
				} else {
					usernameView.setText(nick);
				}
			}
			setLoggedInVisible(true);
			// A non-empty URL is loaded by ImageLoader3, which calls back setDrawable; otherwise
			// the default avatar and background are shown.
			if (!TextUtils.isEmpty(avatarUrl)) {
				imageLoader.displayImage(avatarUrl, this);
			} else {
				showDefaultBackground();
			}
		} else {
			setLoggedInVisible(false);
			showDefaultBackground();
		}
	}

	/**
	 * Creates the avatar block, centered with a top margin, and below it userInfoRow. That row
	 * holds the username container and the login button, both centered on top of each other, and
	 * setLoggedInVisible decides which one shows. Fixed ids let BELOW rules and onClick find
	 * views; 260 is the login button's case in onClick.
	 */
	private void initPortraitViews() {
		portraitRoot = new RelativeLayout(activity);
		portraitRoot.setId(R.id.layout_gravatar);
		portraitRoot.setOnClickListener(this);
		userInfoRow = new RelativeLayout(activity);
		// Needs an id because initAccountPanel places the summary strip BELOW this row.
		userInfoRow.setId(258);

		avatarView = new View(activity);
		layoutParams = new LayoutParams(
				activity.getDimensionPx(R.dimen.slide_menu_titlebar_height),
				activity.getDimensionPx(R.dimen.slide_menu_titlebar_height));
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		portraitRoot.addView(avatarView, layoutParams);

		cameraIcon = new ImageView(activity);
		cameraIcon.setAdjustViewBounds(true);
		cameraIcon
				.setBackgroundDrawable(activity
						.getDrawableRes(R.drawable.user_center_avater_camera));
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		portraitRoot.addView(cameraIcon, layoutParams);
		// Hidden until setLoggedInVisible runs during construction.
		cameraIcon.setVisibility(View.GONE);

		layoutParams = new LayoutParams(
				activity.getDimensionPx(R.dimen.slide_menu_titlebar_height),
				activity.getDimensionPx(R.dimen.slide_menu_titlebar_height));
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Passing 0 uses 24 dp and stores the resulting pixels back into topMargin. Any other
		// value is taken as pixels unchanged.
		if(topMargin == 0){
			layoutParams.topMargin = activity.dipToPx(24);
			topMargin = layoutParams.topMargin;
		}else{
			layoutParams.topMargin = topMargin;
		}
		addView(portraitRoot, layoutParams);

		infoContainer = new RelativeLayout(activity);
		infoContainer.setGravity(Gravity.TOP);

		usernameView = new TextView(activity);
		usernameView.setId(265);
		usernameView.setSingleLine();
		usernameView
				.setBackgroundDrawable(activity.getDrawableRes(R.drawable.bg_userinfo_layout));
		usernameView.setTextColor(activity
				.getColorRes(R.color.personal_center_username));
		usernameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				activity.getDimensionPx(R.dimen.slide_menu_username_text_size));

		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		infoContainer.addView(usernameView, layoutParams);

		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.topMargin = activity.dipToPx(3);
		userInfoRow.addView(infoContainer, layoutParams);

		loginButton = new TextView(activity);
		loginButton.setId(260);
		loginButton.setGravity(Gravity.CENTER);
		loginButton.setBackgroundDrawable(activity.getDrawableRes(R.drawable.bt_toggle));
		loginButton.setText(activity.getString(R.string.menu_login));
		loginButton.setTextColor(0xffffffff);
		loginButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				activity.getDimensionPx(R.dimen.text_size_16_pt));
		loginButton.setOnClickListener(this);

		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		userInfoRow.addView(loginButton, layoutParams);

		layoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = activity.dipToPx(9);
		layoutParams.bottomMargin = activity.dipToPx(9);
		// The rule resolves through portraitRoot's id, R.id.layout_gravatar, set at the top of
		// this method.
		layoutParams.addRule(RelativeLayout.BELOW, portraitRoot.getId());
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(userInfoRow, layoutParams);
	}

	public AccountSummaryView getAccountInfoPanel() {
		return accountInfoPanel;
	}

	/**
	 * Builds three items in a fixed order: a first item with the same label text but typed RECORD
	 * or PRIZE by the flag, then NUMBOX, then FOLLOW. The strip sits below userInfoRow and is
	 * pinned to the bottom with a 9 dp margin.
	 */
	private void initAccountPanel() {
		List<AccountItem> list = new ArrayList<AccountItem>();
		prizeEnabled = AppPreferenceStore.getInstance(activity)
				.isFeatureFlagDisabled();
		if (prizeEnabled) {
			list.add(new AccountItem("奖品", -1, AccountInfoType.RECORD));
		} else {
			list.add(new AccountItem("奖品", -1, AccountInfoType.PRIZE));
		}
		list.add(new AccountItem("存号箱", -1, AccountInfoType.NUMBOX));
		list.add(new AccountItem("关注", -1, AccountInfoType.FOLLOW));

		accountInfoPanel = new AccountSummaryView(activity);
		accountInfoPanel.setId(261);
		accountInfoPanel.populate(list);
		// The panel itself is the listener and passes taps on to accountItemListener.
		accountInfoPanel.setOnAccountItemClickListener(this);

		layoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
				activity.dipToPx(60));
		layoutParams.addRule(RelativeLayout.BELOW, userInfoRow.getId());
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.bottomMargin = activity.dipToPx(9);
		addView(accountInfoPanel, layoutParams);
	}

	/**
	 * Rebuilds only when the flag changed since the last build or force is true. For example, a
	 * flag that was false and is still false, with force false, returns without touching the
	 * strip. The list mirrors initAccountPanel but goes through refresh instead of populate.
	 */
	public void refreshAccountPanel(boolean force) {
		boolean flag = AppPreferenceStore.getInstance(activity)
				.isFeatureFlagDisabled();
		if (flag == prizeEnabled && !force)
			return;
		prizeEnabled = flag;
		List<AccountItem> list = new ArrayList<AccountItem>();
		if (prizeEnabled) {
			list.add(new AccountItem("奖品", -1, AccountInfoType.RECORD));
		} else {
			list.add(new AccountItem("奖品", -1, AccountInfoType.PRIZE));
		}
		list.add(new AccountItem("存号箱", -1, AccountInfoType.NUMBOX));
		list.add(new AccountItem("关注", -1, AccountInfoType.FOLLOW));
		accountInfoPanel.refresh(list);
	}

	public void onAccountItemClick(AccountItem item) {
		if (accountItemListener != null) {
			accountItemListener.onAccountItemClick(item);
		}
	}

	/**
	 * Logged in means a land token is stored.
	 */
	private boolean isLoggedIn() {
		return !userSession.hasNoLandToken();
	}

	/**
	 * Every loaded avatar goes through setAccountPanelDrawable, which posts both the round avatar
	 * and the blurred background.
	 */
	private void applyDrawableBackground(Drawable drawable, boolean force) {
		setAccountPanelDrawable(drawable);
	}

	/**
	 * Returns early once the activity is finishing. The bounds are copied from avatarView's
	 * current position, and the panel background is reset to personal_center_bg, replacing any
	 * blurred avatar.
	 */
	private void showDefaultBackground() {
		if (null == activity || activity.isFinishing())
			return;
		Drawable drawable = activity.getDrawableRes(R.drawable.bg_photo);
		drawable.setBounds(avatarView.getLeft(), avatarView.getTop(),
				avatarView.getRight(), avatarView.getBottom());
		avatarView.setBackgroundDrawable(drawable);
		setBackgroundDrawable(activity
				.getDrawableRes(R.drawable.personal_center_bg));
	}

	/**
	 * Shaping and blurring run through TaskRunner, and every view change is posted back with
	 * runOnUi. The round avatar is posted first. The blurred background follows only when d, which
	 * must be a BitmapDrawable, has a bitmap and scaling returns one.
	 */
	private void setAccountPanelDrawable(final Drawable d) {
		Runnable r;

		r = new Runnable() {

			public void run() {
				final Bitmap scaled;
				final Drawable drawable;

				// Shaping runs inside the task, and avatarView's bounds are read there too; only
				// setting the background is posted to the UI thread.
				drawable = DrawableUtils.toAvatarDrawable(d);
				drawable.setBounds(avatarView.getLeft(), avatarView.getTop(),
						avatarView.getRight(), avatarView.getBottom());
				activity.runOnUi(new Runnable() {
					public void run() {
						avatarView.setBackgroundDrawable(drawable);
					}
				});

				Bitmap src = ((BitmapDrawable) d).getBitmap();
				if(null == src) {
					return;
				}
				// blurred copy of the avatar becomes the panel background
				scaled = ImageUtils.scaleAndBlur(src, 3, 8.0f);
				if(scaled == null) {
					return;
				}
				AppStateManager.getInstance();
				activity.runOnUi(new Runnable() {
					public void run() {
						// The blurred background is applied only while the activity reference is
						// still set.
						if (activity != null) {
							setBackgroundDrawable(new BitmapDrawable(
									scaled));
						}
					}
				});
			}
		};

		TaskRunner.execute(r);
	}

	/**
	 * The logged-in state shows the username and camera badge and makes the login button GONE. The
	 * logged-out state makes the username and badge INVISIBLE, so they keep their space, and shows
	 * the button.
	 */
	protected void setLoggedInVisible(boolean visible) {
		if (visible) {
			infoContainer.setVisibility(View.VISIBLE);
			cameraIcon.setVisibility(View.VISIBLE);

			loginButton.setVisibility(View.GONE);
		} else {
			infoContainer.setVisibility(View.INVISIBLE);
			cameraIcon.setVisibility(View.INVISIBLE);

			loginButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Classifies the text with FormatUtils. An email goes through maskEmailUser, all digits
	 * through maskMiddle with 3, and the NULL kind is set unchanged. Any other kind leaves the
	 * TextView's previous text in place.
	 */
	public void setUsernameText(TextView tv, String username) {
		FormatUtils.InputKind kind = FormatUtils.classifyInput(username);
		if (kind == FormatUtils.InputKind.EMAIL) {
			String name = FormatUtils.maskEmailUser(username);
			tv.setText(name);
		} else if (kind == FormatUtils.InputKind.PURENUMBER) {
			tv.setText(FormatUtils.maskMiddle(username, 3));
		} else if (kind == FormatUtils.InputKind.NULL) {
			tv.setText(username);
		}
	}

	/**
	 * Work is posted through runOnUi and the activity is checked again inside, since it may start
	 * finishing after the post. For "land", a null or empty value means logged out: default images
	 * and the login button. Otherwise the header is refilled like refreshUserInfo, except that the
	 * nickname always wins over the token and there is no account-type-three branch.
	 */
	public void onPreferenceChanged(final String key, final Object extra,
			final Object value) {
		if (null == activity || activity.isFinishing())
			return;
		activity.runOnUi(new Runnable() {
			public void run() {
				if (null == activity || activity.isFinishing())
					return;
				if (key.equals("land")) {
					if (value == null || value.toString().length() == 0) {
						showDefaultBackground();
						setLoggedInVisible(false);
						return;
					}
					String landStr = userSession.getLandToken();

					// 先从用户信息中获取昵称，如果没有昵称，则加以处理再显示
					String nick = userSession.getNick();
					if (!StringUtils2.isEmpty(nick)) {
						usernameView.setText(nick);
					} else {
						if ((!StringUtils2.isEmpty(landStr))
								&& (landStr.endsWith("@qq") || landStr
										.endsWith("@weibo"))) {
							landStr = landStr.replace("@qq", "").replace(
									"@weibo", "");
						}
						setUsernameText(usernameView, landStr);
					}
					setLoggedInVisible(true);

					String avatarUrl = userSession.getAvatarUrl();
					if (TextUtils.isEmpty(avatarUrl)) {
						showDefaultBackground();
					} else if (!TextUtils.isEmpty(avatarUrl)) {
						imageLoader.displayImage(avatarUrl,
								UserCenterPanel.this);
					}
				} else if (key.equals("UC_NICK")) {
					if (value == null || value.toString().length() == 0) {
						detachFromActivity();
						return;
					}
					usernameView.setText(userSession.getNick());
				} else if (key.equals("AVATAR_URL")) {
					// An empty URL leaves the current avatar in place.
					String avatarUrl = userSession.getAvatarUrl();
					if (!TextUtils.isEmpty(avatarUrl)) {
						imageLoader.displayImage(avatarUrl,
								UserCenterPanel.this);
					}
				} else if (key.equals("AVATAR_UPLOAD_URL")) {
					// The value must be a String or null for this cast.
					UserCenterPanel.this.avatarUploadUrl = (String) value;
				} else if ("UC_BIND_TEL".equals(key)) {
				}
			}
		});
	}

	/**
	 * Only the panel's own progressDialog counts. cancelled is set before handleRequest is called,
	 * so that call aborts the pending request and clears it.
	 */
	public void onCancel(DialogInterface iface) {
		if (progressDialog == iface) {
			cancelled = true;
			if (pendingRequest != null) {
				requestCancelListener.handleRequest(pendingRequest);
			}
		}
	}

	/**
	 * Acts only if pendingRequestId is still null. It cancels as if the dialog had been dismissed,
	 * then, if the activity is still alive, closes the dialog with id 19 and shows the
	 * connection-error toast.
	 */
	private Runnable timeoutTask = new Runnable() {
		public void run() {
			if (pendingRequestId == null) {
				onCancel(progressDialog);
				if (activity == null || activity.isFinishing())
					return;
				activity.closeDialog(19);
				activity.showToastRes(R.string.service_connection_error_title, 0);
			}
		}
	};

	private String avatarUploadUrl;
	Bitmap avatarBitmap = null;
	Bitmap defaultBitmap = null;

	/**
	 * Once cancelled, any request handed in is aborted and forgotten. Before that, the request is
	 * remembered so a later cancel can abort it. Either way the cancelled flag is returned.
	 */
	private UploadCancelCallback requestCancelListener = new UploadCancelCallback() {
		public synchronized boolean handleRequest(HttpRequestBase request) {
			if (cancelled && request != null) {
				request.abort();
				UserCenterPanel.this.pendingRequest = null;
			} else {
				UserCenterPanel.this.pendingRequest = request;
			}
			return cancelled;
		}

		public boolean isCancelled() {
			return cancelled;
		}
	};

	/**
	 * Only request code 4 with RESULT_OK opens favorites; 4 is the code AccountSettingsPanel uses
	 * for the favorites row without a land token. Every other result returns false.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent intent) {
		boolean result = false;
		if (resultCode == Activity.RESULT_OK
				&& requestCode == 4) {
			Intent favoritesIntent = new Intent();
			favoritesIntent.setClass(activity, MyFavoritesActivity.class);
			activity.startActivity(favoritesIntent);
			result = true;
		}
		return result;

	}

	/**
	 * Avatar taps open personal info only when logged in. A login tap within 1000 ms of the last
	 * accepted one is dropped: a tap at 5000 after one at 4500 is ignored, since 500 ≤ 1000.
	 * lastClickTime is not updated by a dropped tap, so the window counts from the last accepted
	 * tap.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_gravatar:
			if(isLoggedIn()){
				Intent intent12 = new Intent(activity, PersoninformationActivity.class);
				activity.startActivity(intent12);
			}
			break;
		case 260:
			if (lastClickTime >= 0) {
				if ((System.currentTimeMillis() - lastClickTime) <= 1000) {
					break;
				}
			}
			lastClickTime = System.currentTimeMillis();

			OpPathLabels.appendId(38797316L);
			Intent intent =new Intent(activity, AccountTransactionsActivity.class);
			activity.startActivity(intent);
			break;
		// Stores 2 under USER_CENTER_5500 before opening PointDetailActivity.
		case 263:
			OpPathLabels.appendId(38797313L);
			MemoryCache.getInstance(activity).putInt("USER_CENTER_5500",
					2);
			Intent pointDetailIntent = new Intent(activity, PointDetailActivity.class);
			activity.startActivity(pointDetailIntent);
			break;
		}
	}

	/**
	 * Placeholder taken from DrawableCache's small-drawable cache for this target.
	 */
	public Drawable getDefaultDrawable(Object target) {
		return DrawableCache.getSmallDrawable(target);
	}

	/**
	 * The file name is the target's hashCode as text. A stored drawable under that name is tried
	 * first; otherwise the drawable is fetched with the target as URL, which must therefore be a
	 * String. Both steps hold the activity's monitor. Returns null when there is no activity.
	 */
	public Drawable getErrorDrawable(Object target) {
		Drawable d;

		if (activity == null) {
			return null;
		}
		final String fileName = String.valueOf(target.hashCode());
		synchronized (activity) {
			d = ImageLoader3.loadDrawable(activity, fileName, false);
			if (d == null) {
				String url = (String) target;
				d = ImageLoader3.fetchDrawable(activity, fileName, url, false);
			}
		}

		return d;
	}

	/**
	 * Returns true for every target, so no request is skipped.
	 */
	public boolean needsLoad(Object target) {
		return true;
	}

	/**
	 * Caches and retains the drawable under the target, then starts the avatar-shaping and blur
	 * task.
	 */
	public void setDrawable(Object target, Drawable d) {
		DrawableCache.putSmallDrawable(target, d);
		DrawableCache.retainSmallDrawable(d);
		applyDrawableBackground(d, false);
	}

	/**
	 * Removes only the activity-result listener; the preference listener stays until
	 * unregisterUserListener.
	 */
	public void detachFromActivity() {
		if (activity != null) {
			activity.removeActivityResultListener(resultListener);
		}
	}
}
