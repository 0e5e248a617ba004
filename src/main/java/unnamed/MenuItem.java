/*
 * Holds the data for one menu entry: display resources and label, a badge count, a type with a
 * sort order, check and enable flags, and placement in a tree of entries. The constructors differ
 * only in which optional fields they fill. position starts at -1, enabled and visible start true,
 * and the children list starts empty and is handed out as the live list.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** 菜单条目 */
public class MenuItem {

    /** 菜单项位置 */
    private int position = -1;
    /** 菜单标签 */
    private CharSequence label;
    /** 该项目是否可选 */
    private boolean checkable;
    /** 该项目是否选中 */
    private boolean checked;
    /** 当前项目是否启用 */
    private boolean enabled = true;
    /** 菜单项的子菜单项 */
    private List<MenuItem> children = new ArrayList<MenuItem>();
    /** 菜单项图标 */
    private Integer iconRes;
    /** 菜单项颜色索引 */
    private Integer colorRes;
    /** 菜单项的信息数量 */
    private int badgeCount;
    /** 标识项目的类型 */
    private int itemType;
    /** 顺序索引同类型的项目 */
    private int sortOrder;
    /** 锚视图 */
    private View anchorView;
    /** 额外的标识 */
    private Integer extra;
    /** 菜单层级深度 */
    private int depth;
    /** 缩进级别 */
    private int indent;

    private boolean visible = true;

    /**
     * Delegates to the four-argument constructor, then sets extra, which every other constructor
     * leaves null.
     */
    public MenuItem(int itemType, int sortOrder, Integer iconRes, Integer extra, CharSequence label) {
        this(itemType, sortOrder, iconRes, label);
        this.extra = extra;
    }

    public MenuItem(int itemType, int sortOrder, Integer iconRes, CharSequence label) {
        this.sortOrder = sortOrder;
        this.itemType = itemType;
        this.iconRes = iconRes;
        this.label = label;
        badgeCount = 0;
    }

    /**
     * Same as the four-argument form, but it also sets checkable, which otherwise stays false.
     */
    public MenuItem(int itemType, int sortOrder, Integer iconRes, CharSequence label, boolean checkable) {
        this.sortOrder = sortOrder;
        this.itemType = itemType;
        this.iconRes = iconRes;
        this.label = label;
        this.checkable = checkable;
        badgeCount = 0;
    }

    /**
     * The only form that sets badgeCount and colorRes; the others leave colorRes null and
     * badgeCount at 0.
     */
    public MenuItem(int itemType, int sortOrder, Integer iconRes, CharSequence label, int badgeCount, Integer colorRes) {
        this.sortOrder = sortOrder;
        this.itemType = itemType;
        this.iconRes = iconRes;
        this.label = label;
        this.badgeCount = badgeCount;
        this.colorRes = colorRes;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public Integer getColorRes() {
        return colorRes;
    }

    public Integer getIconRes() {
        return iconRes;
    }

    public CharSequence getLabel() {
        return label;
    }

    /**
     * Returns the backing list itself, so sub-items added through it become part of this entry.
     */
    public List<MenuItem> getChildren() {
        return children;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public int getItemType() {
        return itemType;
    }

    /**
     * -1 until setPosition assigns a position.
     */
    public int getPosition() {
        return position;
    }

    public Integer getExtra() {
        return extra;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setIndent(int indent) {
        this.indent = indent;
    }

    public int getIndent() {
        return indent;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public int getDepth() {
        return depth;
    }

    public void setLabel(CharSequence label) {
        this.label = label;
    }

    public boolean isCheckable() {
        return checkable;
    }

}
