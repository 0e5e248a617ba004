/*
 * Chooses and shows an exit-screen ad when the user presses back. A trigger method runs
 * showBackAdOfType on a background task. That method reloads the stored ad JSON into a normal pool
 * and a partner pool, each grouped by level, and pickAndCacheAd parks one ad with a could-display
 * flag in a pair of atomics. On a back press, onBackMotion or onCooperateBackMotion reads that
 * pair, checks the ad's time window, and calls startExitAd to count the display and open
 * ExitADActivity. Nothing can show until a trigger has finished at least one pick.
 */
package unnamed;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import com.priravan.market.model.BackADInfo;
import com.priravan.market.model.LaunchBaseInfo;
import com.priravan.market.ui.ExitADActivity;
import com.priravan.market.ui.MarketBaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 返回通知广告
 */
public class BackAdManager {

	private static BackAdManager instance = null;

	/**
	 * Normal-pool ad from the last pick. Each pick clears it first, so it is null until a new ad
	 * is chosen.
	 */
	private AtomicReference<BackADInfo> backAdInfo = new AtomicReference<BackADInfo>();

	/**
	 * Partner-pool counterpart of backAdInfo, filled only by picks made with a type other than -1.
	 */
	private AtomicReference<BackADInfo> cooperateAdInfo = new AtomicReference<BackADInfo>();

	/**
	 * Set true only once the picked normal ad's image is on disk. It is set back to false when the
	 * ad is shown, so one pick yields at most one display.
	 */
	private volatile AtomicBoolean couldDisplay = new AtomicBoolean(false);

	private volatile AtomicBoolean cooperateCouldDisplay = new AtomicBoolean(false);

	/**
	 * Lists of ads keyed by AD_LEVEL. They are rebuilt by every loadAds call and then filtered in
	 * place by pickAndCacheAd.
	 */
	private SparseArray<List<BackADInfo>> normalAds;// 普通接入方广告

	private SparseArray<List<BackADInfo>> cooperateAds;// 合作方 广告

	private Random random = new Random();

	/** 广告类型 标志位 */
	private int lastAdFlag = -1;

	/**
	 * 正在显示 退屏广告
	 */

	private AtomicBoolean isShowing = new AtomicBoolean(false);

	private BackAdManager() {
	}

	/**
	 * Creates the single instance on first use; synchronized so that concurrent first calls get
	 * the same object.
	 */
	public synchronized static BackAdManager getInstance() {
		if (null == instance) {
			instance = new BackAdManager();
		}
		return instance;
	}

	/**
	 * Parses each element of the DATA array into a BackADInfo and files it by level into the
	 * partner pool when its advertiser is 2, otherwise into the normal pool. A null or empty array
	 * leaves both pools as they were.
	 */
	private void loadAds(MarketBaseActivity activity, JSONArray jsonA) {

		if (null == jsonA || 0 == jsonA.length()) {
			return;
		}

		// 普通接入方
		if (null == normalAds) {
			normalAds = new SparseArray<List<BackADInfo>>();
		}
		// Both pools are emptied before parsing, so ads missing from this JSON do not carry over
		// from an earlier load.
		normalAds.clear();

		// 合作方广告
		if (null == cooperateAds) {
		    cooperateAds = new SparseArray<List<BackADInfo>>();
		}
		cooperateAds.clear();

		// 准备存储到meta文件中的数据
		final List listMeta = new ArrayList();
		for (int i = 0; i < jsonA.length(); i++) {
			BackADInfo bad = new BackADInfo();
			listMeta.add(bad);

			// 从json对象中解析得到广告数据
			JSONObject jsonObject = jsonA.optJSONObject(i);
			bad.setAdUrl(jsonObject.optString("AD_URL"));
			bad.setAdText(jsonObject.optString("AD_TEXT"));
			bad.setBtnText(jsonObject.optString("AD_BTN_TEXT"));
			bad.setStartTime(jsonObject.optLong("START"));
			bad.setEndTime(jsonObject.optLong("END"));
			bad.setAdClick(jsonObject.optString("AD_CLICK"));
			// The ad's launch: LaunchManager keeps it under its ID, the ad's launch id.
			JSONObject launch = jsonObject.optJSONObject("AD_CLICK");
			if (LaunchManager.getInstance().parse(launch) != null) {
				bad.setLaunchId(launch.optLong("ID"));
			}
			bad.setAdId(jsonObject.optLong("AD_ID"));
			bad.setDisplayFrequency(jsonObject.optInt("DISPLAY_FREQUENCY"));
			// 广告等级
			bad.setAdLevel(jsonObject.optInt("AD_LEVEL"));
			bad.setWifiUrl(jsonObject.optString("AD_WIFIURL"));
			bad.setCooperateId(jsonObject.optLong("COOPERATE_ID"));
			bad.setAdType(jsonObject.optInt("AD_TYPE"));

			// 没有展示记录或者不是同一天，重置广告展示次数
			int level = bad.getAdLevel();
			long lastDisplayDate = PrefsCache.getInstance(activity).getPrefLong(bad.getAdId());
			long currentTime = System.currentTimeMillis();
			// The daily display count resets here: an ad last shown on an earlier day, or never
			// shown (stored time 0), starts again at 0 shown, while one shown earlier today keeps
			// its count.
			if ((0 == lastDisplayDate) || (!TimeUtils.isSameDay(lastDisplayDate, currentTime))) {
				AppPreferenceStore.getInstance(activity).setValueForKey(bad.getAdId(), 0);
			}
			List<BackADInfo> ads = null;
			if (bad.getAdvertiser() == 2) {
				ads = cooperateAds.get(level);
			} else {
				ads = normalAds.get(level);
			}
			if (null == ads) {
				ads = new ArrayList<BackADInfo>();
				if (bad.getAdvertiser() == 2) {
					cooperateAds.put(level, ads);
				} else {
					normalAds.put(level, ads);
				}
			}
			// contains relies on BackADInfo equality, so an equal ad listed twice at one level is
			// kept only once.
			if (!ads.contains(bad)) {
				ads.add(bad);
			}
		}

		// The listMeta list holds every parsed ad, including the ones dropped as duplicates above.
		BaseRequest.putGlobalListMeta("BACK_AD", listMeta, new String[] { "DATA" });
	}

