package unnamed;

import com.priravan.market.model.MultiForumAppInfo;

import java.util.List;

/**
 * Holds lists that one screen leaves for the next one to show without loading them again.
 */
public class DataCenter {

    private static DataCenter instance;

    /** The mixed app and forum entries of the banner a multi-forum list opens with. */
    private List<MultiForumAppInfo> multiForumApps;

    public static synchronized DataCenter getInstance() {
        if (instance == null) {
            instance = new DataCenter();
        }
        return instance;
    }

    public List<MultiForumAppInfo> getMultiForumApps() {
        return multiForumApps;
    }

    public void setMultiForumApps(List<MultiForumAppInfo> multiForumApps) {
        this.multiForumApps = multiForumApps;
    }
}
