package com.priravan.market.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.priravan.market.model.AppInfo;

import java.util.regex.Pattern;

import unnamed.StringUtils2;

/**
 * Relay for "azplay://" links (the local link server and shared codes send them): it opens the
 * screen the link names and finishes. Hosts: details?id=[&flag][&share], task?id&pkg,
 * action?id, launchact?id&actsid, webpage?id, inviteInstall?id&flag, launch?id (a cooperation
 * channel) and update. EXTRA_FROM goes on to the screen; EXTRA_CLEAR_TOP (no market screen was
 * open) makes back lead to the main screen.
 */
public class AnzhiUriHandlerActivity extends MarketBaseActivity {

    private static final Pattern NUMBER = Pattern.compile("[0-9]+");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent target;
        try {
            target = buildTarget(getIntent());
        } catch (NumberFormatException e) {
            target = null;
        }
        if (target != null) {
            if (getIntent().hasExtra("EXTRA_FROM")) {
                target.putExtra("EXTRA_FROM", getIntent().getIntExtra("EXTRA_FROM", 0));
            }
            if (getIntent().getBooleanExtra("EXTRA_CLEAR_TOP", false)) {
                target.putExtra("EXTRA_BACK2PARENT", true);
            }
            startActivity(target);
        }
        finish();
    }

    /**
     * Returns null for a link without a known host or without its id.
     */
    private Intent buildTarget(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null || uri.isOpaque() || StringUtils2.isEmpty(uri.getHost())) {
            return null;
        }
        String host = uri.getHost();
        if ("update".equals(host)) {
            return new Intent(this, AppUpdateActivity.class);
        }
        String id = uri.getQueryParameter("id");
        if (StringUtils2.isEmpty(id)) {
            return null;
        }
        if ("details".equals(host) || "inviteInstall".equals(host)) {
            Intent detail = buildDetails(id);
            String flag = uri.getQueryParameter("flag");
            if (flag != null && NUMBER.matcher(flag).matches()) {
                detail.putExtra("EXTRA_AUTODOWN", Integer.parseInt(flag));
            }
            String share = uri.getQueryParameter("share");
            if (share != null && NUMBER.matcher(share).matches()) {
                detail.putExtra("EXTRA_OPEN_SHARE_DIALOG", Integer.parseInt(share));
            }
            return detail;
        } else if ("task".equals(host)) {
            String pkg = uri.getQueryParameter("pkg");
            return StringUtils2.isEmpty(pkg) ? null : buildDetails(pkg);
        } else if (("action".equals(host) || "launchact".equals(host)) && NUMBER.matcher(id).matches()) {
            Intent action = new Intent(this, ActionWebPageActivity.class);
            action.putExtra("ACTION_ID", Long.parseLong(id));
            action.putExtra("ACTION_SID", uri.getQueryParameter("actsid"));
            action.putExtra("EXTRA_SHARED_ACTION", true);
            return action;
        } else if ("webpage".equals(host) && NUMBER.matcher(id).matches()) {
            Intent web = new Intent(this, WebPageActivity.class);
            web.putExtra("EXTRA_SHARED_WEB_ID", Long.parseLong(id));
            return web;
        } else if ("launch".equals(host) && NUMBER.matcher(id).matches()) {
            Intent channel = new Intent(this, CooperateSubChannelActivity.class);
            channel.putExtra("COOID", Integer.parseInt(id));
            return channel;
        }
        return null;
    }

    /**
     * A numeric id is an app id (data type 3), anything else a package name (data type 2).
     */
    private Intent buildDetails(String id) {
        Intent detail = new Intent(this, AppDetailsActivity.class);
        AppInfo info = new AppInfo();
        if (NUMBER.matcher(id).matches()) {
            info.setAppId(Long.parseLong(id));
            detail.putExtra("EXTRA_DATA_TYPE", 3);
        } else {
            info.setPackageName(id);
            detail.putExtra("EXTRA_DATA_TYPE", 2);
        }
        detail.putExtra("EXTRA_DATA", info);
        return detail;
    }
}
