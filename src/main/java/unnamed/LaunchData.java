package unnamed;

import com.priravan.market.model.LaunchBaseInfo;

public class LaunchData extends LaunchBaseInfo {
}
