package unnamed;

import java.util.List;

public class BannerGroupInfo {
    private List<BannerGroupInfo> children;

    public List<BannerGroupInfo> getChildren() {
        return children;
    }
}
