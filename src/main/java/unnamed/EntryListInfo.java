/*
 * Holds a labelled list of AppGroup entries, with a summary, for a launch entry. The entry list is
 * kept by reference and is null until setEntries is called.
 */
package unnamed;

import java.util.List;

public class EntryListInfo extends LaunchItemInfo {

    private String label;

    private String summary;

    private List<AppGroup> entries;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setEntries(List<AppGroup> entries) {
        this.entries = entries;
    }

}
