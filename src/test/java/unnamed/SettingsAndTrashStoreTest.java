package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A value written through the settings file and the cleaning database's trash table reads back. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndTrashStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final MarketServerRule market = new MarketServerRule();

    @Test
    public void settingIsOnByDefaultUntilTurnedOff() {
        SettingsManager settings = SettingsManager.getInstance(context);
        assertTrue(settings.isAutoUpdateEnabled());
        settings.setAutoUpdateEnabled(false);
        assertFalse(settings.isAutoUpdateEnabled());
    }

    @Test
    public void trashFileFromTheServerIsAPlainFileUntilRemoved() {
        TrashDao dao = TrashDao.getInstance(context);
        TrashInfo info = new TrashInfo();
        info.setTrashFilePath("/sdcard/.thumbnails/a.jpg");
        dao.removeItems(Collections.singletonList(info));
        dao.insert(info);

        List<TrashInfo> files = dao.query("path = '/sdcard/.thumbnails/a.jpg' AND category = ''", null, null, null);
        assertEquals(1, files.size());
        dao.removeItems(Collections.singletonList(info));
        assertTrue(dao.query("path = '/sdcard/.thumbnails/a.jpg'", null, null, null).isEmpty());
    }
}
