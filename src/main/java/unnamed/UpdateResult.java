package unnamed;

import java.util.List;

/**
 * The shortcut pushes of the update icon data: the one for all updates, the one that waits for a
 * number of updates, and the ones for single apps.
 */
public class UpdateResult {
    private AllUpdateShortcutPushInfo allUpdatePushInfo;
    private AllUpdateShortcutPushInfo updateCountPushInfo;
    private List<SingleUpdateInfo> singleUpdateInfos;

    public AllUpdateShortcutPushInfo getAllUpdatePushInfo() {
        return allUpdatePushInfo;
    }

    public void setAllUpdatePushInfo(AllUpdateShortcutPushInfo allUpdatePushInfo) {
        this.allUpdatePushInfo = allUpdatePushInfo;
    }

    public AllUpdateShortcutPushInfo getUpdateCountPushInfo() {
        return updateCountPushInfo;
    }

    public void setUpdateCountPushInfo(AllUpdateShortcutPushInfo updateCountPushInfo) {
        this.updateCountPushInfo = updateCountPushInfo;
    }

    public List<SingleUpdateInfo> getSingleUpdateInfos() {
        return singleUpdateInfos;
    }

    public void setSingleUpdateInfos(List<SingleUpdateInfo> singleUpdateInfos) {
        this.singleUpdateInfos = singleUpdateInfos;
    }
}
