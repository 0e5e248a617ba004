/*
 * Runs a small HTTP listener on the device's loopback interface so that web pages can ask the app
 * to open its screens. WebLinkServer binds to the first stored port that accepts it and then
 * serves one connection at a time. For each connection it reads the request headers, checks the
 * Referer host against a wildcard domain list, and turns the GET query into an intent or a
 * custom-scheme URI. It starts the matching activity and answers with a script that calls the
 * page's callback. Detail requests go through openInMain, which routes them via MainActivity while
 * it is alive.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class AzplayLinkHandler {
    /**
     * Captured from the first getInstance call and kept for the life of the singleton; it is used
     * for preferences, for starting activities and for the report task.
     */
    private Context context;
    private static AzplayLinkHandler instance;

    private AzplayLinkHandler(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that two racing first calls still build only one instance; the context
     * passed on any later call is ignored.
     */
    public static synchronized AzplayLinkHandler getInstance(Context context) {
        if (instance == null) {
            instance = new AzplayLinkHandler(context);
        }
        return instance;
    }

    /**
     * Each call submits a fresh WebLinkServer task, and each task walks the port list again from
     * the start.
     */
    public void start() {
        WebLinkServer server = new WebLinkServer();
        TaskRunner.execute(server);
    }

    /**
     * An inner class rather than a static one, so it reads the outer context field directly.
     */
    final class WebLinkServer implements Runnable {
        @Override
        public void run() {
            AppPreferenceStore preferenceStore = AppPreferenceStore.getInstance(context);
            // Ports are tried in stored order; each entry has to parse as an int, because the
            // parse sits before the try block.
            String[] ports = preferenceStore.getSocketServerPort();
            ServerSocket serverSocket = null;
            for (String portStr : ports) {
                int port = Integer.parseInt(portStr);
                try {
                    serverSocket = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
                    break;
                } catch (IOException e) {
                    Logger.logError(e);
                } catch (Throwable e) {
                    Logger.logError(e);
                    return;
                }
            }

            if (serverSocket == null) { // 所有端口启动失败
                return;
            }

            // accept blocks, so requests are handled strictly one after another on this single
            // thread.
            while (true) {
                Socket socket = null;
                try {
                    Logger.logDebug("server socket port = " + serverSocket.getLocalPort());
                    socket = serverSocket.accept();
                    // A 10-second read timeout means a client that never sends the blank header
                    // terminator ends in the catch below, which closes the socket, instead of
                    // blocking the loop.
                    socket.setSoTimeout(10000);
                    Logger.logDebug("Accept socket: " + socket.toString());
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    String str = null, refer = null, requestLine = null;
                    boolean hasPermission = false;
                    // Reads header lines only, stopping at the blank line or at end of stream; any
                    // request body is never read.
                    while ((str = in.readLine()) != null) {
                        if (StringUtils2.isEmpty(str)) {
                            break;
                        }
                        Logger.logDebug("Get header : " + str);
                        // Only a line starting with GET is kept; a request with another method
                        // leaves requestLine empty, so no reply is written and the socket is just
                        // closed.
                        if (str.startsWith("GET")) {
                            requestLine = str;
                        }
                        if (str.startsWith("Referer")) {
                            String[] nodes = str.split(" ");
                            if (nodes.length > 1)
                                refer = nodes[1];
                        }
                    }
                    // With no Referer, hasPermission stays false and the request is refused below
                    // with error code 1.
                    if (!StringUtils2.isEmpty(refer)) {
                        try {
                            JSONArray validSpeedDownDomain = AppPreferenceStore.getInstance(context)
                                    .getValidSpeedDownDomain();
                            // When no domain list has been stored, a single built-in wildcard is
                            // used instead.
                            if (validSpeedDownDomain == null) {
                                validSpeedDownDomain = new JSONArray();
                                validSpeedDownDomain.put("*.appmarket.example");
                            }

                            // The first wildcard that matches the Referer host grants access and
                            // ends the scan; a parse failure is logged and leaves access denied.
                            for (int i = 0; i < validSpeedDownDomain.length(); i++) {
                                String wildcard = validSpeedDownDomain.optString(i);
                                String host = Uri.parse(refer).getHost();
                                boolean match = StringUtils2.matchWildcard(host, wildcard, true);
                                if (refer != null && match) {
                                    hasPermission = true;
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            Logger.logError(e);
                        }
                    }

                    if (!StringUtils2.isEmpty(requestLine)) {
                        // The second token of the request line is the target, e.g. "GET
                        // /?type=update&callback=cb HTTP/1.1" gives "/?type=update&callback=cb",
                        // whose query parameters Uri.parse still exposes.
                        String url = requestLine.split(" ")[1];
                        Uri uri = Uri.parse(url);
                        Logger.logDebug("url " + uri);
                        String id = uri.getQueryParameter("id");
                        String type = uri.getQueryParameter("type");
                        String from = uri.getQueryParameter("from");
                        String partner = uri.getQueryParameter("partner");
                        String callback = uri.getQueryParameter("callback");

                        // The continue skips the closes at the end of the try, but sendJsResponse
                        // closes the socket's output stream, and that closes the socket as well.
                        if (!hasPermission) {
                            sendJsResponse(socket, callback, false, 1); // 无权限访问
                            continue;
                        }

                        JSONObject cooperationJson = new JSONObject();
                        StringBuilder s = new StringBuilder();
                        // Collects s1 to s20 and stops at the first one missing, e.g.
                        // s1=a&s2=b&s4=d gives "&s1=a&s2=b" and
                        // {"S1":"a","S2":"b","C_FROM":"web"}; s4 is dropped.
                        for (int index = 1; index <= 20; index++) {
                            String v = uri.getQueryParameter("s" + index);
                            if (StringUtils2.isEmpty(v))
                                break;
                            s.append("&s" + index).append("=").append(v);
                            cooperationJson.put("S" + index, v);
                        }

                        // C_FROM is added only when at least one s parameter was found, so an
                        // empty object stays empty.
                        if (cooperationJson.length() > 0)
                            cooperationJson.put("C_FROM", "web");

                        String cooperation = "";
                        if (s.length() > 0) {
                            cooperation = s.toString();
                        }

                        String actsId = uri.getQueryParameter("actsid");

                        boolean runResult = false; // 是否正常调转

                        // A missing type is refused with code 2; a known type with an empty id
                        // matches no branch and ends with runResult false and code 0.
                        if (StringUtils2.isEmpty(type)) {
                            Logger.logWarn("host null return");
                            sendJsResponse(socket, callback, false, 2); // 地址错误，缺失域名判别
                            continue;
                        } else if ("details".equals(type) && !StringUtils2.isEmpty(id)) {
                            StringBuilder urlBuilder = new StringBuilder();

                            urlBuilder.append("azplay://details");
                            urlBuilder.append("?id=").append(id);

                            String flag = uri.getQueryParameter("flag");
                            if (!StringUtils2.isEmpty(flag))
                                urlBuilder.append("&flag=").append(flag);
                            String share = uri.getQueryParameter("share");
                            if (!StringUtils2.isEmpty(share))
                                urlBuilder.append("&share=").append(share);

                            Intent intent = new Intent(context, AppDetailsActivity.class);

                            AppInfo appInfo = new AppInfo();
                            // An all-digit id such as 12345 is treated as a numeric app id with
                            // data type 3; digits beyond the long range make parseLong throw,
                            // which lands in the outer catch with no reply sent.
                            Pattern pattern = Pattern.compile("[0-9]*");
                            boolean isNumberId = pattern.matcher(id).matches();
                            if (isNumberId) {
                                appInfo.setAppId(Long.parseLong(id));
                                intent.putExtra("EXTRA_DATA_TYPE", 3);
                            } else {
                                // Any other id is taken as a package name and gets data type 2.
                                appInfo.setPackageName(id);

                                // Partner links must carry appname, vn, icon and downurl, or they
                                // are refused with code 3; vc is optional.
                                if (!StringUtils2.isEmpty(partner)) {
                                    urlBuilder.append("&partner=").append(partner);
                                    String appName = uri.getQueryParameter("appname");
                                    String versionCode = uri.getQueryParameter("vc");
                                    String versionName = uri.getQueryParameter("vn");
                                    String iconUrl = uri.getQueryParameter("icon");
                                    String downUrl = uri.getQueryParameter("downurl");

                                    if (appName == null || versionName == null
                                            || iconUrl == null || downUrl == null) {
                                        sendJsResponse(socket, callback, false, 3); // 地址错误，请求参数缺失
                                        continue;
                                    }

                                    urlBuilder.append("&appname=").append(appName);
                                    urlBuilder.append("&vc=").append(versionCode);
                                    urlBuilder.append("&vn=").append(versionName);
                                    urlBuilder.append("&icon=").append(iconUrl);
                                    urlBuilder.append("&downurl=").append(downUrl);

                                    appInfo.setAppType(1);
                                    appInfo.setAppName(appName);
                                    // The version code is set only when it is all digits; a value
                                    // too large for an int throws into the outer catch.
                                    if (versionCode != null && pattern.matcher(versionCode).matches()) {
                                        appInfo.setVersionCode(Integer.parseInt(versionCode));
                                    }
                                    appInfo.setVersionName(versionName);
                                    appInfo.setIconUrl(iconUrl);
                                    appInfo.setDownloadUrl(downUrl);
                                }

                                intent.putExtra("EXTRA_DATA_TYPE", 2);
                            }
                            // flag and share become int extras only when they are numeric, but
                            // they were already added to the URL string whatever their form.
                            if (flag != null && pattern.matcher(flag).matches())
                                intent.putExtra("EXTRA_AUTODOWN", Integer.parseInt(flag));
                            if (share != null && pattern.matcher(share).matches())
                                intent.putExtra("EXTRA_OPEN_SHARE_DIALOG", Integer.parseInt(share));

                            // 详情from字段
                            if ("1".equals(from)) {
                                // Only from values 1, 2 and 3 record a path label and reach the
                                // URL; any other value is dropped.
                                OpPathLabels.appendId(131078L);
                                urlBuilder.append("&from=").append(from);
                            } else if ("2".equals(from)) {
                                OpPathLabels.appendId(131079L);
                                urlBuilder.append("&from=").append(from);
                            } else if ("3".equals(from)) {
                                OpPathLabels.appendId(131080L);
                                urlBuilder.append("&from=").append(from);
                            }

                            urlBuilder.append(cooperation);
                            // Null rather than "{}" when no s parameters were given.
                            final String anzhiCooperation = cooperationJson.length() > 0 ? cooperationJson.toString() : null;
                            final StringBuilder fullUrl = urlBuilder;

                            intent.putExtra("EXTRA_DATA", appInfo);
                            // NEW_TASK is required because the held Context is not necessarily an
                            // Activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("EXTRA_ANZHI_COOPERATION", anzhiCooperation);

                            openInMain(intent);

                            runResult = true;

                            // The report runs on its own task so the reply to the browser does not
                            // wait for it; fullUrl and the cooperation JSON are final so the
                            // runnable can capture them.
                            TaskRunner.execute(new Runnable() {
                                @Override
                                public void run() {
                                    PostScheme postScheme = new PostScheme(context);
                                    postScheme.setPath("");
                                    postScheme.setParams(fullUrl.toString(), from, anzhiCooperation, 0).send();
                                }
                            });

                        } else if ("task".equals(type) && !StringUtils2.isEmpty(id)) {
                            // Task links also need pkg; without it the request is refused with
                            // code 3.
                            String pkg = uri.getQueryParameter("pkg");
                            if (StringUtils2.isEmpty(pkg)) {
                                sendJsResponse(socket, callback, false, 3); // 地址错误，请求参数缺失
                                continue;
                            }

                            Intent intent = new Intent();
                            // Example: id=7, pkg=com.x and s1=a give
                            // "...://task?id=7&pkg=com.x&s1=a".
                            intent.setData(Uri.parse(String.format("azplay://%s?id=%s&pkg=%s%s",
                                    type, id, pkg, cooperation)));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            if ("1".equals(from))
                                intent.putExtra("EXTRA_FROM", 1);
                            else if ("2".equals(from))
                                intent.putExtra("EXTRA_FROM", 2);
                            else if ("3".equals(from))
                                intent.putExtra("EXTRA_FROM", 3);

                            intent.putExtra("EXTRA_COOPERATION_FROM", "web");
                            // True only when getTopActivity returns null, and the same rule is
                            // used in every implicit-intent branch below.
                            intent.putExtra("EXTRA_CLEAR_TOP", MarketBaseActivity.getTopActivity() == null);

                            // The intent carries only a data URI, so it resolves to whichever
                            // activity is registered for that scheme and host.
                            context.startActivity(intent);
                            runResult = true;
                        } else if ("action".equals(type) && !StringUtils2.isEmpty(id)) {
                            Intent intent = new Intent();
                            intent.setData(Uri.parse(String.format("azplay://%s?id=%s%s", type, id, cooperation)));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            // Action links accept only from values 4 and 7 as EXTRA_FROM.
                            if ("4".equals(from))
                                intent.putExtra("EXTRA_FROM", 4);
                            else if ("7".equals(from))
                                intent.putExtra("EXTRA_FROM", 7);
                            intent.putExtra("EXTRA_COOPERATION_FROM", "web");
                            intent.putExtra("EXTRA_CLEAR_TOP", MarketBaseActivity.getTopActivity() == null);

                            context.startActivity(intent);
                            runResult = true;
                        } else if ("webpage".equals(type) && !StringUtils2.isEmpty(id)) {
                            Intent intent = new Intent();
                            intent.setData(Uri.parse(String.format("azplay://%s?id=%s%s", type, id, cooperation)));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            if ("5".equals(from))
                                intent.putExtra("EXTRA_FROM", 5);
                            intent.putExtra("EXTRA_COOPERATION_FROM", "web");
                            intent.putExtra("EXTRA_CLEAR_TOP", MarketBaseActivity.getTopActivity() == null);

                            context.startActivity(intent);
                            runResult = true;
                        } else if ("inviteInstall".equals(type) && !StringUtils2.isEmpty(id)) {
                            String flag = uri.getQueryParameter("flag");

                            String pid = uri.getQueryParameter("pid");
                            if (!StringUtils2.isEmpty(pid)) {
                                // The invite pid is saved before the screen is launched, so it is
                                // kept even if the launch fails.
                                AppPreferenceStore.getInstance(context)
                                        .saveInvitePid(pid);
                            }

                            Intent intent = new Intent();
                            // A missing flag becomes an empty value, e.g. "...?id=9&flag=".
                            intent.setData(Uri.parse(String.format("azplay://%s?id=%s&flag=%s%s",
                                    type, id, flag == null ? "" : flag, cooperation)));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            if ("6".equals(from))
                                intent.putExtra("EXTRA_FROM", 6);
                            intent.putExtra("EXTRA_COOPERATION_FROM", "web");
                            intent.putExtra("EXTRA_CLEAR_TOP", MarketBaseActivity.getTopActivity() == null);

                            context.startActivity(intent);
                            runResult = true;
                        } else if ("launchact".equals(type) && !StringUtils2.isEmpty(id)) {
                            Intent intent = new Intent();
                            // actsid is read once from the query above; when absent it is written
                            // as empty.
                            intent.setData(Uri.parse(String.format("azplay://%s?id=%s&actsid=%s%s",
                                    type, id, actsId == null ? "" : actsId, cooperation)));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            if ("4".equals(from))
                                intent.putExtra("EXTRA_FROM", 4);

                            intent.putExtra("EXTRA_COOPERATION_FROM", "web");
                            intent.putExtra("EXTRA_CLEAR_TOP", MarketBaseActivity.getTopActivity() == null);

                            context.startActivity(intent);
                            runResult = true;
                        } else if ("launch".equals(type) && !StringUtils2.isEmpty(id)) {
                            Intent intent = new Intent();
                            intent.setData(Uri.parse(String.format("azplay://%s?id=%s%s", type, id, cooperation)));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("EXTRA_COOPERATION_FROM", "web");
                            intent.putExtra("EXTRA_CLEAR_TOP", MarketBaseActivity.getTopActivity() == null);

                            context.startActivity(intent);
                            runResult = true;
                        } else if ("update".equals(type)) {
                            Intent intent = new Intent();
                            intent.setData(Uri.parse("azplay://update"));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("EXTRA_COOPERATION_FROM", "web");
                            intent.putExtra("EXTRA_CLEAR_TOP", MarketBaseActivity.getTopActivity() == null);
                            context.startActivity(intent);
                            runResult = true;
                        }
                        // Every branch that does not continue early ends here, with error code 0
                        // whether or not a screen was opened.
                        sendJsResponse(socket, callback, runResult, 0);
                    }
                    in.close();
                    socket.close();
                } catch (Exception e) {
                    Logger.logError(e);
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        }

        /**
         * Writes a fixed 200 header and, when a callback name is given, a call such as
         * cb('appmarket',1000,30,1,0); for SDK 30 and a success. Without a callback the body is
         * empty.
         */
        private void sendJsResponse(Socket socket, String function, boolean runState, int errorCode) {
            try {
                OutputStream os = socket.getOutputStream();
                StringBuilder sbHead = new StringBuilder();
                sbHead.append("HTTP/1.1 200 OK\r\n");
                // There is no Content-Length, so the client sees the end of the body when the
                // socket closes.
                sbHead.append("Connection: close\r\n\r\n");
                // getBytes uses the platform default charset.
                os.write(sbHead.toString().getBytes());
                if (!StringUtils2.isEmpty(function)) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(function);
                    sb.append("('appmarket',1000,");
                    sb.append(Build.VERSION.SDK_INT).append(",");
                    sb.append(runState ? 1 : 0);
                    sb.append(",").append(errorCode);
                    sb.append(");");
                    function = sb.toString();
                    os.write(function.getBytes());
                }
                os.flush();
                os.close();

                // When no callback was given, the logged function is the raw parameter, so it may
                // print null.
                Logger.logInfo("invoke js callback: " + function + ", runState: " + runState + ", errorCode: " + errorCode);
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
    }

    /**
     * While MainActivity exists and is not finishing, the intent is wrapped as a child of a
     * MainActivity intent for tab 0, page 0 and handed to dispatchLaunchIntent; otherwise it is
     * started directly.
     */
    private void openInMain(Intent originIntent) {
        if (MainActivity.getInstance() != null && !MainActivity.getInstance().isFinishing()) {
            Intent mainIntent = new Intent(context, MainActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mainIntent.putExtra("TAB_INDEX", 0);
            mainIntent.putExtra("PAGE_INDEX", 0);
            mainIntent.putExtra("EXTRA_CHILD_INTENT", originIntent);
            mainIntent.putExtra("EXTRA_CLEAR_TOP", true);

            Intent intent = new Intent();
            intent.putExtra("EXTRA_MAIN_INTENT", mainIntent);
            MainActivity.dispatchLaunchIntent(context, intent);
        } else {
            // Marks the directly started screen with EXTRA_BACK2PARENT, an extra the MainActivity
            // route never sets.
            originIntent.putExtra("EXTRA_BACK2PARENT", true);
            originIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(originIntent);
        }
    }
}
