package unnamed;

import android.app.PendingIntent;

/**
 * A button of a notification: its label and the intent it sends; it shows no icon.
 */
public class NotifyAction {

    private final CharSequence title;
    private final PendingIntent intent;

    public NotifyAction(CharSequence title, PendingIntent intent) {
        this.title = title;
        this.intent = intent;
    }

    /** No icon: 0. */
    public int getIcon() {
        return 0;
    }

    public CharSequence getTitle() {
        return title;
    }

    public PendingIntent getIntent() {
        return intent;
    }
}
