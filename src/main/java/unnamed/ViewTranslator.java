package unnamed;

import android.view.View;

/**
 * Moves a view without laying it out again.
 */
public class ViewTranslator {
    public static void setTranslationY(View view, float translationY) {
        view.setTranslationY(translationY);
    }
}
