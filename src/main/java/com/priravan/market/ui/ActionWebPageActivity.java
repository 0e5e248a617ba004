package com.priravan.market.ui;

import android.content.Intent;

import unnamed.ActionDetailRequest;
import unnamed.AppPreferenceStore;
import unnamed.LaunchInfo;
import unnamed.OpPathLabels;
import unnamed.StringUtils2;

/**
 * Web page of an activity (action): ACTION_URL under the title ACTION_NAME, for the action
 * ACTION_ID. ACTION_FROM (or EXTRA_FROM) names the opener and EXTRA_PUSH_INFO the push that led
 * here. A shared action (EXTRA_SHARED_ACTION) comes with its id, and ACTION_SID, only; its title
 * and URL are asked from the server first.
 */
public class ActionWebPageActivity extends WebPageBaseActivity {

    private long actionId;
    private String actionUrl;
    private String actionName;
    private String actionSid;
    private int from;
    private String pushInfo;
    private boolean shared;

    @Override
    public void initData() {
        Intent intent = getIntent();
        actionId = intent.getLongExtra("ACTION_ID", 0L);
        actionUrl = intent.getStringExtra("ACTION_URL");
        actionName = intent.getStringExtra("ACTION_NAME");
        actionSid = intent.getStringExtra("ACTION_SID");
        from = intent.getIntExtra("ACTION_FROM", intent.getIntExtra("EXTRA_FROM", 0));
        pushInfo = intent.getStringExtra("EXTRA_PUSH_INFO");
        shared = intent.getBooleanExtra("EXTRA_SHARED_ACTION", false);
        setArgs(actionId, actionName, from);
    }

    /**
     * Example: "a?k=1" for action 5 from 2 becomes "a?k=1&sid=<sid>&aid=5&ainfo=null&from=2".
     */
    @Override
    public String getDefaultUrl() {
        if (StringUtils2.isEmpty(actionUrl)) {
            return actionUrl;
        }
        StringBuilder sb = new StringBuilder(actionUrl);
        sb.append(actionUrl.indexOf('?') == -1 ? "?" : "&");
        sb.append("sid=").append(AppPreferenceStore.getInstance(this).getKpSid());
        sb.append("&aid=").append(actionId);
        sb.append("&ainfo=").append(pushInfo);
        sb.append("&from=").append(from);
        return sb.toString();
    }

    @Override
    public String initViews() {
        return actionName;
    }

    /**
     * Runs off the UI thread before the page loads. Without a URL (a shared action) the action's
     * title and URL are fetched first; a failed fetch shows the retry state.
     */
    @Override
    public boolean onRetryClick() {
        if (!StringUtils2.isEmpty(actionUrl) || !shared) {
            return true;
        }
        ActionDetailRequest request = new ActionDetailRequest(this);
        request.setPath(OpPathLabels.getPath());
        LaunchInfo info = new LaunchInfo();
        if (StringUtils2.isEmpty(actionSid)) {
            request.setInput(actionId);
        } else {
            request.setInput(actionId, actionSid);
        }
        if (request.setOutput(info).send() != 200) {
            return false;
        }
        actionUrl = info.getActivityName();
        if (!StringUtils2.isEmpty(info.getKey())) {
            actionName = info.getKey();
        }
        return !StringUtils2.isEmpty(actionUrl);
    }

    @Override
    public void onPageLoaded(String url) {
    }
}
