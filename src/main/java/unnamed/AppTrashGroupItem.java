package unnamed;

import java.util.List;

public class AppTrashGroupItem {
    private List<AppTrashChild> children;

    public List<AppTrashChild> getChildren() {
        return children;
    }

    public void setChildren(List<AppTrashChild> children) {
        this.children = children;
    }
}
