/*
 * Reports an install state under SOFT_INSTALL at version 11, from three required positional args
 * and up to eleven optional ones. When the state is 1 and a DownloadInfo is supplied, task fields
 * from it are added and ID is replaced. The reply may flag the package as a game in SessionState.
 * It may also hold a positional DATA array, which is parsed into an AppUpdateInfo and appended to
 * the List in args[0], and pass-through data for a CommentResult in args[1].
 */
package unnamed;

import android.content.Context;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppUpdateInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.util.BSDiff;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoftInstall extends BaseRequest {

    public SoftInstall(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "SOFT_INSTALL";
    }

    @Override
    protected int getVersion() {
        return 11;
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] args) throws JSONException {
        body.put("PACKAGE_NAME", args[0]);
        body.put("ID", args[1]);
        body.put("SOFT_INSTALL_STATE", args[2]);
        // Sent as 1 when BSDiff reports that its native library loaded, otherwise 0.
        body.put("NATIVE_LOADED", BSDiff.isLoadLibrarySucc() ? 1 : 0);
        // Optional args from index 3 on are positional, and each is sent only if the array reaches
        // it. For example, a five-element array adds VCODE and MD5.
        if (args.length >= 4) {
            body.put("VCODE", args[3]);
        }
        if (args.length >= 5) {
            body.put("MD5", args[4]);
        }
        if (args.length >= 6) {
            body.put("INSTALL_FAILED_CODE", args[5]);
        }
        if (args.length >= 7) {
            // 自动安装失败描述
            body.put("AUTO_INSTALL_FAILED_DESC", args[6]);
        }
        if (args.length >= 8) {
            body.put("FROM_MARKET", args[7]);
        }
        if (args.length >= 9) {
            body.put("IS_SILENT", args[8]);
        }
        if (args.length >= 10) {
            body.put("IS_TASK", args[9]);
        }
        if (args.length >= 11) {
            // 合作伙伴id标识
            body.put("PARTNER_ID", args[10]);
        }
        if (args.length >= 12) {
            // args[11] is handed to setExtraInfo and does not go into the body.
            setExtraInfo(args[11]);
        }
        if (args.length >= 13) {
            body.put("TASK_SIGN", args[12]);
        }
        // The DownloadInfo fields are added only when SOFT_INSTALL_STATE is the Integer 1 and the
        // fourteenth arg is a DownloadInfo.
        if (args[2] instanceof Integer && ((Integer) args[2]).intValue() == 1 && args.length >= 14
                && args[13] instanceof DownloadInfo) {
            DownloadInfo download = (DownloadInfo) args[13];
            // Source types 1 and 2 give INSTALL_TYPE 3 for an external call and 2 otherwise. Any
            // other source type gives 1.
            switch (download.getSourceType()) {
                case 1:
                case 2:
                    body.put("INSTALL_TYPE", download.isExternalCall() ? 3 : 2);
                    break;
                default:
                    body.put("INSTALL_TYPE", 1);
                    break;
            }
            // TID takes the DownloadInfo id, and ID is overwritten with its report id, replacing
            // args[1].
            body.put("TID", download.getId());
            body.put("ID", download.getReportId());
            // 父包名
            body.put("PARENT_PKG", download.getParentPackage());
            body.put("TASK_SUB_TYPE", download.getTaskSubType());
            body.put("TASK_SUB_LIMIT", download.getTaskSubLimit());
        }
        return body;
    }

    @Override
    protected int handleBody(int code, JSONObject body, Object[] args) throws JSONException {
        if (body != null) {
            // A missing key reads as 0. Only 1 and 2 are stored, keyed by the package name in
            // input[0], which is cast to String.
            int isGameApp = body.optInt("ISGAMEAPP");
            if (isGameApp == 1 || isGameApp == 2) {
                SessionState.getInstance(context).setGameAppFlag((String)input[0], isGameApp);
            }
            JSONArray apps = body.optJSONArray("DATA");
            if (apps != null) {
                // DATA is a positional array, and each index below maps to one AppUpdateInfo
                // field.
                AppUpdateInfo app = new AppUpdateInfo();
                app.setPackageName(apps.optString(0));
                app.setAppId(apps.optInt(1));
                app.setIconUrl(apps.optString(2));
                // The rating comes in half steps, e.g. 7 gives 3.5.
                app.setRating(apps.optInt(3) * 0.5f);
                app.setVersionName(apps.optString(4));
                app.setFileSize(apps.optLong(5));
                app.setName(apps.optString(6));
                app.setDescription(apps.optString(7));
                app.setChangeLog(apps.optString(8));
                app.setDownloadCount(apps.optInt(9));
                app.setPosition(apps.optInt(10));
                // Spaces are stripped from the signature before it is stored.
                app.setSignature(apps.optString(11).replace(" ", ""));
                app.setVersionCode(apps.optInt(12));
                // Unlike its neighbours, index 13 uses getString, so a missing entry throws
                // JSONException out of handleBody.
                app.setUpdateDescription(apps.getString(13));
                JSONArray screenshots = apps.optJSONArray(14);
                // A missing screenshot array gives an empty list, not null.
                List<String> screenshotUrls = new ArrayList<String>();
                for (int j = 0; screenshots != null && j < screenshots.length(); j++)
                    screenshotUrls.add(screenshots.optString(j));
                app.setScreenshots(screenshotUrls);

                app.setTags(apps.optString(15, ""));
                app.setUpdateTip(apps.optString(16, ""));
                AppManager appManager = AppManager.getInstance(context);
                // Header info is set only for installed packages: headers parsed from index 18
                // when index 17 is 1, otherwise null. For packages not installed it is left unset,
                // and ignored is false in both branches.
                if (appManager.isInstalled(app.getPackageName())) {

                    final int batteryGame = apps.optInt(17, 0);
                    app.setIgnored(false);

                    boolean displayUrlHeader = (batteryGame == 1);
                    if (displayUrlHeader) {
                        String[][] headerInfo = parseHeaders(apps.optJSONArray(18));
                        app.setHeaderInfo(headerInfo);
                    } else {
                        app.setHeaderInfo((String[][]) null);
                    }
                } else {
                    app.setIgnored(false);
                }
                // Index 19 holds a version range that AppBannerParser applies to the same app
                // object.
                AppBannerParser.parseVersionRange(apps.optString(19), app);
                try {
                    // Index 20 is an ordinal into UpdateFlag and defaults to FLAG_USER_CONTROL's
                    // ordinal. An out-of-range value throws and falls back to FLAG_USER_CONTROL.
                    app.setUpdateFlag(AppUpdateInfo.UpdateFlag.values()[apps.optInt(20,
                            AppUpdateInfo.UpdateFlag.FLAG_USER_CONTROL.ordinal())]);
                } catch (Exception ex) {
                    app.setUpdateFlag(AppUpdateInfo.UpdateFlag.FLAG_USER_CONTROL);
                }
                // The request tag comes from this request's getPushInfo.
                app.setRequestTag(getPushInfo());
                app.setUpdateType(apps.optInt(21));
                app.setBriefIntro(apps.optString(22));
                app.setPatchUrl(apps.optString(23));
                app.setMd5(apps.optString(24));
                app.setUpdateSource(apps.optInt(25));
                app.setPatchSize(apps.optLong(26));
                app.setReservationExpireTime(apps.optLong(27));
                // Falls back to the MD5 from index 24 when index 28 is absent.
                app.setApkMd5(apps.optString(28, app.getMd5()));;

                // args[0] must be a List supplied by the caller, and the parsed app is appended to
                // it. A non-List throws ClassCastException.
                if (args != null && args.length >= 1) {
                    ((List) args[0]).add(app);
                }
            }
            JSONObject passThrough = body.optJSONObject("DATA_PASSTHROUGH");
            // args[1] receives DATA_PASSTHROUGH only when it is a CommentResult.
            if (passThrough != null && args != null && args.length > 1
                    && args[1] instanceof CommentResult) {
                ((CommentResult) args[1]).parsePassThrough(passThrough);
            }
        }
        return code;
    }

    /**
     * Returns null for a null array, otherwise one three-string row per entry. A non-array entry
     * is logged and stops parsing, leaving that row and later ones null, e.g. [[a,b,c],5] gives
     * {{a,b,c},null}.
     */
    private String[][] parseHeaders(JSONArray headerObj) {
        String[][] headerInfo = null;
        if (headerObj != null) {
            int sz = headerObj.length();
            headerInfo = new String[sz][];
            for (int i = 0; i < sz; i++) {
                try {
                    JSONArray headerRow = headerObj.getJSONArray(i);
                    // Only the first three strings of each row are kept, and missing ones become
                    // empty strings.
                    headerInfo[i] = new String[] {
                        headerRow.optString(0), headerRow.optString(1), headerRow.optString(2)
                    };
                } catch (JSONException ex) {
                    Logger.logException(ex);
                    break;
                }
            }
        }
        return headerInfo;
    }

    @Override
    protected boolean isOfflineMode() {
        return true;
    }
}
