package unnamed;

public class ChannelItem implements Cloneable {
    private boolean selected;
    private int order;
    private int position;
    private int id;
    private String name;
    private boolean editable;
    private int type;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /** A channel's tab shows its name. */
    public String getTitle() {
        return name;
    }

    /** An editable channel is the one that may be moved out of the chosen ones. */
    public boolean isRemovable() {
        return editable;
    }

    /** An editable channel's cell is shown enabled; a fixed one greyed. */
    public boolean isEnabled() {
        return editable;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ChannelItem copy() throws CloneNotSupportedException {
        return (ChannelItem) clone();
    }

    public ChannelItem() {
    }

    /** A copy of another channel. */
    public ChannelItem(ChannelItem other) {
        this.selected = other.selected;
        this.order = other.order;
        this.position = other.position;
        this.id = other.id;
        this.name = other.name;
        this.editable = other.editable;
        this.type = other.type;
    }
}
