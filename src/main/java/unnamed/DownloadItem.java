/*
 * Keeps its own timestamp, label, path, byte count and status. It overrides the PushInfo accessors
 * for bytes, status and path so they read and write these fields instead of the superclass's.
 */
package unnamed;

/**
 * Model class to describe a download.
 */
public class DownloadItem extends PushInfo
{

    private long   timestamp;

    private String label;

    private String path;

    private long   bytes;

    /**
     * Current status of this download.
     */
    private int    status;

    @Override
    public long getBytes()
    {
        return bytes;
    }

    @Override
    public void setBytes(long bytes)
    {
        this.bytes = bytes;
    }

    /**
     * Status is an int code stored as given; this class assigns no meaning to its values.
     */
    @Override
    public int getStatus()
    {
        return status;
    }

    @Override
    public void setStatus(int status)
    {
        this.status = status;
    }

    public String getLabel()
    {
        return label;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    @Override
    public String getPath()
    {
        return path;
    }

    @Override
    public void setPath(String path)
    {
        this.path = path;
    }

}
