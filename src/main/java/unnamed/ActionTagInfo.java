package unnamed;

public class ActionTagInfo extends TagData {
    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
