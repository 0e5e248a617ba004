/*
 * Declares the callbacks and queries a tabbed page host uses: notices for page selection,
 * reselection, scrolling, hiding, stopping and host destruction, plus tab selection, the tab bar
 * view, long identifiers per position and for the root, key-up handling and page refresh.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

/**
 * 操作tab的监听界面
 */
public interface TabPageListener {

    public abstract void onPageSelected();

    public abstract void onPageReselected();

    public abstract void onPageScrolled();

    public abstract void onPageHidden();

    public abstract void onStop();

    public abstract void onHostDestroy();

    public abstract void selectTab(int position, boolean animate);

    public long getPageUiNode(int position);

    public long getRootUiNode();

    public int getSelection();

    public View getTabBar();

    public long getPageItemId(int position);

    public void onTabChanged(int position);

    public boolean onKeyUp(int keyCode, KeyEvent event);

    /** The current tab was tapped again: the page at position loads anew. */
    public void refreshPage(int position);

}
