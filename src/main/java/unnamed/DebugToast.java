/*
 * Shows a single short toast when the debug-log flag is set, or otherwise when the test-server
 * flag is set. Posting to a Handler on the main looper lets it be called from any thread, since
 * toasts need the UI thread.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class DebugToast {
    public static void showDebugToast(final Context context) {
        if (AppConfig.debugEnabled) {
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "Acme SDK debug log enabled", Toast.LENGTH_SHORT).show();
                }
            });
        } else if (AppConfig.testServer) {
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "Acme SDK test server used", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
