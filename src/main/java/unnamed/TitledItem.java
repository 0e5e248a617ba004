/*
 * Adds a title to a PushInfo, passing the timestamp, type, true and content to the superclass
 * constructor.
 */
package unnamed;

public class TitledItem extends PushInfo
{

    private String title;

    public TitledItem(long timestamp, int type, String title, String content)
    {
        super(timestamp, type, true, content);
        this.title = title;
    }

    public String getTitle()
    {
        return title;
    }
}
