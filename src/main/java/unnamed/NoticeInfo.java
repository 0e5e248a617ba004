/*
 * Holds one notice entry: a record id, a name, title, subtitle and summary, a url and an icon url,
 * a count, a level, an update time and a visibility flag. Each setter stores its value as given.
 * No field is derived from another, and nothing checks that ids are positive or that the update
 * time is set. New instances are hidden (visible false), with zeros for the numbers and null text
 * until the setters run.
 */
package unnamed;

public class NoticeInfo
{

    private long    recordId;

    private String  name;

    private String  url;

    private String  iconUrl;

    private int     count;

    private long    updateTime;

    private String  summary;

    private boolean visible;

    private String  title;

    private String  subtitle;

    private int     level;

    public long getRecordId()
    {
        return recordId;
    }

    public String getName()
    {
        return name;
    }

    public String getUrl()
    {
        return url;
    }

    public String getIconUrl()
    {
        return iconUrl;
    }

    public int getCount()
    {
        return count;
    }

    public long getUpdateTime()
    {
        return updateTime;
    }

    public String getSummary()
    {
        return summary;
    }

    public boolean isVisible()
    {
        return visible;
    }

    public String getTitle()
    {
        return title;
    }

    public String getSubtitle()
    {
        return subtitle;
    }

    public int getLevel()
    {
        return level;
    }

    public void setRecordId(long recordId)
    {
        this.recordId = recordId;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public void setIconUrl(String iconUrl)
    {
        this.iconUrl = iconUrl;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    public void setUpdateTime(long updateTime)
    {
        this.updateTime = updateTime;
    }

    public void setSummary(String summary)
    {
        this.summary = summary;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setSubtitle(String subtitle)
    {
        this.subtitle = subtitle;
    }

    public void setLevel(int level)
    {
        this.level = level;
    }

}
