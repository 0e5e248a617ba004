/*
 * Models a named, titled launch group with a LaunchBaseInfo. Its children are groups of the same
 * type, so groups nest into a tree. It overrides getName and the base launch info accessors to use
 * its own fields.
 */
package unnamed;

import com.priravan.market.model.LaunchBaseInfo;

import java.util.ArrayList;
import java.util.List;

public class LaunchGroup extends LaunchItemInfo {

    private String title;

    private String name;

    private int order;

    private LaunchBaseInfo baseLaunchInfo;

    /**
     * Starts as an empty list; setChildren replaces it with the caller's list, including null.
     */
    private List<LaunchGroup> children = new ArrayList<LaunchGroup>();

    @Override
    public LaunchBaseInfo getBaseLaunchInfo() {
        return baseLaunchInfo;
    }

    public String getTitle() {
        return title;
    }

    public List<LaunchGroup> getChildren() {
        return children;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setChildren(List<LaunchGroup> children) {
        this.children = children;
    }

    @Override
    public void setBaseLaunchInfo(LaunchBaseInfo baseLaunchInfo) {
        this.baseLaunchInfo = baseLaunchInfo;
    }

}
