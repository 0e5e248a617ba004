package unnamed;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the user's gifts incrementally. The update time from the last reply is sent back. When
 * the reply holds only changes, the encrypted local gift file is merged in.
 */
public class UserGiftListRequest extends CacheableRequest {

	private String updateTimeKey = "updateTime";
	private String serviceTimeKey = "serviceTime";

	private Context mContext;

	public UserGiftListRequest(Context context) {
		super(context);
		this.mContext = context;
	}

	@Override
	public String getKey() {
		return "userGift/getUserGiftsList";
	}

	@Override
	protected String getCacheVersion() {
		return "v63";
	}

	@Override
	protected boolean shouldPersistCache() {
		return true;
	}

	@Override
	protected JSONObject buildBody(JSONObject body, Object[] parameters)
			throws JSONException {
		// This is null before any reply has been stored. JSONObject.put with a null value then
		// leaves updateTime out of the body.
		String updateTime = readCacheFile(AzplayStorage
				.getCacheDirectory(mContext)
				+ "v63/NB_TIME.txt");
		body.put(updateTimeKey, updateTime);
		return body;
	}

	@Override
	protected int handleBody(int stateCode, JSONObject body, Object[] parameters)
			throws JSONException {
		if (body == null) {
			return stateCode;
		}

		if (parameters == null) {
			return stateCode;
		}

		PrizeData2 prizeData2;
		// When parameters[0] is given it must be a PrizeData2. Otherwise results go into a local
		// object that still reaches setLoadState.
		if (parameters.length > 0) {
			prizeData2 = (PrizeData2) parameters[0];
		} else {
			prizeData2 = new PrizeData2();
		}

		JSONObject json = body.optJSONObject("data");
		if (json != null) {
			String serviceTime;
			LabeledValue giftInfo;
			prizeData2.setHasTimeoutData(json.optBoolean("hasTimeoutData"));
			serviceTime = json.optString(serviceTimeKey);
			ArrayList<Long> giftIdList = new ArrayList<Long>();
			ArrayList<LabeledValue> giftInfoList = new ArrayList<LabeledValue>();
			JSONArray authoritiesArr = json.optJSONArray("list");
			int authorityCount = 0;
			if (authoritiesArr != null) {
				authorityCount = authoritiesArr.length();
			}
			for (int i = 0; i < authorityCount; i++) {
				JSONObject authorityObj = authoritiesArr.optJSONObject(i);
				giftInfo = parseGift(authorityObj);
				// End dates and serviceTime are compared as strings, so both need the same
				// fixed-width format. Expired gifts are dropped.
				if (giftInfo.getEndDate().compareTo(serviceTime) > 0) {
					giftIdList.add(giftInfo.getUserGiftId());
					giftInfoList.add(giftInfo);
				}
			}
			// If merging the local cache fails, the server list is kept alone and the cache is
			// cleared so the next request fetches the full list.
			boolean merged = true;
			try {
				appendLocalGifts(giftInfoList, giftIdList, serviceTime,
						json.optBoolean("hasIncrData"));
			} catch (Exception e) {
				e.printStackTrace();
				merged = false;
			}

			// The merged list is stored before the new update time, so the next incremental reply
			// is merged onto it.
			prizeData2.setItems(giftInfoList);
			//下次更新请求
			if (merged) {
				writeCacheFile(
						toCacheJson(prizeData2.getItems()),
						AzplayStorage.getCacheDirectory(mContext)
								+ "v63/NB.txt");
				String updateTime = json.optString(updateTimeKey);
				writeCacheFile(
						updateTime,
						AzplayStorage.getCacheDirectory(mContext)
								+ "v63/NB_TIME.txt");
			} else {
				clearCache(mContext);
			}

			ArrayList<LabeledValue> waitForDrawGiftInfoList = new ArrayList<LabeledValue>(
					20);
			for (LabeledValue gift : prizeData2.getItems()) {
				// The prizes, as the prize page lists them: types 1 and 2 not from source 2 (the
				// gifts taken).
				switch (gift.getGiftType()) {
				case 1:
				case 2:
					if (gift.getGiftFrom() != 2) {
						waitForDrawGiftInfoList.add(gift);
					}
					break;
				default:
					break;
				}
			}
			// With a GiftCounter in parameters[1] the counts go there; otherwise they go to the
			// global state.
			if (parameters.length > 1 && parameters[1] instanceof GiftCounter) {
				GiftCounter giftCounter = (GiftCounter) parameters[1];
				giftCounter.setTotalCount(prizeData2.getItems().size());
				giftCounter.setAvailableCount(waitForDrawGiftInfoList.size());
			} else {
				AppStateManager.getInstance().setPendingAndEarnedPoints(
						prizeData2.getItems().size(),
						waitForDrawGiftInfoList.size());
			}
		}
		// This runs even when "data" is missing.
		AppStateManager.getInstance().setLoadState(prizeData2);
		return stateCode;
	}

