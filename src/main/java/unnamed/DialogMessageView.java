package unnamed;

import android.content.Context;
import android.widget.TextView;

/**
 * A line of dialog message text; the dialog sets its color, size and gravity.
 */
public class DialogMessageView extends TextView {

    public DialogMessageView(Context context) {
        super(context);
    }
}