	/**
	 * 触发back广告
	 */
	public void triggerBackAd(final MarketBaseActivity activity) {
		TaskRunner.execute(new Runnable() {
			@Override
			public void run() {
				// getAndSet makes a trigger that arrives while another pick is still running
				// return without doing anything. The finally block reopens the gate even if the
				// pick throws.
				if (!isShowing.getAndSet(true)) {
					try {
						showBackAd(activity);
					} finally {
						isShowing.set(false);
					}
				}
			}
		});
	}

	/**
	 * 触发back合作方广告
	 */
	public void triggerBackAdOfType(final MarketBaseActivity activity, final int type) {
		TaskRunner.execute(new Runnable() {
			@Override
			public void run() {
				if (!isShowing.getAndSet(true)) {
					try {
						showBackAdOfType(activity, type);
					} finally {
						isShowing.set(false);
					}
				}
			}
		});
	}

	private void showBackAd(MarketBaseActivity activity) {
		showBackAdOfType(activity, -1);
	}

	private void showBackAdOfType(MarketBaseActivity activity, int type) {
		// 第一次开启应用时，访问退屏广告接口，用于获得广告数据；
		if (0 == AppPreferenceStore.getInstance(activity).getGetBackAdTimestamp()) {
			new AdTask(activity).execute();
		}

		JSONObject json = AppPreferenceStore.getInstance(activity).getBackAd();
		if (null != json) {

			Logger.debug("json = " + json.toString());

			JSONArray jsonA = json.optJSONArray("DATA");
			if (null != jsonA && jsonA.length() > 0) {

				// 把广告数据加载进内存
				loadAds(activity, jsonA);
				BaseRequest.applyGlobalMeta("BACK_AD", json);

				// 普通接入方广告
				if (null != normalAds && normalAds.size() > 0 && -1 == type) {
					pickAndCacheAd(activity, normalAds, couldDisplay, backAdInfo, -1);
				}

				// 合作方广告
				if (null != cooperateAds && cooperateAds.size() > 0 && -1 != type) {
					pickAndCacheAd(activity, cooperateAds, cooperateCouldDisplay,
							cooperateAdInfo, type);
				}
			}
		}
	}

