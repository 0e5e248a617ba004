/*
 * Shows a bulletin from the launching intent as a dialog and, when the positive button is pressed,
 * carries out the bulletin's action and then closes. onCreate reads a BulletinPushInfo from the
 * "EXTRA_DATA" extra, fills in the body, title and both buttons, and keeps the bulletin in a
 * field. onClick later reads that field to choose one of four actions by action type. If the extra
 * is missing, none of the content or button listeners are set here.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.priravan.market.model.BulletinPushInfo;
import com.azyx.play.R;

import unnamed.AdsActionHandler;
import unnamed.OpPathLabels;

/*公告提示dialog*/
public class MarketBulletinDialog extends DialogActivity implements View.OnClickListener {
    /**
     * Holds the parsed bulletin. It stays null when the intent has no extras or no "EXTRA_DATA"
     * value, and then nothing is configured.
     */
    private BulletinPushInfo bulletinInfo;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            bulletinInfo = (BulletinPushInfo) bundle.getParcelable("EXTRA_DATA");
            if (bulletinInfo != null) {
                // Display type 5 renders the content as web content. Every other value shows it as
                // message text.
                if (bulletinInfo.getDisplayType() == 5) {
                    getDialog().setWebContent(bulletinInfo.getContent());
                } else {
                    getDialog().setMessageText(bulletinInfo.getContent(), true);
                }
            
                // The title view gets the bulletin title plus its single title argument, wrapped
                // in a one-element array.
                getDialog().setTitleView(
                        createTitleView(bulletinInfo.getTitle(), new String[] { bulletinInfo.getTitleArg() }));
                getDialog().setPositiveButtonText(bulletinInfo.getButtonText());
                getDialog().setNegativeButtonText(R.string.cancel);
                // The activity handles the positive button itself, so onClick below runs the
                // bulletin action. Cancel only finishes without running any action.
                getDialog().setPositiveButtonListener(this);
                getDialog().setNegativeButtonListener(new View.OnClickListener() {
    
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                
                // Marks a fixed operation-path node and then calls getPath. Both run only when a
                // bulletin was parsed.
                OpPathLabels.alterNode(196609L);
                OpPathLabels.getPath();
           }
        }
    }
    /**
     * Adds nothing beyond the superclass handling.
     */
    @Override
    protected void onUiMessage(Message message) {
        super.onUiMessage(message);
    }

    @Override
    public void onClick(View v) {
        // An unknown action type or a null bulletin skips the switch, but finish still runs below,
        // so any click closes the dialog.
        if (bulletinInfo != null) {
            switch (bulletinInfo.getActionType()) {
                case 1:
                    // Type 1 passes the whole bulletin to the ad action handler.
                    AdsActionHandler.getInstance(this).handleAdClick(bulletinInfo);
                    break;
    
                case 2:
                    // Type 2 opens the subject detail screen with the subject id, a fixed subject
                    // type of 1, the title, the push info and the list position, all taken from
                    // the bulletin.
                    Intent intent_special = new Intent(MarketBulletinDialog.this, SpecialSubDetailNewActivity.class);
                    intent_special.putExtra("SUBJECT_ID",
                            bulletinInfo.getSubjectId());
                    intent_special.putExtra("EXTRA_SUBJECT_TYPE",
                            1);
                    intent_special.putExtra("title", bulletinInfo.getSubjectTitle());
                    intent_special.putExtra("EXTRA_PUSHINFO", bulletinInfo.getPushInfo());
                    intent_special.putExtra("SUBJECT_LIST_POSITION", bulletinInfo
                            .getListPosition());
                    startActivity(intent_special);
                    break;
                case 3:
                    // Type 3 opens the action web page with the bulletin's URL, name and id,
                    // ACTION_FROM set to 3, and the push info.
                    Intent specialintent = new Intent(this, ActionWebPageActivity.class);
                    specialintent.putExtra("ACTION_URL", bulletinInfo.getActionUrl());
                    specialintent.putExtra("ACTION_NAME", bulletinInfo
                            .getActionName());
                    specialintent.putExtra("ACTION_FROM", 3);
                    specialintent.putExtra("ACTION_ID", bulletinInfo.getActionId());
                    specialintent.putExtra("EXTRA_PUSH_INFO", bulletinInfo.getPushInfo());
                    startActivity(specialintent);
                    break;
                case 4:
                    // Type 4 opens a web page through the ad handler with the URL, name and type,
                    // the source value 3, and the push info.
                    AdsActionHandler.getInstance(this).openWebPage(bulletinInfo.getWebUrl(),
                            bulletinInfo.getWebName(), bulletinInfo.getWebType(), 3, bulletinInfo.getPushInfo());
                    break;
            }
        }
        // Closes the dialog whether or not an action ran.
        finish();
    }
}
