package unnamed;

import com.priravan.market.model.LaunchBaseInfo;

/** The launch an event item carries; LaunchManager starts it like any other launch. */
public class LaunchAction extends LaunchBaseInfo {
}
