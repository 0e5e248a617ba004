/*
 * A group of app trash items whose path is its cacheDir; each child is kept once, judged by
 * equals, and cleaning the group cleans each child in insertion order.
 */
package unnamed;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AppTrashGroup extends AppTrashItem implements Serializable {
    public int index;

    protected ArrayList<AppTrashItem> children = new ArrayList<>();

    public void addChild(AppTrashItem child) {
        if (!children.contains(child)) {
            children.add(child);
        }
    }

    /**
     * Returns the live list, so changes made through it alter what clean visits.
     */
    public List<AppTrashItem> getChildren() {
        return children;
    }

    @Override
    public String getPath() {
        return this.cacheDir;
    }
    
    @Override
    public void clean(Context context) {
        List<AppTrashItem> children = getChildren();
        for (int i = 0; i < children.size(); i++) {
            AppTrashItem child = children.get(i);
            child.clean(context);
        }
    }
    
}
