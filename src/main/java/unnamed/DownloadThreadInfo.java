/*
 * Tracks one download thread's share of a file: the byte range it has left to fetch, its size and
 * the bytes done so far. addProgress moves the progress count and the range start forward
 * together. When enough bytes remain, requestHelper sets the helper flag, moves the range end and
 * reduces threadSize; isHelperFinished and isFinished compare progress against that size.
 */
package unnamed;

/**
 * 下载线程信息
 */
public class DownloadThreadInfo
{
    private long    taskId;
    //起始位置
    private long    rangeFrom;
    //结束位置
    private long    rangeTo;
    //当前进度
    private long    currentBytes;
    //线程大小
    private long    threadSize;
    //线程地址
    private String  url;
    //线程Id
    private int     tid;
    private long    aid;
    //是否helper线程
    private boolean helperRequired;
    private int     threadIndex;

    public long getAid()
    {
        return aid;
    }

    public void setAid(long aid)
    {
        this.aid = aid;
    }

    public void setTaskId(long taskId)
    {
        this.taskId = taskId;
    }

    public int getTid()
    {
        return tid;
    }

    public void setTid(int tid)
    {
        this.tid = tid;
    }

    public long getRangeFrom()
    {
        return rangeFrom;
    }

    public void setRangeFrom(long rangeFrom)
    {
        this.rangeFrom = rangeFrom;
    }

    public long getRangeTo()
    {
        return rangeTo;
    }

    public void setRangeTo(long rangeTo)
    {
        this.rangeTo = rangeTo;
    }

    public long getEffectiveBytes()
    {
        // Progress capped at threadSize: with threadSize 1000 and currentBytes 1200 it gives 1000.
        return (currentBytes > threadSize) ? threadSize : currentBytes;
    }

    public long getCurrentBytes()
    {
        return currentBytes;
    }

    public void setCurrentBytes(long currentBytes)
    {
        this.currentBytes = currentBytes;
    }

    /**
     * Synchronized so concurrent updates keep every byte. rangeFrom moves with currentBytes: after
     * 4096 bytes from rangeFrom 0, the next read starts at 4096.
     */
    public synchronized void addProgress(int size)
    {
        currentBytes += size;
        rangeFrom += size;
    }

    public int getThreadIndex()
    {
        return threadIndex;
    }

    public void setThreadIndex(int threadIndex)
    {
        this.threadIndex = threadIndex;
    }

    public long getThreadSize()
    {
        return threadSize;
    }

    public void setThreadSize(long threadSize)
    {
        this.threadSize = threadSize;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public boolean isFinished()
    {
        return currentBytes >= threadSize;
    }

    public synchronized boolean isHelperFinished()
    {
        return helperRequired && currentBytes >= threadSize;
    }

    public void resetHelperRequired(boolean threadSize)
    {
        this.helperRequired = false;
    }

    public boolean requestHelper(long threadEndPos, long threadSizeOld)
    {
        boolean result = true;
        // Acts only when more than 10 * 1024 = 10240 bytes lie between rangeFrom and threadEndPos.
        // With rangeFrom 100000 and threadEndPos 150000, the gap of 50000 passes. A gap of 8000
        // only logs and returns false, leaving every field unchanged.
        if (threadEndPos - rangeFrom > 10 * 1024)
        {
            helperRequired = true;
            rangeTo = threadEndPos;
            threadSize -= threadSizeOld;
        } else
        {
            result = false;
            Logger.logInfo(this.aid + " not require helper thread to download " + tid);
        }
        return result;
    }

    /**
     * Also true when threadSize is 0, since getEffectiveBytes caps progress at that size.
     */
    public boolean isEmpty()
    {
        return getEffectiveBytes() == 0L;
    }

    @Override
    public String toString()
    {
        return "aid " + aid + ", tid " + tid + ", rangefrom " + rangeFrom + ", rangeto " + rangeTo + ", threadsize "
                + threadSize + ", currentbytes " + currentBytes;
    }

}
