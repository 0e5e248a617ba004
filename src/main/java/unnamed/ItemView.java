/*
 * Contract for list rows that bind and unbind their data and expose a root view.
 */
package unnamed;

import android.view.View;

public interface ItemView {
    public void bindView();

    public void unbindView();

    public View getRootView();
}
