/*
 * Holds a key/value link entry with a remark and a summary. Its own remark field shadows
 * LaunchItemInfo's, so getRemark and setRemark here never touch the inherited remark.
 */
package unnamed;

public class LinkInfo extends LaunchItemInfo {

    private String key;

    private String value;

    private String remark;

    private String summary;

    public String getValue() {
        return value;
    }

    @Override
    public String getRemark() {
        return remark;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

}
