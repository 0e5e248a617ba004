package unnamed;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.ScreenProbe.waitUntil;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.priravan.market.model.AppUpdateInfo;
import com.priravan.market.model.CategoryInfo;
import com.priravan.market.model.CategoryTag;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Image loading (ImageLoader3) from the market server's stand-in (stubs/marketserver) on
 * 127.0.0.1 into the views that show the images.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    @Rule
    public final MarketServerRule server = new MarketServerRule();

    /** The image view beside the text view showing text, under view; null if none. */
    private static ImageView iconBeside(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            ViewGroup cell = (ViewGroup) view.getParent();
            for (int i = 0; i < cell.getChildCount(); i++) {
                if (cell.getChildAt(i) instanceof ImageView) {
                    return (ImageView) cell.getChildAt(i);
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageView found = iconBeside(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void categoryTagShowsItsIconLoadedFromAUrl() throws Exception {
        MarketBaseActivity page = Robolectric.buildActivity(MarketBaseActivity.class).create().get();
        CategoryTag tag = new CategoryTag();
        tag.setName("Puzzle");
        tag.setIconUrl(server.getBaseUrl() + "/img/tag/3.png");
        List<CategoryTag> tags = new ArrayList<CategoryTag>();
        tags.add(tag);
        CategoryInfo info = new CategoryInfo();
        info.setName("Games");
        info.setTags(tags);
        // as CategoryAdapter builds its rows
        CategoryItemView item = new CategoryItemView(page, info, null, false);
        item.setInfo(info);
        final ImageView icon = iconBeside(item.getRootView(), "Puzzle");
        assertTrue(waitUntil(() -> icon.getDrawable() instanceof BitmapDrawable));
    }

    /**
     * An update row unbound while its icon's load (with its placeholder key) waits behind busy
     * loads drops that load.
     */
    @Test
    public void updateRowUnboundWhileItsIconWaitsDropsTheLoad() throws Exception {
        MarketBaseActivity page = Robolectric.buildActivity(MarketBaseActivity.class).create().get();
        ImageLoader3 loader = ImageLoader3.getInstance(page);
        final CountDownLatch busy = new CountDownLatch(loader.getThreadCount());
        final CountDownLatch release = new CountDownLatch(1);
        ImageLoader3.ImageTarget slow = new ImageLoader3.ImageTarget() {
            public void setDrawable(Object key, Drawable d) {
            }

            public Drawable getErrorDrawable(Object key) {
                return null;
            }

            public Drawable getDefaultDrawable(Object key) {
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    busy.countDown();
                    try {
                        release.await();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                return null;
            }

            public boolean needsLoad(Object key) {
                return true;
            }
        };
        try {
            for (int i = 0; i < loader.getThreadCount(); i++) {
                loader.displayImage("busy " + i, slow);
            }
            assertTrue(busy.await(10, TimeUnit.SECONDS));
            AppUpdateInfo notes = new AppUpdateInfo();
            notes.setIcon(server.getBaseUrl() + "/img/icon/1.png");
            notes.setDescription("Faster sync");
            UpdateItemView row = new UpdateItemView(page, null, notes, false);
            row.bindView();
            row.unbindView();
            assertNull(loader.dequeue());
        } finally {
            release.countDown();
        }
    }
}
