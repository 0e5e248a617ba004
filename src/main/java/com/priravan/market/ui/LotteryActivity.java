/*
 * Runs a three-reel slot-machine prize draw screen. The page loader fills the prize, draw-info,
 * recent-winner, draw-count and points objects through requestLotteryData, and initViews builds
 * three cyclic reels over one shared adapter. The start button leads through startDraw,
 * tryStartDraw and spinWheels: the reels start a long scroll, a timeout task is armed, and a
 * TaskRunner task requests the draw. A reply that arrives in time decelerates the reels onto the
 * prize. When the third reel stops, its listener calls onDrawResult unless the timeout fired
 * first. Listeners added in onCreate are removed in onDestroy.
 */
package com.priravan.market.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.net.protocol.tms.UserWealthProtocol;
import com.priravan.market.ui.widget.wheelview.WheelView;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import unnamed.ActionBarLayout;
import unnamed.MarqueeTextView;
import unnamed.StatefulContentView;
import unnamed.BaseMarketDialog;
import unnamed.LoadingDialog;
import unnamed.AbstractWheelAdapter;
import unnamed.WheelScrollListener;
import unnamed.ActionItemView;
import unnamed.ClickThrottle;
import unnamed.Logger;
import unnamed.StringUtils2;
import unnamed.OpPathLabels;
import unnamed.TaskRunner;
import unnamed.AppStateManager;
import unnamed.LotteryInfo;
import unnamed.LabeledValue;
import unnamed.PrizeData;
import unnamed.DrawGift;
import unnamed.ClearPrizeResult;
import unnamed.RecentWinner;
import unnamed.PrizeData2;
import unnamed.GiftCounter;
import unnamed.UnloginLotteryRequest;
import unnamed.BaseRequest;
import unnamed.DrawTimesRequest;
import unnamed.DrawGiftRequest;
import unnamed.DrawInfoRequest;
import unnamed.BatchRequest;
import unnamed.RecentWinnersRequest;
import unnamed.ListRequestBuilder;
import unnamed.AppPreferenceStore;
import unnamed.TitleActionBar;
import unnamed.PrizeIconView;
import unnamed.PrizeDrawIconView;

