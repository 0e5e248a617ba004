/*
 * Describes one running app or cleanable entry on the phone-clean screen. It holds an icon,
 * process and app names, a package, memory use, suggestion text, the platform's
 * RunningAppProcessInfo, a TrashItem type, a selection flag and optional CleanPhoneItem sub-items.
 * Several accessors are second names over the same fields: getTip/setTip for suggestion, getName
 * for appName, getItems for subItems and getSize for memorySpend. setSelected and setSelectedState
 * both write selected. A write through one name is therefore seen through the other.
 */
package unnamed;

import android.app.ActivityManager;
import android.graphics.drawable.Drawable;

import java.io.Serializable;
import java.util.List;

public class CleanPhoneInfo implements Serializable {

    private Drawable image;

    private String processName;

    private String appName;

    /**
     * Memory use as a long. Its unit isn't fixed in this class, and getSize returns the same
     * number.
     */
    private long memorySpend;

    /**
     * Starts as an empty string, not null, so getSuggestion and getTip return empty text before
     * any set.
     */
    private String suggestion = "";

    private ActivityManager.RunningAppProcessInfo procInfo;

    /**
     * Public, so it can be written directly as well as through setPackageName.
     */
    public String packageName;
    
    private Drawable ignoreIcon, stopIcon;
    
    /**
     * False until setEnabled(true) is called.
     */
    private boolean enabled;
    
    private TrashItem cleanType;
    
    private boolean selected;
    
    /**
     * Null until setSubItems is called; getItems returns this same list reference.
     */
    private List<CleanPhoneItem> subItems;

    public List<CleanPhoneItem> getSubItems() {
        return subItems;
    }

    public void setSubItems(List<CleanPhoneItem> subItems) {
        this.subItems = subItems;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public TrashItem getCleanType() {
        return cleanType;
    }

    public void setCleanType(TrashItem cleanType) {
        this.cleanType = cleanType;
    }

    public String getSuggestion() {
        return suggestion;
    }

    public void setSuggestion(String suggestion) {
        this.suggestion = suggestion;
    }

    public void setSelected(boolean isSelect) {
        this.selected = isSelect;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Same effect as setSelected.
     */
    public void setSelectedState(boolean flag) {
        this.selected = flag;
    }

    public ActivityManager.RunningAppProcessInfo getProcInfo() {
        return procInfo;
    }

    public void setProcInfo(ActivityManager.RunningAppProcessInfo procInfo) {
        this.procInfo = procInfo;
    }

    public Drawable getImage() {
        return image;
    }

    public void setImage(Drawable image) {
        this.image = image;
    }

    public String getProcessName() {
        return processName;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String name) {
        this.appName = name;
    }

    public long getMemorySpend() {
        return memorySpend;
    }

    public void setMemorySpend(long memorySpend) {
        this.memorySpend = memorySpend;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * The clean screen's names: the tip is the suggestion, the name the app name, the items the
     * sub-items and the size the memory spend.
     */
    public String getTip() {
        return suggestion;
    }

    public void setTip(String tip) {
        this.suggestion = tip;
    }

    public String getName() {
        return appName;
    }

    public List<CleanPhoneItem> getItems() {
        return subItems;
    }

    public long getSize() {
        return memorySpend;
    }

    @Override
    public String toString() {
        return "CleanPhoneInfo [image=" + image + ", processName=" + processName
                + ", memorySpend=" + memorySpend + ", packageName=" + packageName
                + ", appName=" + appName + ", ignore=" + ignoreIcon + ", stop="
                + stopIcon + ", jianyi=" + suggestion + ", procInfo=" + procInfo
                + ", isSelect=" + selected + "]";
    }
}
