/*
 * Resizes a root view so its content stays above the on-screen keyboard. attach, or the public
 * constructor with an explicit view, registers a global-layout listener on that view. Each layout
 * event schedules, through runDelayed with no delay, a recompute of the view's height from the
 * window's visible display frame, and the resulting layout height is then passed to the activity.
 * The last visible and last applied heights are kept so that unchanged frames trigger no new
 * layout.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.VideoActivity;
import com.azyx.play.R;

public class SearchKeyboardFix {

    /** 作用于Activity中的search_root视图 */
    public static void attach(MarketBaseActivity activity) {
        if (activity != null) {
            new SearchKeyboardFix(activity);
        }
    }
    
    private int lastVisibleHeight;
    int baseOffset = 0;                 //基本偏移量
    int savedOffset = 0;                //导航栏偏移量
    int lastAppliedHeight = 0;
    private MarketBaseActivity activity;
    private View rootView;
    private ViewGroup.LayoutParams layoutParams;

    private SearchKeyboardFix(final MarketBaseActivity activity) {
        this.activity = activity;
        // baseOffset is the status bar height only when the status bar is translucent, and 0
        // otherwise.
        baseOffset = activity.isStatusBarTranslucent() ? activity.getStatusBarHeight() : 0;
        rootView = activity.findViewById(R.id.search_root);;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
        new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                activity.runDelayed(new Runnable() {
                    public void run() {
                        // Skips the update when there is no top activity or the bottom activity is
                        // a VideoActivity. The public constructor checks only for the top
                        // activity.
                        if(MarketBaseActivity.getTopActivity() == null
                            || (MarketBaseActivity.getBottomActivity() instanceof VideoActivity)){
                            return;
                        }
                        updateLayout();
                        activity.setContentHeight(layoutParams.height);
                    }
                }, 0);
            }
        });
        // Read after the listener is added; the listener's delayed work runs later and uses these
        // params.
        layoutParams = rootView.getLayoutParams();
    }

    public SearchKeyboardFix(final MarketBaseActivity activity, View rootView) {
        this.activity = activity;
        baseOffset = activity.isStatusBarTranslucent() ? activity.getStatusBarHeight() : 0;
        this.rootView = rootView;
        this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(
        new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                activity.runDelayed(new Runnable() {
                    public void run() {
                        if(MarketBaseActivity.getTopActivity() == null ){
                            return;
                        }
                        updateLayout();
                        activity.setContentHeight(layoutParams.height);
                    }
                }, 0);
            }
        });
        layoutParams = this.rootView.getLayoutParams();
    }

    /**
     * 调整contentView的高度，由于键盘区域被覆盖
     */
    private void updateLayout() {
        int visibleHeight = getVisibleHeight();
        if (visibleHeight != lastVisibleHeight) {
            //使用rootView高度减去键盘高度
            int rootHeight = rootView.getRootView().getHeight();
            int keyboardHeight = rootHeight - visibleHeight;
            // The keyboard counts as open when more than a quarter of the root height is hidden.
            // For example, a root of 1920 with 1100 visible hides 820, which is more than 480.
            boolean isKeyboard = keyboardHeight > (rootHeight / 4);
            int statusBarh = baseOffset;
            int newHeight = rootHeight;
            if (isKeyboard) {
                // 减去actionbar高度，键盘高度，状态栏高度，加上保存的导航栏高度
                int actionBarHeight = activity.getDimensionSize(R.dimen.action_bar_height);
                // Example: root 1920, action bar 112, keyboard 820, offset 72 and saved offset 72
                // give 1920 - 112 - 820 - 72 + 72 = 988.
                newHeight = rootHeight - actionBarHeight - keyboardHeight
                    - statusBarh + savedOffset;
            } else if(AppStateManager.screenHeight == visibleHeight + baseOffset
                || DeviceUtils2.hasNavigationBar()) {
                // 记录导航栏偏移量
                savedOffset = baseOffset;
            }
            // A height equal to the screen width is never applied. lastVisibleHeight changes only
            // when a height is applied, so the same visible height is looked at again on the next
            // layout.
            if (lastAppliedHeight != newHeight && newHeight != AppStateManager.screenWidth) {
                layoutParams.height = newHeight;
                lastAppliedHeight = newHeight;
                rootView.requestLayout();
                lastVisibleHeight = visibleHeight;
            }
        }
    }

    private int getVisibleHeight() {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        // Height of the window area not covered by system decorations or the keyboard.
        return r.bottom - r.top;
    }

}
