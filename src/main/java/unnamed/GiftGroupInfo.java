/*
 * Holds a named gift group; the gift list starts empty, and groupName has only a getter here.
 */
package unnamed;

import com.priravan.market.model.GiftInfo;

import java.util.ArrayList;
import java.util.List;

public class GiftGroupInfo extends LaunchItemInfo {

    private List<GiftInfo> gifts = new ArrayList<GiftInfo>();

    private String groupName;

    public String getGroupName() {
        return groupName;
    }

}
