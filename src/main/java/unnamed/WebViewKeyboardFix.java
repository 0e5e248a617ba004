/*
 * Resizes the activity's first content child so that it ends above the on-screen keyboard; attach
 * builds an instance only when the status bar is translucent. A global-layout listener schedules
 * adjustLayout through runDelayed with no delay. adjustLayout compares the window's visible height
 * with the root height, works out a new height and writes it to the content view's FrameLayout
 * params, and the activity is then told that height.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.VideoActivity;
import com.azyx.play.R;

public class WebViewKeyboardFix {
    
    /** 仅在状态栏透明时生效 */
    public static void attach(MarketBaseActivity activity) {
        if (activity != null && activity.isStatusBarTranslucent()) {
            new WebViewKeyboardFix(activity);
        }
    }

    private View contentView;
    private int lastVisibleHeight;
    int baseOffset = 0;     //基本偏移量
    int savedOffset = 0;    //导航栏偏移量
    private int lastRequestedHeight = -1;
    private FrameLayout.LayoutParams contentParams;
    int paddingBottom = 0;

    private WebViewKeyboardFix(final MarketBaseActivity activity) {
        // Always the full status bar height here, because attach builds an instance only when the
        // bar is translucent.
        baseOffset = activity.getStatusBarHeight();
        contentView = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(
        new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                activity.runDelayed(new Runnable() {
                    public void run() {
                        if(MarketBaseActivity.getTopActivity() == null
                            || (MarketBaseActivity.getBottomActivity() instanceof VideoActivity)){
                            return;
                        }
                        adjustLayout(activity);
                        activity.setContentHeight(contentParams.height);
                    }
                }, 0);
            }
        });
        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    /**
     * 调整contentView的高度，由于键盘区域被覆盖
     */
    private void adjustLayout(MarketBaseActivity activity) {
        int visibleHeight = getVisibleHeight();
        if (visibleHeight != lastVisibleHeight) {
            //使用rootView高度减去键盘高度
            int rootHeight = contentView.getRootView().getHeight();
            int keyboardHeight = rootHeight - visibleHeight;
            // The same quarter-of-root rule as SearchKeyboardFix, but no action bar or status bar
            // height is subtracted. For example, a root of 1920 with a keyboard of 820 and a saved
            // offset of 72 gives 1172.
            boolean isKeyboard = keyboardHeight > (rootHeight / 4);
            int newHeight = rootHeight;
            if (isKeyboard) {
                //加上保存的导航栏偏移量
                newHeight = rootHeight - keyboardHeight + savedOffset;
            } else if(((!activity.canShowDialogs()
                && AppStateManager.screenHeight == visibleHeight + baseOffset)
                || (activity.canShowDialogs()
                && AppStateManager.screenWidth == visibleHeight + baseOffset))
                || DeviceUtils2.hasNavigationBar()) {
                // 记录导航栏偏移量
                savedOffset = baseOffset;
            }
            // A new height is applied when this activity is the bottom activity or when the height
            // grows. Otherwise a smaller height is skipped and lastVisibleHeight stays, so the
            // next layout tries again.
            if (MarketBaseActivity.getBottomActivity().equals(activity)
                    || newHeight > contentParams.height ) {
                contentParams.height = newHeight;
                contentView.requestLayout();

                View webView = contentView.findViewById(R.id.android_bug_need_reqeust_layout);
                // A view with the android_bug_need_reqeust_layout id that is not a WebView gets
                // its own requestLayout call; a WebView with that id does not.
                if (!(webView instanceof WebView)) {
                    //非WebView时需要再次requestLayout以调整高度
                    if (webView != null) {
                        webView.requestLayout();
                    }
                }
                lastVisibleHeight = visibleHeight;
            }
        }
    }

    private int getVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }

}
