package unnamed;

/**
 * Describes one app type choice as a BaseModel: a numeric type, its label, a display position and
 * whether it is enabled. All four start at their defaults (0, null, false) and change only through
 * the setters, which store values without checks.
 */
public class AppTypeItem extends BaseModel {

    private boolean enabled;

    private int type;

    private String label;

    private int position;

    public int getType() {
        return type;
    }

    public int getPosition() {
        return position;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getLabel() {
        return label;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLabel(String label) {
        this.label = label;
    }

}
