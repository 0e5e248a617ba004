/*
 * Lists console games under CONSOLE_GAME_LIST and answers true to isMoreBanner; handleBody parses
 * banners from the reply before passing it to the parent's handling.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsoleGameListRequest extends AppBannerParser {

    public ConsoleGameListRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "CONSOLE_GAME_LIST";
    }

    @Override
    protected int handleBody(int resCode, JSONObject resBody, Object[] params) throws JSONException {
        // Banners are parsed first, and then the parent handles the same reply and params.
        parseBanner(resBody, params);
        return super.handleBody(resCode, resBody, params);
    }

    @Override
    public boolean isMoreBanner() {
        return true;
    }

}
