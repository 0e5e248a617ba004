package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The second branch of the config ("GET_CONFIG_BRANCH_2"): the forum's image upload address and
 * limits, the recommend tab's title, the phone binding switch and the root tip at boot, kept in
 * {@link PrefsCache}; the switches of the recommend channel, of its channel jump and of the hot
 * topic shortcut, kept in {@link AppPreferenceStore}. Fields the answer leaves out keep their
 * stored values.
 */
public class ConfigRequest2 extends BaseRequest {

    public ConfigRequest2(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "GET_CONFIG_BRANCH_2";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject json, Object[] output) throws JSONException {
        if (code != 200 || json == null) {
            return code;
        }
        PrefsCache prefs = PrefsCache.getInstance(context);
        if (json.has("ZHIYOO_UPLOAD_IMAGE_URL")) {
            prefs.setZhiyooUploadImageUrl(json.optString("ZHIYOO_UPLOAD_IMAGE_URL"));
        }
        if (json.has("MAX_IMG_COUNT")) {
            prefs.setMaxImgCount(json.optInt("MAX_IMG_COUNT"));
        }
        if (json.has("IMG_MAX_WIDTH") && json.has("IMG_MAX_HEIGHT")) {
            prefs.setImgMaxSize(json.optInt("IMG_MAX_WIDTH"), json.optInt("IMG_MAX_HEIGHT"));
        }
        if (json.has("BIND_TEL_SWITCH")) {
            prefs.setBindTelSwitch(json.optInt("BIND_TEL_SWITCH") == 1);
        }
        if (json.has("RECOMMEND_TAB_TITLE")) {
            prefs.setRecommendTabTitle(json.optString("RECOMMEND_TAB_TITLE"));
        }
        if (json.has("RECOMMEND_CHANNEL_OPEN")) {
            AppPreferenceStore.getInstance(context).setRecommendChannelOpen(json.optInt("RECOMMEND_CHANNEL_OPEN") == 1);
        }
        if (json.has("FEATURE_FLAG_ALWAYS_ON")) {
            AppPreferenceStore.getInstance(context).setFeatureFlagAlwaysOn(json.optInt("FEATURE_FLAG_ALWAYS_ON") == 1);
        }
        if (json.has("HOT_TOPIC_SHORTCUT_ENABLED")) {
            AppPreferenceStore.getInstance(context).setHotTopicShortcutEnabled(json.optInt("HOT_TOPIC_SHORTCUT_ENABLED") == 1);
        }
        if (json.has("SHOW_ROOT_BOOT")) {
            prefs.setShowRootBoot(json.optJSONArray("SHOW_ROOT_BOOT"));
        }
        if (json.has("SUBJECT_DETAIL_IMG_URL")) {
            prefs.setSubjectDetailImgUrl(json.optString("SUBJECT_DETAIL_IMG_URL"));
        }
        return code;
    }
}
