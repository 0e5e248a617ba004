/*
 * Holds a named feature entry with a type, a size and a time value. featureKey builds a key string
 * from an id.
 */
package unnamed;

/**
 * 特征信息
 */
public class FeatureInfo {

    private long time;

    private String name;

    private int type;

    private long size;

    public long getTime() {
        return time;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public long getSize() {
        return size;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Appends the fixed suffix to the id, so 42 gives "42@feature".
     */
    public static String featureKey(long id) {
        return id + "@feature";
    }

}
