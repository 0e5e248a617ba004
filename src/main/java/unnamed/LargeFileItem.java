/*
 * Serializable trash entry for a large file, typed LARGE_FILE when built and starting unchecked.
 */
package unnamed;

import java.io.Serializable;

public class LargeFileItem extends TrashItem implements Serializable {
    public String name;
    public boolean checked = false;
    public FileType category;
    public String dirName;

    public LargeFileItem() {
        this.type = TrashType.LARGE_FILE;
    }
}
