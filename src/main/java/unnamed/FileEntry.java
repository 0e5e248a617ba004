/*
 * Describes one file by path, name, size and offset. The values are stored as given, with no check
 * that offset lies within size or that path and name agree.
 */
package unnamed;

public class FileEntry
{
    private String path;
    private String name;
    private long   size;
    private long   offset;

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public long getSize()
    {
        return size;
    }

    public void setSize(long size)
    {
        this.size = size;
    }

    public long getOffset()
    {
        return offset;
    }

    public void setOffset(long offset)
    {
        this.offset = offset;
    }

}
