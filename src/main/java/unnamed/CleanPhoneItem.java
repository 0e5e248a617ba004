/*
 * Holds one row of the phone cleanup list: an icon, a package name, a type label, a byte size, a
 * file type, a selection flag and a linked TrashItem. Only image, typeName, size, select and
 * fileType have accessors; pakName and trashItem appear only in toString.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * 手机清理保存的数据
 */
public class CleanPhoneItem implements Serializable
{
    private Drawable     image;
    private String       pakName;
    private String       typeName;
    private long         size;
    /**
     * Rows start unselected; setSelect is the only way the flag changes.
     */
    private boolean      select = false;
    private int          fileType;
    private TrashItem    trashItem;

    public int getFileType()
    {
        return fileType;
    }

    public void setFileType(int fileType)
    {
        this.fileType = fileType;
    }

    public Drawable getImage()
    {
        return image;
    }

    public void setImage(Drawable image)
    {
        this.image = image;
    }

    public String getTypeName()
    {
        return typeName;
    }

    public void setTypeName(String typeName)
    {
        this.typeName = typeName;
    }

    public long getSize()
    {
        return size;
    }

    public void setSize(long size)
    {
        this.size = size;
    }

    public boolean isSelect()
    {
        return select;
    }

    public void setSelect(boolean select)
    {
        this.select = select;
    }

    @Override
    public String toString()
    {
        // The label reads CleanPhoneInfoChild rather than this class's name, so log searches must
        // use that text.
        return "CleanPhoneInfoChild [pakName=" + pakName + ", image=" + image + ", typeName=" + typeName + ", size="
                + size + ", isSelect=" + select + ", fileType=" + fileType + ", trashItem=" + trashItem + "]";
    }
}