	/**
	 * Walks the levels in SparseArray key order, starting from the smallest key. At each level it
	 * keeps only ads under their cap, classifies what remains, and either settles on an ad or
	 * moves index to the next level. Once settled, it makes sure the ad's image file exists and
	 * sets couldDisplay.
	 */
	private void pickAndCacheAd(MarketBaseActivity activity, SparseArray<List<BackADInfo>> ads,
			AtomicBoolean couldDisplay, AtomicReference<BackADInfo> backAdInfo, int type) {
		// The previous choice is cleared first, so every exit path that sets nothing leaves no ad
		// to show.
		couldDisplay.set(false);
		backAdInfo.set(null);

		final int size = ads.size();
		int index = 0;
		int displayFrequency = 0;
		int currentAddisplayedTimes = 0;
		while (true) {
			// 设置广告标志位
			this.lastAdFlag = -1;

			int allDisplayedTimesSum = 0;
			int enableDisplayedTimesSum = 0;

			// 所有同等级别广告集合以及每一个广告的展示上限数据
			List<BackADInfo> backAdList = ads.get(ads.keyAt(index));
			// 指定了type时，只保留该type的广告
			if (-1 != type) {
				List<BackADInfo> names = new ArrayList<BackADInfo>();
				for (BackADInfo cur : backAdList) {
					if (cur.getAdType() == type) {
						int displayedTimes = AppPreferenceStore.getInstance(activity).getValueForKey(cur.getAdId());
						// A display frequency of 0 means no cap. For example, with cap 3 an ad
						// shown 3 times today is dropped, while one shown 2 times stays.
						if (0 != cur.getDisplayFrequency() && displayedTimes >= cur.getDisplayFrequency()) {
							continue;
						}
						names.add(cur);
					}
				}
				// The level's stored list is replaced in place, so the filtering persists in the
				// pool until the next loadAds rebuilds it.
				backAdList.clear();
				backAdList.addAll(names);
			} else {
				List<BackADInfo> names = new ArrayList<BackADInfo>();
				for (BackADInfo cur : backAdList) {
					int displayedTimes = AppPreferenceStore.getInstance(activity).getValueForKey(cur.getAdId());
					if (0 != cur.getDisplayFrequency() && displayedTimes >= cur.getDisplayFrequency()) {
						continue;
					}
					names.add(cur);
				}
				backAdList.clear();
				backAdList.addAll(names);
			}

			if (null != backAdList && backAdList.size() > 0) {
				if (backAdList.size() != 1) {
					Logger.debug("backAdList.size =" + backAdList.size());
					// 说明有多条不限次数广告，或者限次数广告
					this.lastAdFlag = 4113;
					// When an uncapped ad is met, flag 273 stops the summing. Otherwise, with caps
					// 3 and 2 and counts 1 and 0, the sums are 1 shown against 5 allowed, and the
					// level stays in play.
					for (int i = 0; i < backAdList.size(); i++) {
						backAdInfo.set(backAdList.get(i));
						// 不限次数，判断退出
						if (0 == backAdInfo.get().getDisplayFrequency()) {
							this.lastAdFlag = 273;
							break;
						}

						// 限次数，累加已展示次数和展示上限
						allDisplayedTimesSum += AppPreferenceStore.getInstance(activity).getValueForKey(backAdInfo.get().getAdId());
						enableDisplayedTimesSum += backAdInfo.get().getDisplayFrequency();
					}

					// 从当前可用的广告集合中随机挑选广告
					backAdInfo.set(backAdList.get(random.nextInt(backAdList.size())));

					// 获取广告展示限制信息
					currentAddisplayedTimes = AppPreferenceStore.getInstance(activity).getValueForKey(backAdInfo.get().getAdId());
					displayFrequency = backAdInfo.get().getDisplayFrequency();

					// 多条限次广告都已展示满，降到下一级
					if (this.lastAdFlag == 4113
							&& allDisplayedTimesSum >= enableDisplayedTimesSum) {
						// The summed shown count has reached the summed caps, so the next pass
						// tries the next level.
						index++;
					}
				} else {
					// 只有一条广告
					this.lastAdFlag = 4097;
					backAdInfo.set(backAdList.get(0));
					currentAddisplayedTimes = AppPreferenceStore.getInstance(activity).getValueForKey(backAdInfo.get().getAdId());
					displayFrequency = backAdInfo.get().getDisplayFrequency();
					if (displayFrequency == 0) {
						this.lastAdFlag = 257;
					}
					if (this.lastAdFlag == 4097
							&& currentAddisplayedTimes >= displayFrequency) {
						index++;
					}
				}
			} else {
				// Nothing survived filtering at this level. The loop moves on while levels remain;
				// after the last one it falls through with whatever ad is still held.
				Logger.debug("没有广告可以播放了！");
				index++;
				currentAddisplayedTimes = 0;
				if (index < size) {
					continue;
				}
			}

			// 上限等于0或者index等于size的时候，退出循环；
			if (displayFrequency != 0
					&& index < size
					&& ((this.lastAdFlag == 4097 && currentAddisplayedTimes >= displayFrequency)
							|| (this.lastAdFlag == 4113 && allDisplayedTimesSum >= enableDisplayedTimesSum) || (this.lastAdFlag == 4113 && currentAddisplayedTimes >= displayFrequency))) {
				// The chosen ad is capped and already used up, and another level exists, so the
				// walk continues there.
				continue;
			}

			String logFlag = "";
			if (this.lastAdFlag == 4097) {
				logFlag = "单条限次";
			} else if (this.lastAdFlag == 257) {
				logFlag = "单条无限次";
			} else if (this.lastAdFlag == 273) {
				logFlag = "多条无限次";
			} else if (this.lastAdFlag == 4113) {
				logFlag = "多条限次";
			}
			Logger.debug("ad_flag=" + this.lastAdFlag + "," + logFlag + "，display_frequency="
					+ displayFrequency + ",currentAddisplayedTimes=" + currentAddisplayedTimes
					+ ",allDisplayedTimesSum=" + allDisplayedTimesSum
					+ ",enableDisplayedTimesSum=" + enableDisplayedTimesSum);

			// No ad was ever held, or the last level is used up: display stays off.
			if (backAdInfo.get() == null
					|| (index == size
							&& displayFrequency != 0
							&& (((this.lastAdFlag == 4097 && currentAddisplayedTimes >= backAdInfo.get().getDisplayFrequency())) ||
									((this.lastAdFlag == 4113 && allDisplayedTimesSum >= enableDisplayedTimesSum))))) {
				// 1.都没有可以展示的广告
				// 2.最后一级的广告，但是限次数且已展示满
				couldDisplay.set(false);
			} else {
				// 下载退屏广告的缩略图 准备展示
				File imgFile = new File(AzplayStorage.getScreenDirectory() + backAdInfo.get().getImageUrl(activity).hashCode());
				if (imgFile != null && imgFile.exists()) {
					Logger.debug("mBackADInfo imgFile exist ");
					couldDisplay.set(true);
				} else {
					// 下载图片
					InputStream is = null;
					try {
						HttpClientFactory client = new HttpClientFactory();
						Codec codec = Codec.getInstance(activity);
						is = codec.open(client, backAdInfo.get().getImageUrl(activity), 1);

						if (null != is) {
							byte tmpt[] = new byte[1024];
							int length = 0;
							// The whole image is buffered in memory before any file is opened, so
							// a failed read leaves nothing on disk.
							ByteArrayOutputStream out = new ByteArrayOutputStream();
							// 先存为tmp文件，再存为目标文件，防止意外终止程序
							while ((length = is.read(tmpt)) != -1) {
								out.write(tmpt, 0, length);
							}

							String fileName = AzplayStorage.getScreenshotPath(activity, backAdInfo.get().getImageUrl(activity).hashCode() + "");
							File file = new File(fileName + ".tmp");
							FileOutputStream fos = new FileOutputStream(file);
							try {
								fos.write(out.toByteArray(), 0, out.size());
								file.renameTo(new File(fileName));
							} finally {
								fos.close();
							}
							Logger.info("write back_ad image to file "
									+ backAdInfo.get().getImageUrl(activity).hashCode());
							couldDisplay.set(true);
						} else {
							// 没有获取到图片数据
							couldDisplay.set(false);
							// Returning here leaves couldDisplay false with the ad still held, so
							// a back press shows nothing for this pick.
							return;
						}
					} catch (Exception e) {
						Logger.error(e);
						couldDisplay.set(false);
						return;
					} finally {
						if (null != is) {
							try {
								is.close();
							} catch (IOException e) {
								Logger.error(e);
							}
						}
					}
				}

			}
			// Every path that reaches this point ends the loop after one image attempt.
			break;
		}
	}