	/**
	 * Server items win. A cached gift is added only when its user gift id is not already listed
	 * and it has not expired. Without hasIncrData the cache is ignored.
	 */
	private void appendLocalGifts(ArrayList<LabeledValue> giftInfoList,
			ArrayList<Long> giftIdList, String serviceTime,
			boolean hasIncrData) {
		String localCache = null;
		if (hasIncrData) {
			localCache = readCacheFile(AzplayStorage
					.getCacheDirectory(mContext)
					+ "v63/NB.txt");
		} else {
			localCache = null;
		}

		if (!StringUtils2.isEmpty((CharSequence) localCache)) {
			try {
				String decryptedString = CipherUtils.decrypt(localCache,
						"YOUR_LOCAL_CACHE_KEY");
				JSONArray cachedGiftArr = new JSONArray(decryptedString);
				LabeledValue giftInfo;
				for (int i = 0; i < cachedGiftArr.length(); i++) {
					JSONObject giftObj = cachedGiftArr.optJSONObject(i);
					giftInfo = parseGift(giftObj);
					if (!giftIdList.contains(giftInfo.getUserGiftId())
							&& giftInfo.getEndDate().compareTo(serviceTime) > 0) {
						giftInfoList.add(giftInfo);
						giftIdList.add(giftInfo.getUserGiftId());
					}
				}
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * Overwrites the whole file. IO errors are only logged.
	 */
	private void writeCacheFile(String text, String fileName) {
		File cacheFile = new File(fileName);
		try {
			if (!cacheFile.exists()) {
				File cacheParentFile = cacheFile.getParentFile();
				if (cacheParentFile != null && !cacheParentFile.exists()) {
					cacheParentFile.mkdirs();
				}
				cacheFile.createNewFile();
			}
			FileUtils.writeString(text, fileName, false);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private String readCacheFile(String fileName) {
		File cacheFile = new File(fileName);
		if (cacheFile.exists()) {
			return FileUtils.readString(fileName);
		}
		return null;
	}

	/**
	 * Gifts that fail to serialize are skipped. The array is encrypted before it is stored.
	 */
	private String toCacheJson(List<LabeledValue> giftInfoList) {
		JSONArray authorityArr = new JSONArray();
		for (LabeledValue giftInfo : giftInfoList) {
			try {
				JSONObject authorityObj = new JSONObject();
				authorityObj.put("giftId", giftInfo.getGiftId());
				authorityObj.put("giftType", giftInfo.getGiftType());
				authorityObj.put("giftFrom", giftInfo.getGiftFrom());
				authorityObj.put("giftName", giftInfo.getGiftName());
				authorityObj.put("giftImage", giftInfo.getGiftImage());
				authorityObj.put("telephone", giftInfo.getTelephone());
				authorityObj.put("drawTime", giftInfo.getDrawTime());
				authorityObj.put("userGiftId", giftInfo.getUserGiftId());
				authorityObj.put("status", giftInfo.getStatus());
				authorityObj.put("sendStatus", giftInfo.getSendStatus());
				authorityObj.put("remark", giftInfo.getRemark());
				authorityObj.put("useWay", giftInfo.getUseWay());
				authorityObj.put("usageTime", giftInfo.getUsageTime());
				authorityObj.put("thirdGiftId", giftInfo.getThirdGiftId());
				authorityObj.put("fileName", giftInfo.getFileName());

				JSONObject infoObj = new JSONObject();
				infoObj.put("cardNo", giftInfo.getCardNo());
				infoObj.put("secrects", giftInfo.getSecrects());
				infoObj.put("startDate", giftInfo.getStartDate());
				infoObj.put("endDate", giftInfo.getEndDate());
				infoObj.put("softPack",
						giftInfo.getSoftPack());
				infoObj.put("cardValue",
						giftInfo.getCardValue());
				authorityObj.put("giftObject", infoObj);
				authorityArr.put(authorityObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return CipherUtils.encrypt(authorityArr.toString(), "YOUR_LOCAL_CACHE_KEY");
	}

	/**
	 * Deletes both files together so a stored update time never outlives its gift list.
	 */
	public static void clearCache(Context context) {
		FileUtils.deleteRecursively(AzplayStorage.getCacheDirectory(context)
				+ "v63/NB.txt");
		FileUtils.deleteRecursively(AzplayStorage.getCacheDirectory(context)
				+ "v63/NB_TIME.txt");
	}
}
