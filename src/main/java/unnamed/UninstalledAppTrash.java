/*
 * Trash left by an app that is not installed, tagged UNINSTALLED_APP on construction; subclasses
 * supply uninstall and the checked and selected state.
 */
package unnamed;

import java.io.Serializable;

/**
 * 未安装软件的垃圾文件实体类
 *
 */
public abstract class UninstalledAppTrash extends TrashItem implements Serializable {
    public String label;
    public String[] files;
    public long totalSize;
    public int fileCount;

    public UninstalledAppTrash() {
        type = TrashType.UNINSTALLED_APP;
    }

    public abstract void uninstall();

    public abstract void setChecked(boolean isChecked);

    /**
     * 使被选中
     */
    public abstract void setSelected(boolean isSelect);

}
