package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.FavoritesInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** A value written through each kind of store reads back: preferences, cache, tables of "market.db". */
@RunWith(RobolectricTestRunner.class)
public class StoreReadBackTest {

    // drops the stores an earlier test made, so each test reads its own preferences
    @Rule
    public final MarketServerRule market = new MarketServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void preferenceStoreGivesTheDefaultThenTheValueSet() {
        AppPreferenceStore store = AppPreferenceStore.getInstance(context);
        assertEquals(0L, store.getClearDbLastUpdateTime());
        store.setClearDbLastUpdateTime(1401095385L);
        assertEquals(1401095385L, store.getClearDbLastUpdateTime());
    }

    @Test
    public void prefsCacheKeepsTheCount() {
        PrefsCache cache = PrefsCache.getInstance(context);
        assertEquals(0, cache.getDelPkgCount());
        cache.setDelPkgCount(3);
        assertEquals(3, cache.getDelPkgCount());
    }

    @Test
    public void downloadRowReadsBackByAidWithItsState() {
        DownloadInfo info = new DownloadInfo();
        info.setAid(424242L);
        info.setPackageName("com.example.app");
        info.setState(5);
        DownloadDatabase db = DownloadDatabase.getInstance(context);
        db.deleteBy("aid", 424242L);
        assertTrue(db.insert(info) != -1);
        db.updateInfoState(info, 6, false);

        DownloadInfo read = (DownloadInfo) db.queryFirst("aid=424242");
        assertEquals("com.example.app", read.getPackageName());
        assertEquals(6, read.getState());
        assertEquals(1, db.countById(424242L));
    }

    @Test
    public void contentTypeRowReadsBackItsUrl() {
        ContentTypeDao dao = ContentTypeDao.getInstance(context);
        dao.deleteAll();
        TypeRecord record = new TypeRecord(3);
        record.setUrl("http://example.com/page?id=7");
        assertTrue(dao.insert(record) != -1);

        TypeRecord read = (TypeRecord) dao.queryFirst(null);
        assertEquals(3, read.getType());
        assertEquals("http://example.com/page?id=7", read.getUrl());
    }

    @Test
    public void favouriteOfAPackageIsKeptOnceAndRemoved() {
        FavoriteStore store = FavoriteStore.getInstance(context);
        store.clear();
        FavoritesInfo info = new FavoritesInfo();
        info.setPackageName("com.example.fav");
        info.setAppName("Old name");
        store.add(info);
        info.setAppName("New name");
        store.add(info);

        List<FavoritesInfo> all = store.getAll();
        assertEquals(1, all.size());
        assertEquals("New name", all.get(0).getAppName());
        store.remove("com.example.fav");
        assertTrue(store.getAll().isEmpty());
    }

    @Test
    public void packageListOfTheOldMarketFolderIsKeptByTheMoveToTheNewOne() throws Exception {
        // the start's init found the folders with no storage mounted, so it queued no move yet
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File old = new File(AzplayStorage.getExternalStoragePath(), "gomarket/package_list.project");
        old.getParentFile().mkdirs();
        Files.write(old.toPath(), "org.sample.app.notes".getBytes());
        AzplayStorage.init(context);
        assertTrue(ScreenProbe.waitUntil(() -> AppPreferenceStore.getInstance(context).isSyncLocalFiles()));
        File moved = new File(AzplayStorage.getAzplayRootDirectory(), "package_list.project");
        assertEquals("org.sample.app.notes", new String(Files.readAllBytes(moved.toPath())));
    }
}
