/*
 * Extends DrawGift with a label and a duration, both stored as given. The duration is a long whose
 * unit this class does not fix.
 */
package unnamed;

public class LabeledValue extends DrawGift
{
    private String label;

    private long   duration;

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public long getDuration()
    {
        return duration;
    }

    public void setDuration(long duration)
    {
        this.duration = duration;
    }
}
