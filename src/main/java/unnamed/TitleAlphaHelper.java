package unnamed;

import android.widget.TextView;

/**
 * Fades a title in and out as the content under it scrolls.
 */
public class TitleAlphaHelper {

    /** 0 hides the title, 1 shows it fully. */
    public static void applyAlpha(TextView title, float alpha) {
        if (title != null) {
            title.setAlpha(alpha);
        }
    }

    public static void setAlpha(TextView title, float alpha) {
        applyAlpha(title, alpha);
    }
}
