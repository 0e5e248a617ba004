package unnamed;

import java.util.List;

public class AppTrashGroupItem {
    private List<AppTrashItem> children;
}
