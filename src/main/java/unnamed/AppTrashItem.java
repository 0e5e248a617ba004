package unnamed;

import java.io.Serializable;

public class AppTrashItem extends TrashItem implements Serializable {
    public String name;
    public int flags;
    public int fileCount;
    public String path2;
    public int size2;

    /**
     * AppTrashGroup sets no type, so groups also report APP_TRASH_FILE.
     */
    public AppTrashItem() {
        this.type = TrashType.APP_TRASH_FILE;
    }

}
