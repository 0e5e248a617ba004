/*
 * Serializable trash entry for an app's files, typed APP_TRASH_FILE when built, with name, flags
 * and count fields.
 */
package unnamed;

import java.io.Serializable;

public class AppTrashItem extends TrashItem implements Serializable {
    public String name;
    public int flags;
    public int fileCount;
    public String dirType;
    public int fileType;

    public AppTrashItem() {
        this.type = TrashType.APP_TRASH_FILE;
    }

}