public class LotteryActivity extends ActionBarActivity implements
		View.OnClickListener, AppStateManager.UpdateListener,
		AppStateManager.StateListener, AppPreferenceStore.PreferenceListener,
		TitleActionBar.OnNavigationListener {

	/**
	 * The reel views, kept after initViews so the scroll listener and the adapter's image callback
	 * can reach them; findWheel looks up the same views by id.
	 */
	private WheelView slotOne;

	private WheelView slotTwo;

	private WheelView slotThree;

	/**
	 * The reels' current item indexes. They get random values at setup and are refreshed whenever
	 * the third reel stops, and the draw task uses them as the starting offset when it computes
	 * where each reel must stop.
	 */
	private int firstPos = 0;

	private int secondPos = 0;

	private int thirdPos = 0;

	private View rootView;
	private TextView startButton;
	private LinearLayout todayPrizeLayout;
	private LinearLayout myPrizeLayout;
	private LinearLayout needKnowLayout;

	private LotteryInfo lotteryConfig;
	private List<PrizeData> prizeList;
	private List<RecentWinner> recentWinners;
	private ClearPrizeResult drawState;
	private GiftCounter userWealth;

	/**
	 * Set by stopDrawTask so that the next stop of the third reel only re-enables the start button
	 * and skips onDrawResult; the scroll listener clears it after every stop.
	 */
	private boolean timedOut;

	/**
	 * The draw request in flight, kept so the timeout task can cancel it.
	 */
	private DrawGiftRequest lotteryProtocol;
	/**
	 * The draw reply. The draw task fills it, and onDrawResult reads it after the reels stop.
	 */
	private DrawGift prizeUserData;

	private StatefulContentView slotPager;

	private PrizeWheelAdapter wheelAdapter;

	private SoundPool soundPool;

	/**
	 * Used both as the delay before stopDrawTask runs and as the limit on the first reel's elapsed
	 * spin time, above which a late reply is dropped.
	 */
	private static final int TIME_OUT = 10000;
	/**
	 * Request codes for the login screen, matched in onActivityResult to decide whether to retry
	 * the draw or open the prize list.
	 */
	private static final int ACTION_LOGIN = 99;
	private static final int ACTION_GO_MY_PRIZE = 100;

	/**
	 * Id given to the winners-bar label so the marquee and fade views can be placed RIGHT_OF it.
	 */
	private static final int TEXT_VIEW_ID = 9527;

	/**
	 * Runs when no usable draw reply arrived within TIME_OUT. It cancels the request, shows a
	 * dialog saying the draw cost nothing, and sets timedOut before stopping the reels so the
	 * scroll listener sees the flag. Any exception is only logged.
	 */
	private Runnable stopDrawTask = new Runnable() {

		public void run() {
			try {
				if (lotteryProtocol != null) {
					lotteryProtocol.cancel();
				}
				BaseMarketDialog.Builder builder = new BaseMarketDialog.Builder(
						LotteryActivity.this);
				builder.setTitle(R.string.dlg_title_common);
				builder.setContentText(getText(R.string.dlg_network_error_draw_dont_cost));
				builder.setPositiveButtonText(R.string.i_know_it);
				builder.setCancelable(false);
				showMarketDialog(builder.create());
				LotteryActivity.this.timedOut = true;
				findWheel(R.id.slot_1).stopScrolling();
				findWheel(R.id.slot_2).stopScrolling();
				findWheel(R.id.slot_3).stopScrolling();
			} catch (Exception e) {
				Logger.error(e);
			}
		}
	};

	/**
	 * Registered only on the third reel, so each spin is handled once, when that reel stops. The
	 * third reel has the longest spin (12000) and the longest deceleration (4000).
	 */
	WheelScrollListener wheelListener = new WheelScrollListener() {

		@Override
		public void onScrollingStarted(WheelView wheel) {
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			// The positions where the reels stopped become the base offsets for the next spin's
			// stop calculation.
			firstPos = slotOne.getCurrentItem();
			secondPos = slotTwo.getCurrentItem();
			thirdPos = slotThree.getCurrentItem();
			Logger.debug("currYes:" + currentYes + " mFirstPos:" + firstPos
					+ " mSecondPos:" + secondPos + " mThirdPos:" + thirdPos
					+ " isTimeOut:" + timedOut);
			if (!timedOut) {
				onDrawResult();
			} else {
				startButton.setEnabled(true);
			}
			timedOut = false;
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Adds this value to the op path before super.onCreate. onDestroy removes the same value
		// again.
		OpPathLabels.appendId(38862848L);
		super.onCreate(savedInstanceState);
		AppStateManager.getInstance().addStateListener(this);
		AppStateManager.getInstance().addUpdateListener(this);
		AppPreferenceStore.getInstance(this).addListener(this);
	}

	@Override
	public int getRequestedOrientation() {
		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	/**
	 * Only ACTION_DOWN is throttled. A swallowed down returns true, so no view receives that
	 * gesture, while moves and ups of a gesture already accepted still pass through.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (ClickThrottle.isTooFrequent(1000)) {
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * bindContent loads the data with showError true. isContentView reports content only when at
	 * least one prize was loaded, and createContentView builds the reels through initViews.
	 */
	@Override
	public View createContentView() {
		slotPager = new StatefulContentView(this) {

			@Override
			public boolean bindContent(View mainContentView) {
				return requestLotteryData(true);
			}

			@Override
			public View createContentView() {
				return initViews();
			}

			@Override
			public boolean isContentView() {
				return prizeList != null && prizeList.size() > 0;
			}

		};
		slotPager.startLoad();
		return slotPager;
	}

	/**
	 * Builds the page from the loaded data, so it needs prizeList to be filled before it runs. It
	 * copies prizeList into a new list for the adapter, because later reloads refill prizeList
	 * itself.
	 */
	protected View initViews() {
		rootView = inflateView(R.layout.act_slot_machine_layout);
		slotOne = findWheel(R.id.slot_1);
		slotTwo = findWheel(R.id.slot_2);
		slotThree = findWheel(R.id.slot_3);
		slotThree.addScrollingListener(wheelListener);
		todayPrizeLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_today_prize);
		((ImageView) todayPrizeLayout.findViewById(R.id.img_today_prize))
				.setImageDrawable(getThemedDrawable(R.drawable.ic_lottery_date));
		todayPrizeLayout.setOnClickListener(this);
		needKnowLayout = (LinearLayout) rootView.findViewById(R.id.ll_need_know);
		((ImageView) needKnowLayout.findViewById(R.id.img_need_know))
				.setImageDrawable(getThemedDrawable(R.drawable.ic_lottery_instructions));
		needKnowLayout.setOnClickListener(this);
		myPrizeLayout = (LinearLayout) rootView.findViewById(R.id.ll_my_prize);
		((ImageView) myPrizeLayout.findViewById(R.id.img_my_prize))
				.setImageDrawable(getThemedDrawable(R.drawable.ic_lottery_prize));
		myPrizeLayout.setOnClickListener(this);
		((TextView) rootView.findViewById(R.id.txt_my_prize))
				.setText(getResString(R.string.my_prize_title));
		startButton = (TextView) rootView.findViewById(R.id.tvStart);
		startButton.setOnClickListener(this);
		startButton.setBackgroundDrawable(getThemedDrawable(R.drawable.ic_btn_lottery));
		rlUserName = (RelativeLayout) rootView
				.findViewById(R.id.prize_username_lay);

		rootView.setBackgroundColor(getResColor(R.color.bg_page));

		Logger.debug("random begin:" + System.currentTimeMillis());
		ArrayList<PrizeData> tmp = new ArrayList<PrizeData>();
		tmp.addAll(prizeList);

		// With at least three prizes, the three reels start on different items. For example, 5
		// prizes could give {3, 0, 4}. With fewer prizes the picks can repeat.
		int[] rd = randomDistinctIndices(0, tmp.size(), 3);

		Logger.debug("random after:" + System.currentTimeMillis());
		firstPos = rd[0];
		secondPos = rd[1];
		thirdPos = rd[2];

		setupWheel(R.id.slot_1, firstPos, tmp);
		setupWheel(R.id.slot_2, secondPos, tmp);
		setupWheel(R.id.slot_3, thirdPos, tmp);

		refreshViews();
		return rootView;
	}

	/**
	 * Returns count values from the range [l, r). When the range holds at least count values, a
	 * partial Fisher–Yates shuffle swaps each picked slot with the last unused one, so no value
	 * repeats. Example with l=0, r=4, count=3: the pool starts as {0,1,2,3}; picking y=1 yields 1
	 * and the pool becomes {0,3,2,3}; picking y=1 from 0..2 yields 3 and the pool becomes
	 * {0,2,2,3}; the last pick is 0 or 2. A smaller range falls back to independent picks that can
	 * repeat.
	 */
	private int[] randomDistinctIndices(int l, int r, int count) {
		int[] rd;
		if (count > r - l) {
			rd = new int[count];
			for (int i = 0; i < count; i++) {
				rd[i] = randomInRange(l, r);
			}
		} else {
			int[] pool = new int[r - l];
			for (int i = 0; i < r - l; i++) {
				pool[i] = i + l;
			}
			rd = new int[count];
			Random r1 = new Random();
			for (int i = 0; i < count; i++) {
				int y = r1.nextInt(pool.length - i);
				rd[i] = pool[y];
				pool[y] = pool[pool.length - 1 - i];
			}
		}
		return rd;
	}

	/**
	 * Redraws the winners bar, the start button text and the points tag from the current data. It
	 * depends on initViews and createActionBar having set the views it touches.
	 */
	private void refreshViews() {
		buildHistoryBar();
		updateStartButton();
		updateMenuCount(AppStateManager.getInstance().getPoints());
	}

	/**
	 * The output objects are created once and reused by later reloads. The return value is false
	 * only for error codes, so another non-200 code still counts as loaded. Points from the wealth
	 * reply become the user's points only when the argument is true, which happens on the first
	 * page load and on reloads started from the start button.
	 */
	protected boolean requestLotteryData(boolean showError) {
		if (prizeList == null) {
			prizeList = new ArrayList<PrizeData>();
		}
		ListRequestBuilder prizeReq = new ListRequestBuilder(this);
		prizeReq.setInput(1, 1, 20).setOutput(prizeList, true);

		if (lotteryConfig == null) {
			lotteryConfig = new LotteryInfo();
		}
		DrawInfoRequest drawReq = new DrawInfoRequest(this);
		drawReq.setInput().setOutput(lotteryConfig);

		if (recentWinners == null) {
			recentWinners = new ArrayList<RecentWinner>();
		}
		RecentWinnersRequest historyReq = new RecentWinnersRequest(this);
		historyReq.setInput().setOutput(recentWinners, true);

		if (drawState == null) {
			drawState = new ClearPrizeResult();
		}
		DrawTimesRequest drawTimesReq = new DrawTimesRequest(this);
		drawTimesReq.setInput().setOutput(drawState);

		if (userWealth == null) {
			userWealth = new GiftCounter();
		}
		UserWealthProtocol pointsReq = new UserWealthProtocol(this);
		pointsReq.setInput().setOutput(userWealth);
		int code;
		// Without a land token, draw times and points are not requested, and drawState and userWealth
		// keep their previous or default values.
		if (AppPreferenceStore.getInstance(this).hasNoLandToken()) {
			UnloginLotteryRequest request = new UnloginLotteryRequest(this);
			request.setPath(OpPathLabels.getPath());
			code = request.combine(prizeReq, drawReq, historyReq).request();
		} else {
			// A logged-in user gets one batch that lists the same five sub-requests as both input
			// and output, so the shared output objects are filled by a single request.
			BatchRequest batch = new BatchRequest(this);
			batch.setOpPath(OpPathLabels.getPath());
			code = batch.setInput(prizeReq, drawReq, historyReq, drawTimesReq,
					pointsReq).setOutput(prizeReq, drawReq, historyReq, drawTimesReq,
					pointsReq).request();
		}
		if (200 == code) {
			if (showError) {
				AppStateManager.getInstance().setPoints(userWealth.getPoints());
			}
		} else {
			if (BaseRequest.isErrorCode(code)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Rebuilds the bar from nothing on every call, so repeated refreshes do not stack views. The
	 * label sits at the left, the marquee to its right, and a 30dp fade view overlays the start of
	 * the marquee.
	 */
	private void buildHistoryBar() {
		rlUserName.removeAllViews();
		if (recentWinners != null && recentWinners.size() > 0) {
			rlUserName.setVisibility(View.VISIBLE);
			rlUserName.setBackgroundDrawable(getThemedDrawable(R.drawable.bg_sectionbar_select));

			TextView tv_tip = new TextView(this);
			tv_tip.setId(TEXT_VIEW_ID);
			tv_tip.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getDimenPx(R.dimen.detail_history_tip_title_size));
			tv_tip.setTextColor(getResColor(R.color.txt_link_subject_txt_color));
			tv_tip.setBackgroundDrawable(getThemedDrawable(R.drawable.bg_starters));
			RelativeLayout.LayoutParams relparams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			relparams.addRule(RelativeLayout.CENTER_VERTICAL);
			relparams.leftMargin = relparams.rightMargin = getDimenPx(R.dimen.lottery_content_padding_left);
			tv_tip.setGravity(Gravity.CENTER_VERTICAL);
			rlUserName.addView(tv_tip, relparams);

			MarqueeTextView tv_marquee = new MarqueeTextView(this);
			tv_marquee.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getDimenPx(R.dimen.text_link_content_size));
			tv_marquee.setTextColor(getResColor(R.color.item_title));
			tv_marquee.setGravity(Gravity.CENTER_VERTICAL);
			StringBuilder sb = new StringBuilder();
			// Leading blank groups, each four spaces, make the text start about mid-bar. Example:
			// a screen width of 1080 and a text size of 36px give 1080/2/36 = 15 groups, which is
			// 60 spaces.
			int preLen = AppStateManager.screenWidth / 2
					/ getDimenPx(R.dimen.text_link_content_size);
			for (int i = 0; i < preLen; i++)
				sb.append("    ");
			RecentWinner winner;
			int winnerCount = recentWinners.size();
			for (int i = 0; i < winnerCount; i++) {
				winner = recentWinners.get(i);
				sb.append(winner.getUserName()).append("    ").append(winner.getPrizeName())
						.append("    ").append(winner.getWinTime());
				// Winners are separated by twelve spaces, with none after the last one.
				if (i != winnerCount - 1) {
					sb.append("            ");
				}
			}
			tv_marquee.setText(sb);
			relparams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, dipToPx(30));
			relparams.addRule(RelativeLayout.CENTER_VERTICAL);
			relparams.addRule(RelativeLayout.RIGHT_OF, TEXT_VIEW_ID);
			rlUserName.addView(tv_marquee, relparams);

			TextView fadeView = new TextView(this);
			fadeView.setBackgroundDrawable(getPlainDrawable(R.drawable.text_link_fade_out));
			relparams = new RelativeLayout.LayoutParams(dipToPx(30), dipToPx(30));
			relparams.addRule(RelativeLayout.CENTER_VERTICAL);
			relparams.addRule(RelativeLayout.RIGHT_OF, TEXT_VIEW_ID);
			rlUserName.addView(fadeView, relparams);
		} else {
			rlUserName.setVisibility(View.GONE);
		}
	}

	private boolean currentYes;

	/**
	 * Having no land token sends the user to log in instead of drawing. Negative points mean the
	 * points were never loaded, so they are fetched again and the draw is retried after the
	 * reload.
	 */
	private void startDraw() {
		if (AppPreferenceStore.getInstance(this).hasNoLandToken()) {
			Intent i = new Intent();
			i.setClass(this, AccountTransactionsActivity.class);
			startActivityForResult(i, ACTION_LOGIN);
			showToastRes(R.string.lottery_only_login, Toast.LENGTH_SHORT);
		} else {
			if (AppStateManager.getInstance().getPoints() < 0) {
				// 如果一开始没有获得评分，则此处再尝试一次
				reloadData(true);
			} else {
				tryStartDraw();
			}
		}
	}

	/**
	 * The draw starts when no draw has been made yet, or when the points cover the pay points.
	 * Otherwise nothing happens. Example: with drawTimes 1, payPoints 10 and points 8, the reels
	 * do not spin.
	 */
	private void tryStartDraw() {
		if (drawState.getDrawTimes() == 0 // 第一次免费
				|| // 否则要有足够的积分
				AppStateManager.getInstance().getPoints() >= lotteryConfig
						.getPayPoints()) {
			spinWheels();
		}
	}

	/**
	 * Removing the callback first keeps at most one timeout pending.
	 */
	private void scheduleTimeout() {
		cancelTimeout();
		postOnUiDelayed(stopDrawTask, TIME_OUT);
	}

	private void cancelTimeout() {
		removeUiCallback(stopDrawTask);
	}

	/**
	 * The start button stays disabled until a result or a timeout, and onNavigate reads that
	 * disabled state as a draw in progress. With 10 items, the scroll distances are -400 items
	 * over 10000, -550 over 11000 and -720 over 12000, which is 4, 5 and 6 full turns per second.
	 */
	private void spinWheels() {
		if (MarketApplication.isNetworkDisabled()) {
			showToast(getResString(R.string.lottery_network_error), Toast.LENGTH_SHORT);
		} else {
			startButton.setEnabled(false);
			scrollWheel(R.id.slot_1,
					-wheelAdapter.getItemsCount() * 4 * 10000 / 1000, 10000);
			scrollWheel(R.id.slot_2,
					-wheelAdapter.getItemsCount() * 5 * 11, 11000);
			scrollWheel(R.id.slot_3,
					-wheelAdapter.getItemsCount() * 6 * 12, 12000);
			scheduleTimeout();
			// The draw request runs in a TaskRunner task, and UI work from it goes through
			// postOnUi and postToast.
			TaskRunner.execute(new Runnable() {

				public void run() {
					prizeUserData = new DrawGift();
					lotteryProtocol = new DrawGiftRequest(getApplicationContext());
					lotteryProtocol.setOpPath(OpPathLabels.getPath());
					int resultCode = lotteryProtocol.setInput().setOutput(prizeUserData)
							.request();
					Logger.debug("GetLotteryDataProtocol code:" + resultCode
							+ " prizeUserDataInfo:" + prizeUserData
							+ " getTimePassed():" + findWheel(R.id.slot_1).getTimePassed());
					int timePassed = findWheel(R.id.slot_1).getTimePassed();
					// The reply is used only while the first reel's elapsed time is under
					// TIME_OUT. Otherwise it is dropped, and the stop is left to stopDrawTask.
					if (timePassed < TIME_OUT) {
						cancelTimeout();
						if (200 == resultCode) {
							int finallyPos = indexOfPrize(prizeUserData
									.getPrizeId());
							int finallyFirstPos;
							int finallySecondPos;
							int finallyThirdPos;
							// With no matching prize, each reel is pushed back by extra full turns
							// plus a random shift of 1 to count-1 items from randomInRange.
							if (finallyPos == -1) {
								finallyFirstPos = finallyPos
										- firstPos
										- (2 * wheelAdapter.getItemsCount() * 4)
										- (timePassed * 4 / 1000)
										* wheelAdapter.getItemsCount()
										- randomInRange(1, wheelAdapter.getItemsCount());
								finallySecondPos = finallyPos
										- (3 * wheelAdapter.getItemsCount() * 5)
										- (timePassed * 5 / 1000)
										* wheelAdapter.getItemsCount()
										- randomInRange(1, wheelAdapter.getItemsCount());
								finallyThirdPos = secondPos + finallySecondPos
										- thirdPos
										- randomInRange(1, wheelAdapter.getItemsCount())
										- (9 * wheelAdapter.getItemsCount())
										- (timePassed / 1000)
										* wheelAdapter.getItemsCount();
							} else {
								// The adapter shows items in reverse order, so prize index p sits
								// at reel item count-1-p. Example with 10 items, p=3, firstPos=5
								// and timePassed=2500: 10-1-3-5-80-10*10 = -179. That value
								// differs from count-1-p-firstPos = 1 only by whole multiples of
								// 10. The other two reels use 3 and 4 extra turns at 5 and 6 turns
								// per second.
								finallyFirstPos = wheelAdapter.getItemsCount() - 1
										- finallyPos - firstPos
										- (2 * wheelAdapter.getItemsCount() * 4)
										- (timePassed * 4 / 1000)
										* wheelAdapter.getItemsCount();
								finallySecondPos = wheelAdapter.getItemsCount() - 1
										- finallyPos - secondPos
										- (3 * wheelAdapter.getItemsCount() * 5)
										- (timePassed * 5 / 1000)
										* wheelAdapter.getItemsCount();
								finallyThirdPos = wheelAdapter.getItemsCount() - 1
										- finallyPos - thirdPos
										- (4 * wheelAdapter.getItemsCount() * 6)
										- (timePassed * 6 / 1000)
										* wheelAdapter.getItemsCount();
							}
							Logger.debug("GetLotteryDataProtocol finallyPos "
									+ finallyPos + " finallyFirstPos:"
									+ finallyFirstPos + " finallySecondPos:"
									+ finallySecondPos + " finallyThirdPos:"
									+ finallyThirdPos);
							decelerateWheel(R.id.slot_1,
									finallyFirstPos,
									2000);
							decelerateWheel(R.id.slot_2,
									finallySecondPos,
									3000);
							decelerateWheel(R.id.slot_3,
									finallyThirdPos,
									4000);
						} else if (lotteryProtocol
								.hasErrorMessage(resultCode)) {
							postToast(lotteryProtocol.getErrorMessage(),
									Toast.LENGTH_SHORT);
							// a refused draw: no prize and no wealth to store
							prizeUserData.setGiftId(-9527);
							postOnUi(new Runnable() {

								public void run() {
									findWheel(R.id.slot_1).stopScrolling();
									findWheel(R.id.slot_2).stopScrolling();
									findWheel(R.id.slot_3).stopScrolling();
								}

							});

						} else {
							// This code clears the stored account and opens the account screen.
							// Any other failure shows the toast saying the draw cost nothing.
							if (resultCode == 9016) {
								AppPreferenceStore.getInstance(
										LotteryActivity.this)
										.clearAccount();
								postToast(
										LotteryActivity.this.getResString(R.string.account_invalid),
										Toast.LENGTH_SHORT);
								Intent intent = new Intent();
								intent.setClass(LotteryActivity.this,
										AccountTransactionsActivity.class);
								startActivity(intent);
							} else {
								postToast(
										getResString(R.string.dlg_network_error_draw_dont_cost),
										Toast.LENGTH_SHORT);
							}
						}
					}
				}
			});
		}
	}

	/**
	 * When i2 > i, returns i + nextInt(i2 - i), a value in [i, i2). Example: (1, 10) gives 1 to 9.
	 */
	private int randomInRange(int i, int i2) {
		if (i2 - i <= 0) {
			if (i2 > 0) {
				i += new Random().nextInt(i2);
			}
		} else {
			i += new Random().nextInt(i2 - i);
		}
		return i;
	}

	/**
	 * Linear search of prizeList by prize id. It returns -1 for a negative id, an empty list or no
	 * match, and the draw task treats -1 as "no matching prize".
	 */
	private int indexOfPrize(long prizeId) {
		if (prizeId < 0) {
			return -1;
		}
		int size = prizeList == null ? 0 : prizeList.size();
		for (int i = 0; i < size; i++) {
			if (prizeList.get(i).getPrizeId() == prizeId) {
				return i;
			}
		}
		return -1;
	}

	private TitleActionBar actionBar;
	private RelativeLayout rlUserName;

	/**
	 * Hides actions -4 and -1 and adds action item 5 with empty text. updateMenuCount later finds
	 * that item by the same id 5 to show the points.
	 */
	@Override
	public ActionBarLayout createActionBar() {
		actionBar = new TitleActionBar(this);
		actionBar.setClickable(false);
		actionBar.setTitle(getResString(R.string.lottery_title));
		actionBar.setActionVisibility(-4,
				View.GONE);
		actionBar.setActionVisibility(-1,
				View.GONE);
		actionBar.addActionItem(5, null, "");
		actionBar.setOnNavigationListener(this);
		return actionBar;
	}

	/**
	 * A negative credit means the points are not loaded, so the tag is cleared instead of showing
	 * a number. Nothing happens if item 5 is missing.
	 */
	private void updateMenuCount(long credit) {
		ActionItemView ac = actionBar.getActionView(5);
		if (ac != null) {
			if (credit >= 0) {
				ac.setTagText(formatResString(R.string.lottery_title_menu, credit));
			} else {
				ac.setTagText("");
			}
		}
	}

	/**
	 * The text follows the same rule as tryStartDraw: free while drawTimes is 0, otherwise
	 * formatted with the pay points.
	 */
	private void updateStartButton() {
		String startBtnText = null;
		if (drawState.getDrawTimes() == 0) { // 第一次免费
			startBtnText = getResString(R.string.lottery_start_first_free);
		} else {
			startBtnText = formatResString(R.string.lottery_start_after_first,
					lotteryConfig.getPayPoints());
		}
		startButton.setText(startBtnText);
	}

	/**
	 * Runs on the UI when the third reel stops without a timeout. It sets drawTimes to 1, so later
	 * draws show and need the pay points. The reply is stored in AppStateManager unless its prize
	 * id is -9527. A prize id of -1 offers another draw, and prize types 1, 2 and 3 each get their
	 * own dialog. Any other type shows nothing.
	 */
	private void onDrawResult() {
		startButton.setEnabled(true);
		drawState.setDrawTimes(1);
		updateStartButton();
		// Gives the checks below an object when no draw task has created one yet.
		if (prizeUserData == null) {
			prizeUserData = new DrawGift();
		}

		if (prizeUserData.getPrizeId() != -9527) {
			AppStateManager.getInstance().setRedeemResponse(prizeUserData);
			AppStateManager.getInstance().setUserWealth(
					prizeUserData.getUserWealth());
		}

		if (prizeUserData.getPrizeId() == -1) { // 如果是“谢谢参与”
			showCommonDialog(6, R.string.dlg_title_common, R.string.dlg_what_a_pity,
					R.string.dlg_draw_once_more, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							OpPathLabels.appendId(38862852L);
							startDraw();
						}
					}, R.string.close, null);
		} else {
			// 2：抽中礼品直接显示
			// 3：抽中话费提示充值
			switch (prizeUserData.getPrizeType()) {
			case 1:
				PrizeDrawIconView drawView = new PrizeDrawIconView(this,
						prizeUserData);
				BaseMarketDialog.Builder drawNotifyDialog = new BaseMarketDialog.Builder(
						this);
				drawNotifyDialog.setTitle(R.string.dlg_congratulate_title).show();
				drawNotifyDialog.addContentView(drawView.getView(), new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				drawNotifyDialog.setPositiveButtonText(getResString(R.string.dlg_draw_once_more))
						.setPositiveButtonListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								startDraw();
							}
						});

				drawNotifyDialog.setNegativeButtonText(R.string.close);

				drawNotifyDialog.create().showSafely();
				break;
			case 2:
				// addPoints is called with the prize type value only when this gift id is not yet
				// among the load state's items.
				if (!containsPrize(prizeUserData.getGiftId())) {
					AppStateManager.getInstance().addPoints(2);
				}
				Intent intent = new Intent(this, MarketPrizeGiftDialog.class);
				intent.putExtra("EXTRA_FROM", 2);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				break;
			case 3:
				if (!containsPrize(prizeUserData.getGiftId())) {
					AppStateManager.getInstance().addPoints(3);
				}
				Intent phoneIntent = new Intent(this,
						MarketPrizePhoneDialog.class);
				phoneIntent.putExtra("EXTRA_FROM", 2);
				phoneIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(phoneIntent);
				break;

			}
		}
	}

	/**
	 * Linear search of the load state's items by gift id. It returns false when the state or its
	 * list is null.
	 */
	private boolean containsPrize(long data) {
		PrizeData2 pd = AppStateManager.getInstance().getLoadState();
		if (pd != null) {
			List<LabeledValue> prizeList = pd.getItems();
			if (prizeList != null) {
				for (LabeledValue prize : prizeList) {
					if (data == prize.getGiftId()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * The adapter is created on the first call, so all three reels share one adapter over the same
	 * list. Reels are disabled so users cannot drag them, and cyclic so long scrolls wrap around.
	 */
	private void setupWheel(int id, int index, ArrayList<PrizeData> items) {
		WheelView wheel = findWheel(id);
		if (wheelAdapter == null) {
			wheelAdapter = new PrizeWheelAdapter(this, items);
		}
		wheel.setEnabled(false);
		wheel.setInterpolator(new AccelerateDecelerateInterpolator());
		wheel.setViewAdapter(wheelAdapter);
		wheel.setCyclic(true);
		wheel.setCurrentItem(index);
	}

	private WheelView findWheel(int id) {
		return (WheelView) rootView.findViewById(id);
	}

	private void scrollWheel(int id, int items, int time) {
		findWheel(id).scroll(items, time);
	}

	private void decelerateWheel(int id, int index, int time) {
		findWheel(id).scrollToStop(index, time);
	}

	/**
	 * The notice dialog appears only once lotteryConfig exists. "My prize" without a land token
	 * goes through login with ACTION_GO_MY_PRIZE, and onActivityResult then opens the prize
	 * screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvStart:
			OpPathLabels.appendId(38862851L);
			startDraw();
			break;
		case R.id.ll_today_prize:
			OpPathLabels.appendId(38862849L);
			Intent todayPrizeIntent = new Intent();
			todayPrizeIntent.setClass(this,
					TodayPrizeActivity.class);
			startActivity(todayPrizeIntent);
			break;
		case R.id.ll_need_know: // 抽奖须知
			if (lotteryConfig != null) {
				BaseMarketDialog.Builder notifyDialog = new BaseMarketDialog.Builder(
						this);
				notifyDialog.setTitle(R.string.lottery_need_know);
				notifyDialog.setMessage(lotteryConfig.getRemark(), true);
				notifyDialog.setPositiveButtonText(R.string.i_know_it);
				notifyDialog.setCancelable(false);
				notifyDialog.create().setCanceledOnTouchOutside(false);
				notifyDialog.create().showSafely();
			}
			break;
		case R.id.ll_my_prize: // 我的礼品柜
			OpPathLabels.appendId(38862850L);
			if (AppPreferenceStore.getInstance(this).hasNoLandToken()) {
				Intent i = new Intent();
				i.setClass(this, AccountTransactionsActivity.class);
				startActivityForResult(i, ACTION_GO_MY_PRIZE);
			} else {
				Intent lottery = new Intent(this, NumBoxActivity.class);
				if (AppPreferenceStore.getInstance(this)
						.isFeatureFlagDisabled()) {
					// 显示我的抽奖记录
					lottery.putExtra("EXTRA_TYPE", 1);
				}
				startActivity(lottery);
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Logger.debug("onActivityResult requestCode:" + requestCode + " resultCode:"
				+ resultCode);
		if (requestCode == ACTION_GO_MY_PRIZE
				&& resultCode == Activity.RESULT_OK) {
			// After a login for the prize screen, the screen opens and the data reloads with
			// clickStart false: no loading dialog, the points are not copied into AppStateManager,
			// and no draw starts.
			Intent lottery = new Intent(this, NumBoxActivity.class);
			if (AppPreferenceStore.getInstance(this).isFeatureFlagDisabled()) {
				// 显示我的抽奖记录
				lottery.putExtra("EXTRA_TYPE", 1);
			}
			startActivity(lottery);
			reloadData(false);
		} else if (requestCode == ACTION_LOGIN
				&& resultCode == Activity.RESULT_OK) {
			// The draw is retried only when the login left a land token.
			if (!AppPreferenceStore.getInstance(getApplicationContext())
					.hasNoLandToken()) {
				reloadData(true);
			}
		}
	}

	/**
	 * With clickStart true, it shows a non-cancelable loading dialog, copies the loaded points
	 * into AppStateManager and tries the draw after refreshing. With clickStart false it reloads
	 * without any of these. A failed load shows a toast and refreshes nothing.
	 */
	private void reloadData(final boolean clickStart) {
		final LoadingDialog loadingDialog = new LoadingDialog(this);
		if (clickStart) {
			loadingDialog.setCancelable(false);
			loadingDialog.setMessage(R.string.loading);
			loadingDialog.show();
		}
		TaskRunner.execute(new Runnable() {

			public void run() {
				boolean success = requestLotteryData(clickStart);
				if (success) {
					postOnUi(new Runnable() {

						public void run() {
							refreshViews();
							if (clickStart) {
								tryStartDraw();
							}
						}

					});
				} else {
					postToast(LotteryActivity.this.getResString(R.string.lottery_getpoint_error), Toast.LENGTH_SHORT);
				}
				if (clickStart && loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismissDialog();
				}
			}
		});
	}

	/**
	 * Back goes through onNavigate, and returning true leaves the finish decision to it.
	 */
	@Override
	protected boolean exitOnBack() {
		onNavigate();
		return true;
	}

	/**
	 * Removes the same listeners onCreate added, releases the sound pool if one exists, and
	 * unwinds the op path starting from the value added in onCreate.
	 */
	@Override
	protected void onDestroy() {
		AppStateManager.getInstance().removeStateListener(this);
		AppStateManager.getInstance().removeUpdateListener(this);
		super.onDestroy();
		if (soundPool != null) {
			soundPool.release();
		}

		OpPathLabels.removeBackward(38862848L, true);
		OpPathLabels.removeToLastUiNode();
		OpPathLabels.beginBackward();
		AppPreferenceStore.getInstance(this).removeListener(this);
	}

	/**
	 * A disabled start button means a spin is running, so leaving asks for confirmation first.
	 */
	@Override
	public void onNavigate() {
		if (startButton != null && !startButton.isEnabled()) {
			showConfirmDialog(null, R.string.lottery_drawing_now_need_exit, R.string.ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}

					}, R.string.cancel, null);
		} else {
			finish();
		}
	}

	/**
	 * Maps a reel item index to a prize in reverse order. With 10 prizes, index 0 shows items[9]
	 * and index 9 shows items[0], which the stop calculation accounts for with count-1-p. Item
	 * views are reused through convertView.
	 */
	class PrizeWheelAdapter extends AbstractWheelAdapter {
		private List<PrizeData> items;

		public PrizeWheelAdapter(Context context, List<PrizeData> items) {
			this.items = items;
		}

		@Override
		public int getItemsCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			PrizeIconView sv;
			if (convertView != null) {
				sv = (PrizeIconView) convertView;
			} else {
				sv = new PrizeIconView(LotteryActivity.this);
			}
			// Each finished icon load invalidates all three reels, so the loaded images appear on
			// whichever reel shows them.
			sv.setLoadCompleteObserver(new PrizeIconView.LoadCompleteListener() {

				@Override
				public void onLoadComplete() {
					slotOne.invalidate();
					slotTwo.invalidate();
					slotThree.invalidate();
				}

			});
			// loadCount counts getItem calls and is used only in the debug log.
			loadCount += 1;
			Logger.debug("getItem getItemsCount:" + getItemsCount() + " count:"
					+ loadCount + " index:" + index);
			sv.setIconUrl(items.get(getItemsCount() - index - 1).getIconUrl());
			sv.loadImages();
			return sv;
		}
	}

	public int loadCount;

	/**
	 * State 2 refreshes the points tag on the UI, and only while a land token is present.
	 */
	@Override
	public void onStateChanged(int state) {
		switch (state) {
		case 2:
			Logger.debug("==== " + this + " onUserDataChange "
					+ AppStateManager.getInstance().getPoints());
			if (!AppPreferenceStore.getInstance(this).hasNoLandToken()) {
				postOnUi(new Runnable() {

					public void run() {
						updateMenuCount(AppStateManager.getInstance()
								.getPoints());
					}
				});
			}
			break;
		}
	}

	/**
	 * The points are read when the update arrives, and that value is posted to the UI.
	 */
	@Override
	public void onUpdate(int action) {
		if (action == 200) {
			final long points = AppStateManager.getInstance().getPoints();
			postOnUi(new Runnable() {

				public void run() {
					updateMenuCount(points);
				}
			});
		}
	}

	/**
	 * The check runs on the UI. When the "land" key gets a non-empty string, the page is reset and
	 * loaded again, so requestLotteryData runs once more and the reels are rebuilt.
	 */
	@Override
	public void onPreferenceChanged(final String key, Object oldValue,
			final Object newValue) {
		final Runnable refresh = new Runnable() {

			public void run() {
				if (key.equals("land")
						&& newValue instanceof String
						&& !StringUtils2
								.isEmpty((CharSequence) newValue)) {
					if (slotPager != null) {
						slotPager.resetToUnloaded();
						slotPager.startLoad();
					}
				}
			}

		};
		Logger.info("onDataPrefChange 收到通知");
		postOnUi(refresh);
	}
}
