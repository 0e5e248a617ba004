package unnamed;

import com.priravan.market.model.RecommendInstallInfo;

/**
 * A group of the recommend-install screen. Its category id is kept as the list's total (see
 * RecommendInstall.findReplacement); besides, its parent group, its look (background image,
 * color, the two button images), the page its link opens and how many apps it shows.
 */
public class RecommendInstallGroup extends BaseItemList<RecommendInstallInfo> {
    private String parentGroup;
    private String background;
    private int color;
    private String leftButton;
    private String rightButton;
    private String jumpUrl;
    private int displayLimit;

    public String getParentGroup() {
        return parentGroup;
    }

    public void setParentGroup(String parentGroup) {
        this.parentGroup = parentGroup;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getLeftButton() {
        return leftButton;
    }

    public void setLeftButton(String leftButton) {
        this.leftButton = leftButton;
    }

    public String getRightButton() {
        return rightButton;
    }

    public void setRightButton(String rightButton) {
        this.rightButton = rightButton;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public int getDisplayLimit() {
        return displayLimit;
    }

    public void setDisplayLimit(int displayLimit) {
        this.displayLimit = displayLimit;
    }
}