	/**
	 * Shows the prepared normal ad if the back-press time falls inside the ad's window, ads are
	 * not disabled, the image file decodes, and the flag set by the last pick is still true.
	 */
	public void onBackMotion(long lastBackPressedTime, final MarketBaseActivity activity) {
		BackADInfo tempAdInfo = backAdInfo.get();
		boolean tempCouldDisplay = couldDisplay.get();

		if (tempAdInfo != null) {
			// Start and end are stored in seconds, so they are scaled to milliseconds to match the
			// press time. For example, a start of 1000 becomes 1,000,000 ms.
			boolean result = lastBackPressedTime >= tempAdInfo.getStartTime() * 1000L
					&& lastBackPressedTime <= tempAdInfo.getEndTime() * 1000L;
			Logger.debug("MainActivity : onBackMotion couldDisplay=" + tempCouldDisplay
					+ ",mBackADInfo=" + tempAdInfo + ",result=" + result + ",lastBackPressedTime="
					+ lastBackPressedTime + ",StartTime=" + tempAdInfo.getStartTime() * 1000L + ",endTime="
					+ tempAdInfo.getEndTime() * 1000L);
		}

		if (tempAdInfo != null && lastBackPressedTime >= tempAdInfo.getStartTime() * 1000L
				&& lastBackPressedTime <= tempAdInfo.getEndTime() * 1000L
				&& !activity.getMarketApplication().isAdDisabled()) {
			String fileName = AzplayStorage.getScreenshotPath(activity, tempAdInfo.getImageUrl(activity).hashCode() + "");

			if (!StringUtils2.isEmpty((CharSequence) fileName)
					&& BitmapFactory.decodeFile(fileName) != null && tempCouldDisplay) {
				// The flag is cleared before the activity starts, so a second back press cannot
				// open the same ad again.
				couldDisplay.set(false);
				startExitAd(lastBackPressedTime, activity, tempAdInfo);
			}
		}
	}

