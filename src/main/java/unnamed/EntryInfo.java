package unnamed;

public class EntryInfo extends BaseModel {
    private int entryType;

    public int getEntryType() {
        return entryType;
    }
}
