/*
 * Callback for an action on a list item, plus a reset notice.
 */
package unnamed;

import android.view.View;

public interface ItemActionCallback {

    void onItemAction(long id, int position, View itemView);
    
    void onReset();
    
}