	/**
	 * 合作方 广告展示
	 */
	public boolean onCooperateBackMotion(long lastBackPressedTime,
			final MarketBaseActivity activity, int type) {
		boolean isShowing = false;

		BackADInfo tempAdInfo = cooperateAdInfo.get();
		boolean couldDisplay = cooperateCouldDisplay.get();

		if (tempAdInfo != null) {
			boolean chooseTime = lastBackPressedTime >= tempAdInfo.getStartTime() * 1000L
					&& lastBackPressedTime <= tempAdInfo.getEndTime() * 1000L;

			Logger.debug("Cooperate : onBackMotion couldDisplay=" + couldDisplay + ",mBackADInfo="
					+ tempAdInfo + ",result=" + chooseTime + ",lastBackPressedTime="
					+ lastBackPressedTime + ",StartTime=" + tempAdInfo.getStartTime() * 1000L + ",endTime="
					+ tempAdInfo.getEndTime() * 1000L);
		}

		if (tempAdInfo != null && lastBackPressedTime >= tempAdInfo.getStartTime() * 1000L
				&& lastBackPressedTime <= tempAdInfo.getEndTime() * 1000L
				&& !activity.getMarketApplication().isAdDisabled() && tempAdInfo.getAdType() == type) {
			LaunchBaseInfo o = LaunchManager.getInstance().getLaunchInfo(tempAdInfo.getCooperateId());
			// The partner launch tied to the ad's cooperate id is tried first. The exit ad opens
			// only if that launch returns false and the pick marked the ad displayable; the return
			// value reports whether it opened.
			if (!LaunchManager.getInstance().launch(o, activity, 0, null) && couldDisplay) {
				cooperateCouldDisplay.set(false);
				startExitAd(lastBackPressedTime, activity, tempAdInfo);
				isShowing = true;
			}
		}

		return isShowing;
	}

	private void startExitAd(long lastBackPressedTime, MarketBaseActivity activity,
			BackADInfo backADInfo) {
		// Only capped ads have their daily count raised. The time recorded below is what loadAds
		// uses to reset counts on a new day.
		if (backADInfo.getDisplayFrequency() != 0) {
			int displayedTimes = AppPreferenceStore.getInstance(activity).getValueForKey(backADInfo.getAdId());
			AppPreferenceStore.getInstance(activity).setValueForKey(backADInfo.getAdId(), ++displayedTimes);
		}

		PrefsCache.getInstance(activity).setPrefLong(backADInfo.getAdId(), System.currentTimeMillis());

		Logger.debug("onBackMotion couldDisplay startActivity");
		Intent intent = new Intent(activity, ExitADActivity.class);
		intent.putExtra("EXTRA_BACKAD", backADInfo);
		intent.putExtra("EXTRA_LASTPRESSTIME", lastBackPressedTime);

		// 合作方广告需要返回结果
		if (backADInfo.getAdvertiser() == 2) {
			// Partner ads are started for a result with request code 12, so the calling activity
			// must handle that code.
			activity.startActivityForResult(intent, 12);
		} else {
			activity.startActivity(intent);
		}
	}
}
