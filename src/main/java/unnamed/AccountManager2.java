/*
 * Static entry points that sign a user in or out, register accounts and edit account details, plus
 * a few device and display helpers. Each method builds a request object, runs it and reads the
 * status code it returns; on success it writes the results into AppPreferenceStore, AccountStore
 * and SessionCache. Each sign-in that uses credentials takes two steps: a first request yields an
 * account record, and its session id is then passed to LoginNewRequest. Only when both steps
 * return 200 is the login state set and the account saved through saveAccountLocally. Methods
 * returning String[] put the status code as text at index 0 and a message at index 1. Some paths
 * keep the in-flight request in two static fields, so cancelRequests can stop it from another
 * thread.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.CPInfo;
import com.azyx.play.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class AccountManager2 {
    /**
     * The protocol request currently executing, or null. loginWithAccount and loginWithSmsCode set
     * it just before execute and clear it right after; cancelRequests reads it.
     */
    private static BaseUserProtocol currentRequest;
    /**
     * The LoginNewRequest or SendNumberRequest currently sending, or null. It is tracked the same
     * way as currentRequest so cancelRequests can stop it.
     */
    private static BaseRequest currentTask;
    /**
     * 使用帐号密码静默登录
     */
    public static int login(Context context, boolean firstlogin) {
        // Credentials are read from preferences, and which are present chooses the branch. A
        // stored token plus sid tries a session login. A token plus the value from getPort, used
        // as a password, tries a password login. Otherwise a shared account or an anonymous login
        // is attempted. The method returns 200 on every path, so callers cannot learn the outcome
        // from the return value.
        String ommicasId = AppPreferenceStore.getInstance(context).getLandToken();
        String account = AppPreferenceStore.getInstance(context).getAccount();
        String password = AppPreferenceStore.getInstance(context).getPort();
        String sid = AppPreferenceStore.getInstance(context).getSID();
        if (!StringUtils2.isEmpty(ommicasId) && !StringUtils2.isEmpty(sid)) {
            AppDetailInfo cpInfo = new AppDetailInfo();
            cpInfo.setPackageName(ommicasId);
            cpInfo.setScreenshotUrl(sid);
            // Looks up a newer sid for this account and token in SessionCache. Only when this is
            // not the first login is it written back to preferences through setSid.
            String sessionId = SessionCache.getInstance(context).getLatestSid(account, ommicasId);
            Logger.debug("login SD共享账号最新sid=" + (StringUtils2.isEmpty(sessionId) ? "" : "***"));
            if (!StringUtils2.isEmpty(sessionId)) {
                if (firstlogin == false) {
                    cpInfo.setScreenshotUrl(sessionId);
                    AppPreferenceStore.getInstance(context).setSid(sessionId);//获取到最新的sid
                }
            }
            LoginProtocol request = new LoginProtocol(context);
            // On success, the token and sid come from the returned record rather than from
            // preferences. Login state is set only if LoginNewRequest also returns 200. A failure
            // at that second step leaves the stored state as it was.
            if (request.execute() == 200) {
                AppDetailInfo info = (AppDetailInfo) request.getResult();
                LoginNewRequest task = new LoginNewRequest(context);
                int code = task.setParams(new Object[]{info.getPackageName(), info.getScreenshotUrl()}).setOutput(info).send();
                if (code == 200) {
                    recordLoginType(context, firstlogin, ommicasId);
                    AppPreferenceStore.getInstance(context).saveAccountInfo(info);
                    AppPreferenceStore.getInstance(context).setLoginState(true);
                    saveAccountLocally(context, info);
                }
            } else {
                // A failed session login wipes user info, the session and the cached wealth data,
                // so the next call falls through to a later branch.
                AppPreferenceStore.getInstance(context).clearUserInfo();
                AppPreferenceStore.getInstance(context).clearSession();
                AppStateManager.getInstance().clearUserWealth();
            }
        } else if (!StringUtils2.isEmpty(ommicasId) && !StringUtils2.isEmpty(password)) {
            String serverId = AppPreferenceStore.getInstance(context).getServerId();
            LoginRequest request = new LoginRequest(context, getCpInfo(), ommicasId, password, serverId);
            if (request.execute() == 200) {
                AppDetailInfo info = (AppDetailInfo) request.getResult();
                // The stored password is cleared as soon as the password login succeeds, even
                // before LoginNewRequest runs. Later calls then use the session branch instead.
                AppPreferenceStore.getInstance(context).clearPort();
                LoginNewRequest task = new LoginNewRequest(context);
                int code = task.setParams(new Object[]{ommicasId, info.getScreenshotUrl()}).setOutput(info).send();
                if (code == 200) {
                    AppPreferenceStore.getInstance(context).saveAccountInfo(info);
                    saveAccountLocally(context, info);
                    AppPreferenceStore.getInstance(context).setLoginState(true);
                    AppPreferenceStore.getInstance(context).setFirstLogin(false);
                }
            } else {
                AppPreferenceStore.getInstance(context).clearUserInfo();
                AppPreferenceStore.getInstance(context).clearSession();
            }
        } else {
        	int code = 0;
        	// The anonymous login is chosen when the user has logged out before or has already
        	// logged in once. A shared account from SessionCache is tried only on a true first
        	// run.
        	boolean registered = AccountStore.getInstance(context).hasLoggedOut();//当前用户登出过
        	boolean firstLogin = AppPreferenceStore.getInstance(context).isFirstLogin();
        	
        	if(registered || !firstLogin)//用户登出过，或者用户已经登录过一次
        	{
        		Logger.info("UcenterProtocolManager 本地数据库有记录，用户注销过，匿名登录");
        		LoginNewRequest anonymousTask = new LoginNewRequest(context);
        		// Both params are null, which makes this an anonymous LoginNewRequest with no
        		// account or sid.
        		code = anonymousTask.setParams(new Object[]{null, null}).send();
        	}
        	else
        	{
        		AppDetailInfo info = SessionCache.getInstance(context).getSharedAccount();
        		if(info != null)
        		{
                     //sid需要重新获取
	                 String sessionId = SessionCache.getInstance(context).getSid();
	                 info.setScreenshotUrl(sessionId);
	                 AppPreferenceStore.getInstance(context).setSid(sessionId);
	                 AppPreferenceStore.getInstance(context).setLandToken(info.getPackageName());
	                 Logger.info("UcenterProtocolManager 取公共账号登陆 sid=" + (StringUtils2.isEmpty(sessionId) ? "" : "***"));
	                 
	                 LoginProtocol request = new LoginProtocol(context);
	                 if (request.execute() == 200) {
	                 	Logger.info("UcenterProtocolManager 公共账号登陆成功");
	                     //将公共账号保存在数据库中
	                     AppDetailInfo accountInfo = (AppDetailInfo) request.getResult();
	                     LoginNewRequest task = new LoginNewRequest(context);
	                     code = task.setParams(new Object[]{accountInfo.getPackageName(), accountInfo.getScreenshotUrl()}).setOutput(accountInfo).send();
	                     Logger.info("UcenterProtocolManager code:"+code);
	                     if (code == 200) {
	                         AppPreferenceStore.getInstance(context).saveAccountInfo(accountInfo);
	                         AppPreferenceStore.getInstance(context).setLoginState(true);
	                         AppPreferenceStore.getInstance(context).setFirstLogin(false);
	                         saveAccountLocally(context, accountInfo);
	                     }
	                 } 
	                 else
	                 {
	                 	//清除用户信息
	                 	Logger.info("UcenterProtocolManager 公共账号登陆失败，匿名登录");
	                 	AppPreferenceStore.getInstance(context).clearUserInfo();
	                 	// User info is cleared before the fallback. If the anonymous request then
	                 	// also fails, the check below clears the session as well.
	                 	LoginNewRequest anonymousTask = new LoginNewRequest(context);
	                 	code = anonymousTask.setParams(new Object[]{null, null}).send();
	                 }
        		}
        		else
        		{
        			Logger.info("UcenterProtocolManager 本地数据库没有记录，且没有公共账号，匿名登录");
        			LoginNewRequest anonymousTask = new LoginNewRequest(context);
            		code = anonymousTask.setParams(new Object[]{null, null}).send();
        		}
        	}
        	
            // The same cleanup runs for all three sub-paths of the no-credentials branch,
            // including the anonymous ones.
            if (code != 200) {
				AppPreferenceStore.getInstance(context).clearUserInfo();
				AppPreferenceStore.getInstance(context).clearSession();
			}
        }

        return 200;
    }

    private static void recordLoginType(Context context, boolean firstlogin, String ommicasId) {
        if (ommicasId.endsWith("@qq")) {
            ommicasId = ommicasId.replace("@qq", "");
            if (firstlogin)
                MemoryCache.getInstance(context).putInt("LOGIN_WINDOW", 5);
            else
                MemoryCache.getInstance(context).putInt("LOGIN_WINDOW", 4);
        }
        if (ommicasId.endsWith("@weibo")) {
            if (firstlogin)
                MemoryCache.getInstance(context).putInt("LOGIN_WINDOW", 7);
            else
                MemoryCache.getInstance(context).putInt("LOGIN_WINDOW", 6);
        }

    }

    /**
     * Password login. When LoginRequest fails, the code is forced to 203 and the message from the
     * request is kept. When LoginNewRequest fails, 203 maps to the login_error text and any other
     * code maps to network_retry, and user info is cleared. On full success the message is an
     * empty string.
     */
    public static String[] loginWithAccount(final Context context, String account, String password,
            String encryptPid) {
        int code;
        String serverId = AppPreferenceStore.getInstance(context).getServerId();
        final LoginRequest request = new LoginRequest(context, getCpInfo(), account, password, serverId);
        currentRequest = request;
        code = request.execute();
        String msg = request.getMessage();
        currentRequest = null;
        if (code == 200) {
            final AppDetailInfo info = (AppDetailInfo) request.getResult();
            final String sessionId = info.getScreenshotUrl();
            LoginNewRequest task = new LoginNewRequest(context);
            currentTask = task;
            task.setEncryptPid(encryptPid);
            code = task.setParams(new Object[]{account, sessionId}).send();
            currentTask = null;
            if (code == 200) {
                AppPreferenceStore.getInstance(context).saveAccountInfo(info);
                AppPreferenceStore.getInstance(context).setAccount(account);
                AppPreferenceStore.getInstance(context).setLoginState(true);
                AppPreferenceStore.getInstance(context).setFirstLogin(false);
                // The preferences are written synchronously. Only the local account database write
                // is posted to TaskRunner, so it may finish after this method returns.
                TaskRunner.execute(new Runnable() {

                    @Override
                    public void run() {
                        saveAccountLocally(context, info);
                    }
                });

                msg = "";
            } else {
                if (code == 203) {
                    msg = context.getString(R.string.login_error);
                } else {
                    msg = context.getString(R.string.network_retry);
                }
                AppPreferenceStore.getInstance(context).clearUserInfo();
            }
        } else {
            code = 203;
        }
        return new String[] {
                "" + code, msg
        };
    }

    /**
     * Builds a new CPInfo with a fixed id and key on every call. Every request in this class is
     * built with it.
     */
    public static CPInfo getCpInfo() {
        CPInfo cpInfo = new CPInfo();
        cpInfo.setCpId("YOUR_CP_ID");
        cpInfo.setCpKey("YOUR_CP_KEY");
        return cpInfo;
    }

    /**
     * SMS-code login through RegisterRequest. Unlike loginWithAccount, a failure of the first
     * request returns that request's own code and message unchanged.
     */
    public static String[] loginWithSmsCode(final Context context, String account, String verifyCode,
            String codeType, String messageCode, String encryptPid) {
        int code;
        CPInfo cpInfo = getCpInfo();
        RegisterRequest request = new RegisterRequest(context, cpInfo, messageCode, "1", "", account, verifyCode,
                codeType);
        currentRequest = request;
        code = request.execute();
        currentRequest = null;
        String msg = request.getMessage();
        if (code == 200) {
            final AppDetailInfo info = (AppDetailInfo) request.getResult();
            final String sessionId = info.getScreenshotUrl();
            LoginNewRequest task = new LoginNewRequest(context);
            currentTask = task;
            code = task.setParams(new Object[]{account, sessionId}).send();
            currentTask = null;
            if (code == 200) {
                AppPreferenceStore.getInstance(context).saveAccountInfo(info);
                AppPreferenceStore.getInstance(context).setLoginState(true);
                AppPreferenceStore.getInstance(context).setFirstLogin(false);
                saveAccountLocally(context, info);
                msg = "";
            } else {
                if (code == 203) {
                    msg = context.getString(R.string.login_error);
                } else {
                    msg = context.getString(R.string.network_retry);
                }
                AppPreferenceStore.getInstance(context).clearUserInfo();
            }
        }
        return new String[] {
                "" + code, msg
        };
    }

    /**
     * On 200 the message slot carries the request's result string instead of its message. Both
     * branches return the same [code, text] shape.
     */
    public static String[] bindAccount(Context context, String telephone, String encryptPid, String country,
            String password) {
        int code;
        CPInfo cpInfo = getCpInfo();
        GetCodeProtocol request = new GetCodeProtocol(context, cpInfo, telephone, encryptPid, country, password);
        code = request.execute();
        String msg = request.getMessage();
        if (code == 200) {
            msg = (String) request.getResult();
            return new String[] {
                    "" + code, msg
            };
        }
        return new String[] {
                "" + code, msg
        };
    }

    public static String[] changePassword(Context context, String password, String newPassword) {
        int code;
        CPInfo cpInfo = getCpInfo();
        ChangePasswordProtocol request = new ChangePasswordProtocol(context, cpInfo, password, newPassword);
        currentRequest = request;
        code = request.execute();
        // A successful password change clears user info, search history, gifts, favorites and
        // account data. It also resets the follow timestamp and marks account, gift and favorite
        // data as unsynced, so they are fetched again.
        if (code == 200) {
            AppPreferenceStore.getInstance(context).clearUserInfo();
            // clear all cache data
            AppPreferenceStore.getInstance(context).setSearchHistoryNew((String) null);
            GiftDatabase.getInstance(context).clear();
            AppManager.getInstance(context).clearAccountData();
            FavoriteStore.getInstance(context).clear();
            AppPreferenceStore.getInstance(context).setFollowAppReqTimestamp(0);
            AppManager.getInstance(context).refreshAccountData();
            TaskRunner.execute(new Runnable() {

                @Override
                public void run() {
                }
            });
            SettingsManager.getInstance(context).setAccountSynced(false);
            SettingsManager.getInstance(context).setGiftSynced(false);
            SettingsManager.getInstance(context).setFavoriteSynced(false);
        } else {
            // A server message, when present, is kept. The localized change_pwd_faile text is used
            // only when the message is empty.
            if (StringUtils2.isEmpty(request.getMessage())) {
                request.setMessage(context.getString(R.string.change_pwd_faile));
            }
        }
        return new String[] {
                "" + code, request.getMessage()
        };
    }

    /**
     * Runs SessionValidateProtocol and returns its code and message. No local account state is
     * cleared here.
     */
    public static String[] logout(Context context) {
        CPInfo cpInfo = getCpInfo();
        SessionValidateProtocol request = new SessionValidateProtocol(context, cpInfo);
        return new String[] {
                "" + request.execute(), request.getMessage()
        };
    }

    /**
     * Fetches a target number and content with SendNumberRequest and sends that SMS. It then polls
     * OnceRegisterRequest up to getRetryCount times, getInterval seconds apart, and logs in with
     * the resulting account. It returns null if the SMS cannot be sent or if the time since the
     * start goes over getOnceRegisterTimeout in milliseconds; in the timeout case timeoutRun is
     * called first.
     */
    public static String[] registerBySms(Context context, PendingIntent sentIntent, PendingIntent deliveryIntent,
            Runnable timeoutRun, AtomicBoolean isCancel, String phoneType) {
        long beginRegisterTime = System.currentTimeMillis();
        int mTimeoutOnceRegister = AppPreferenceStore.getInstance(context).getOnceRegisterTimeout();
        SendNumberRequest request = new SendNumberRequest(context);
        currentTask = request;
        SmsSendInfo smsInfo = new SmsSendInfo();
        int code = request.setParams(new Object[0]).setOutput(smsInfo).send();
        String msg = context.getString(R.string.sms_register_faile);
        if (code == 200) {
        	//单次注册超时则放弃
        	if(System.currentTimeMillis()-beginRegisterTime > mTimeoutOnceRegister)
        	{
        		if(timeoutRun != null)
        			timeoutRun.run();
        		Logger.debug("once register timeout!");
        		return null;
        	}
        	
            String anzNumber = smsInfo.getNumber();
            String anzContent = smsInfo.getContent();
            if (!StringUtils2.isEmpty(anzNumber) && !StringUtils2.isEmpty(anzContent)) {
                SmsManager smsManager = SmsManager.getDefault();
                try {
                    smsManager.sendTextMessage(anzNumber, null, anzContent, sentIntent,
                            deliveryIntent);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    return null;
                }
                Logger.debug("send + "+anzNumber + " content = "+anzContent);
                int count = smsInfo.getRetryCount();
                AppDetailInfo appCPInfo = null;
                // With a retry count of 3, the loop runs with count 3, 2 and 1. If it ends without
                // a break, the final test leaves count at -1, which the check below reads as
                // retries exhausted. A break on the last pass leaves count at 0.
                while (count-- > 0) {
                    if (isCancel.get()) {
                        // A cancel returns the last code seen, for example 200 from the number
                        // request, together with the failure text.
                        return new String[] {
                                "" + code, context.getString(R.string.sms_register_faile)
                        };
                    }
                    try {
                        Thread.sleep(smsInfo.getInterval() * 1000);
                    } catch (InterruptedException e) {
                        Logger.error(e);
                    }
                    
                    //单次注册超时则放弃
                	if(System.currentTimeMillis()-beginRegisterTime > mTimeoutOnceRegister)
                	{
                		if(timeoutRun != null)
                			timeoutRun.run();
                		Logger.debug("once register timeout!");
                		return null;
                	}
                	
                    CPInfo cpInfo = getCpInfo();
                    OnceRegisterRequest accountRequest = new OnceRegisterRequest(context, cpInfo);
                    currentRequest = accountRequest;
                    code = accountRequest.execute();
                    msg = accountRequest.getMessage();
                    appCPInfo = (AppDetailInfo) accountRequest.getResult();
                    // 这些状态码不再继续轮询
                    if(code == 200 || code == 208 ||code == 205
                    		|| code == 210 || code == 211){
                    	break;
                    }
                    //单次注册超时则放弃
                	if(System.currentTimeMillis()-beginRegisterTime > mTimeoutOnceRegister)
                	{
                		if(timeoutRun != null)
                			timeoutRun.run();
                		Logger.debug("once register timeout!");
                		return null;
                	}
                }
                
                if (code == 200) {
                	String packageName = appCPInfo.getPackageName();
                	String sessionId = appCPInfo.getScreenshotUrl();
                    LoginNewRequest task = new LoginNewRequest(context);
                    code = task.setParams(new Object[]{packageName, sessionId}).send();
                    if (code == 200) {
                        AppPreferenceStore.getInstance(context).saveAccountInfo(appCPInfo);
                        AppPreferenceStore.getInstance(context).setLoginState(true);
                        AppPreferenceStore.getInstance(context).setFirstLogin(false);
                        saveAccountLocally(context, appCPInfo);
                    } else {
                        msg = context.getString(R.string.sms_register_faile);
                        AppPreferenceStore.getInstance(context).clearUserInfo();
                    }
                } else {
                    // The code is reset to 0 only when every retry ran out. A non-200 code that
                    // broke the loop is returned unchanged.
                    if(count < 0){
                        code = 0;
                        msg = context.getString(R.string.sms_register_faile);
                    }
                }
            }
        }
        return new String[] {
                "" + code, msg
        };
    }

    /**
     * Cancels whichever requests are registered in the two static fields. Any exception from
     * cancel is logged, not thrown.
     */
    public static synchronized void cancelRequests() {
        try {
            if (currentRequest != null) {
                currentRequest.cancel();
            }
            if (currentTask != null) {
                currentTask.cancel();
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    /**
     * 删除本地账号数据库的中的一个账号
     */
    public static int removeAccount(Context context, String account) {
        int result = 0;
        // Single quotes in the name are doubled so it stays inside the SQL string literal; for
        // example O'Neil becomes O''Neil. The return value is the delete count from AccountStore.
        // The account is also removed from SessionCache.
        String selection = "login_name ='" + (account == null ? null : account.replace("'", "''")) + "'";
        result = AccountStore.getInstance(context).delete(selection);
        SessionCache.getInstance(context).removeAccount(account);
        return result;
    }

    /**
     * 保存已登录的帐户在本地数据库
     */
    public static void saveAccountLocally(Context context, AppDetailInfo ainfo) {
        // Tags the record with the ACCOUNT_TYPE_OWN rank and saves the full record in
        // AccountStore. A copy with only eight fields, including the sid, goes to SessionCache.
        // The log line masks the sid as *** and prints the other fields as they are.
        ainfo.setRank(AccountStore.AccountType.ACCOUNT_TYPE_OWN.getValue());
        AccountStore.getInstance(context).saveAccount(ainfo);
        // 只保存带会话信息的基本账号信息
        AppDetailInfo appDetail = new AppDetailInfo();
        appDetail.setPackageName(ainfo.getPackageName());
        appDetail.setIconUrl(ainfo.getIconUrl());
        appDetail.setDownloadUrl(ainfo.getDownloadUrl());
        appDetail.setSize(ainfo.getSize());
        appDetail.setTitle(ainfo.getTitle());
        appDetail.setScreenshotUrl(ainfo.getScreenshotUrl());
        appDetail.setTag(ainfo.getTag());
        appDetail.setCategory(ainfo.getCategory());
        Logger.debug("storege out external sid=" + (StringUtils2.isEmpty(appDetail.getScreenshotUrl()) ? "" : "***") + ",pid="+ appDetail.getTitle()+",loginName="+ appDetail.getPackageName()+",Account="+appDetail.getIconUrl()+",loginTime="+appDetail.getSize());
        SessionCache.getInstance(context).saveAccount(appDetail);
    }

    public static String getDeviceId(Context context) {
        String deviceId = null;
        try {
            deviceId = DeviceUtils.getDeviceId(context);
            if (StringUtils2.isEmpty(deviceId)) {
                // Fallback id: "anz" followed by the MAC address with its colons removed, for
                // example AA:BB:CC:DD:EE:FF gives anzAABBCCDDEEFF. With no MAC address the result
                // is just "anz". An exception is logged and whatever value was set before it is
                // returned, possibly null.
                deviceId = "anz"
                        + ((DeviceUtils.getMacAddress(context) == null ? "" : DeviceUtils
                                .getMacAddress(context)).replace(":", ""));
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return deviceId;
    }

    /**
     * 判断上网方式：0 无可用网络，1 移动网络，2 WiFi
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isAvailable()) {
            return 0;
        } else {
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return 1;
            } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return 2;
            }
        }
        // A connected network of any other type, such as Ethernet, also yields 0.
        return 0;
    }

    /**
     * Maps the SIM operator string by its prefix: 46000 or 46002 give 1, 46001 gives 2 and 46003
     * gives 3. Any other value, or an empty one, gives 0.
     */
    public static int getOperatorType(Context mContext) {
        String operator = DeviceUtils.getSimOperator(mContext);
        if (!TextUtils.isEmpty(operator)) {
            if (operator.startsWith("46000") || operator.startsWith("46002")) {
                return 1;
            } else if (operator.startsWith("46001")) {
                return 2;
            } else if (operator.startsWith("46003")) {
                return 3;
            } else {
                return 0;
            }
        }

        return 0;
    }

    public static String getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        // The smaller side always comes first, so both orientations give the same string, for
        // example 720X1280.
        return Math.min(width, height) + "X" + Math.max(width, height);
    }

    public static boolean isDefaultAvatar(String avatar) {
        return avatar == null || avatar.matches("[a-zA-Z:/]*[\\w\\./]*/noavatar[\\w\\.\\?&=]+$");
    }

    public static String[] resetUserName(Context context, String loginName) {
        int code;
        CPInfo cpInfo = getCpInfo();
        UpdateLoginNameRequest request = new UpdateLoginNameRequest(context, cpInfo, loginName);
        code = request.execute();
        // As in changePassword, the localized fallback text replaces only an empty server message.
        if(code != 200){
            if(StringUtils2.isEmpty(request.getMessage())){
                request.setMessage(context.getString(R.string.reset_user_name_faile));
            }
        }
        return new String[] {
                "" + code, request.getMessage()
        };
    }

    public static String[] resetNickName(Context context, String nikeName, String mobile, String qq) {
        int code;
        CPInfo cpInfo = getCpInfo();
        UpdateUserInfoRequest request = new UpdateUserInfoRequest(context, cpInfo, nikeName, mobile, qq);
        code = request.execute();
        if(code != 200){
            // The mobile and qq values are sent in the same request as the nickname. The fallback
            // text is used only when the request leaves its message empty.
            if(StringUtils2.isEmpty(request.getMessage())){
                request.setMessage(context.getString(R.string.reset_nick_name_faile));
            }
        }
        return new String[] {
                "" + code, request.getMessage()
        };
    }
}
