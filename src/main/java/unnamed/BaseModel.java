/*
 * Base for the list and launch-entry models. setInfo sets name, address and description together.
 * The model also holds a code, a visibility flag and an attached LaunchBaseInfo. setInfo marks the
 * model ready once any of the three texts is non-blank. isReady also requires the static
 * globallyEnabled switch, which every instance shares.
 */
package unnamed;

import com.priravan.market.model.LaunchBaseInfo;

public class BaseModel {

    private String name;

    private int code;

    private String url;

    protected String description;

    private boolean visible;

    private LaunchBaseInfo launchInfo;

    /**
     * Shared by all models; volatile, so a change on one thread is seen by isReady on other
     * threads.
     */
    public static volatile boolean globallyEnabled = true;

    private boolean ready;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }

    public int getCode() {
        return code;
    }

    public void setInfo(String name, String url, String description) {
        this.name = name;
        this.url = url;
        this.description = description;
        // ready is only ever set to true, never reset: a later call with three blank texts keeps
        // an earlier ready state.
        if (!StringUtils2.isBlank((CharSequence) name) || !StringUtils2.isBlank((CharSequence) url)
                || !StringUtils2.isBlank((CharSequence) description)) {
            this.ready = true;
        }
    }

    public boolean isVisible() {
        return visible;
    }
    
    public boolean isReady() {
        return ready && globallyEnabled;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public LaunchBaseInfo getLaunchInfo() {
        return launchInfo;
    }

    public void setLaunchInfo(LaunchBaseInfo launchInfo) {
        this.launchInfo = launchInfo;
    }
    
    /**
     * Copies the three texts through setInfo, so the target becomes ready by the same rule, and
     * copies visibility. Code and launch info are not copied, and a null target is ignored.
     */
    public void copyTo(BaseModel model) {
        if (model != null) {
            model.setInfo(name, url, description);
            model.setVisible(visible);
        }
    }

    /**
     * Hands this model's trace info on to the launch info that opens its target, so the opened
     * page reports the same source.
     */
    public void applyLaunchInfo(LaunchBaseInfo launchInfo) {
        copyTo(launchInfo);
    }
}
