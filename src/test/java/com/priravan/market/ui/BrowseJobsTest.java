package com.priravan.market.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.ScreenProbe.data;
import static unnamed.ScreenProbe.dataNames;
import static unnamed.ScreenProbe.listIn;
import static unnamed.ScreenProbe.showsOneOf;
import static unnamed.ScreenProbe.texts;
import static unnamed.ScreenProbe.viewShowing;
import static unnamed.ScreenProbe.waitUntil;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.azyx.play.R;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.SubjectInfoNew;
import com.priravan.market.ui.widget.TextWithDrawableView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import unnamed.MarketServerRule;

/**
 * Browsing against the market server's stand-in (stubs/marketserver) on 127.0.0.1: the featured
 * list's later pages, the rankings and categories tabs of the home screen, a category opened from its row, and a subject with its
 * apps and comments.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {
    @Rule
    public final MarketServerRule server = new MarketServerRule();

    /** The home screen with its first tab loaded, then a tap on the tab at index. */
    static MainActivity homeWithTab(int index) throws Exception {
        final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        final List<String> apps = dataNames("apps", "name");
        assertTrue(waitUntil(() -> showsOneOf(home.getWindow().getDecorView(), apps)));
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.navi_bar)).getChildAt(0);
        tabs.getChildAt(index).performClick();
        return home;
    }

    @Test
    public void rankingsTabShowsAppsOfTheServer() throws Exception {
        final MainActivity home = homeWithTab(1);
        final List<String> apps = dataNames("apps", "name");
        assertTrue(waitUntil(() -> showsOneOf((View) home.getPages()[1], apps)));
    }

    @Test
    public void featuredListScrolledToItsEndListsItsLaterApps() throws Exception {
        final ListView list = listIn((View) homeWithTab(0).getPages()[0]);
        // the featured list ranks all apps by rating, then downloads: the last is not on its first page
        JSONArray all = data().getJSONArray("apps");
        JSONObject last = all.getJSONObject(0);
        for (int i = 1; i < all.length(); i++) {
            JSONObject app = all.getJSONObject(i);
            int rating = app.getInt("rating") - last.getInt("rating");
            last = rating < 0 || rating == 0 && app.getLong("dl") < last.getLong("dl") ? app : last;
        }
        final String lastName = last.getString("name");
        // each time its end is on screen, the list asks for its next page
        assertTrue(waitUntil(() -> {
            list.setSelection(list.getCount() - 1);
            return texts(list).contains(lastName);
        }));
    }

    @Test
    public void featuredRowsScrolledIntoViewShowTheirAppNamesWhole() throws Exception {
        final ListView list = listIn((View) homeWithTab(0).getPages()[0]);
        // scrolled a screen down at a time, the list binds the rows it took back to other apps
        for (int screen = 0; screen < 3; screen++) {
            final int below = list.getLastVisiblePosition() + 1;
            list.setSelection(below);
            assertTrue(waitUntil(() -> list.getFirstVisiblePosition() == below && !list.isLayoutRequested()));
            List<TextWithDrawableView> titles = new ArrayList<TextWithDrawableView>();
            collectTitles(list, titles);
            for (TextWithDrawableView title : titles) {
                // the width the name needs, as a new title view takes it in the same row
                View row = (View) title.getParent();
                TextWithDrawableView whole = new TextWithDrawableView(list.getContext());
                whole.setText(title.getText());
                whole.measure(View.MeasureSpec.makeMeasureSpec(row.getWidth() - row.getPaddingLeft()
                        - row.getPaddingRight(), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));
                assertTrue(title.getText() + " shown " + title.getWidth() + " wide, needs "
                        + whole.getMeasuredWidth(), title.getWidth() >= whole.getMeasuredWidth());
            }
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLongAppNameIsCutToLeaveRoomForAllItsBadges() {
        TextWithDrawableView title = new TextWithDrawableView(RuntimeEnvironment.getApplication());
        Bitmap badge = BitmapFactory.decodeResource(title.getResources(), R.drawable.ic_offical);
        title.setToDrawBmp(new Bitmap[]{badge, badge});
        title.setText("An app name far too long to be shown whole beside its two badges in this row");
        title.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        title.layout(0, 0, 120, title.getMeasuredHeight());
        // drawn on a canvas twice its width, the cut name and both badges stay within it
        Bitmap drawn = Bitmap.createBitmap(240, title.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        title.draw(new Canvas(drawn));
        for (int x = 120; x < 240; x++) {
            for (int y = 0; y < drawn.getHeight(); y++) {
                assertTrue("drawn at " + x + "," + y + " of 120 wide", drawn.getPixel(x, y) == 0);
            }
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anAppNameWithABadgeIsMeasuredWideEnoughForTheBadge() {
        TextWithDrawableView title = new TextWithDrawableView(RuntimeEnvironment.getApplication());
        title.setToDrawBmp(new Bitmap[]{BitmapFactory.decodeResource(title.getResources(), R.drawable.ic_offical)});
        title.setText("Notes");
        title.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = title.getMeasuredWidth();
        title.layout(0, 0, width, title.getMeasuredHeight());
        // drawn on a wider canvas, the name and its badge stay within the width it took
        Bitmap drawn = Bitmap.createBitmap(width + 100, title.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        title.draw(new Canvas(drawn));
        for (int x = width; x < drawn.getWidth(); x++) {
            for (int y = 0; y < drawn.getHeight(); y++) {
                assertTrue("drawn at " + x + "," + y + " of " + width + " wide", drawn.getPixel(x, y) == 0);
            }
        }
    }

    private static void collectTitles(View view, List<TextWithDrawableView> titles) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextWithDrawableView) {
            titles.add((TextWithDrawableView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTitles(((ViewGroup) view).getChildAt(i), titles);
            }
        }
    }

    @Test
    public void categoriesTabShowsTheCategoriesAndOneOpensWithItsApps() throws Exception {
        final MainActivity home = homeWithTab(2);
        final List<String> categories = dataNames("categories", "name");
        assertTrue(waitUntil(() -> showsOneOf((View) home.getPages()[2], categories)));

        // a tap on the category's row opens it with the intent the row builds
        JSONObject category = data().getJSONArray("categories").getJSONObject(2);
        View row = viewShowing((View) home.getPages()[2], category.getString("name"));
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent intent = Shadows.shadowOf(home).getNextStartedActivity();
        final CategoryDetailActivity detail = Robolectric.buildActivity(CategoryDetailActivity.class, intent)
                .setup().get();
        final List<String> apps = new ArrayList<String>();
        List<String> others = new ArrayList<String>();
        JSONArray all = data().getJSONArray("apps");
        for (int i = 0; i < all.length(); i++) {
            boolean ofCategory = all.getJSONObject(i).getInt("cat") == category.getInt("id");
            (ofCategory ? apps : others).add(all.getJSONObject(i).getString("name"));
        }
        assertTrue(waitUntil(() -> showsOneOf(detail.getWindow().getDecorView(), apps)));
        assertFalse(showsOneOf(detail.getWindow().getDecorView(), others));
    }

    @Test
    public void subjectApprovedInTheSubjectListKeepsItsCommentCountOnReload() throws Exception {
        // a subject with no comments, approved from its row of the subject list
        final JSONObject subject = data().getJSONArray("subjects").getJSONObject(2);
        final String title = subject.getString("title");
        final SubjectCategoryActivity list = Robolectric.buildActivity(SubjectCategoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SubjectCategoryActivity.class)).setup().get();
        View row = rowOf(list, title);
        row.findViewById(102).performClick();

        // the list opened again still shows the comments the server counts, none
        final SubjectCategoryActivity again = Robolectric.buildActivity(SubjectCategoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SubjectCategoryActivity.class)).setup().get();
        View reloaded = rowOf(again, title);
        List<String> rowTexts = texts(reloaded);
        assertTrue("row shows: " + rowTexts, rowTexts.contains(again.getString(R.string.subject_comment, "0")));
    }

    /** The row of the subject list showing title, scrolled down to until it shows. */
    private static View rowOf(final SubjectCategoryActivity list, final String title) throws Exception {
        assertTrue(waitUntil(() -> {
            ListView listView = listIn(list.getWindow().getDecorView());
            if (listView != null) {
                listView.setSelection(listView.getCount() - 1);
            }
            return viewShowing(list.getWindow().getDecorView(), title) != null;
        }));
        View row = viewShowing(list.getWindow().getDecorView(), title);
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    @Test
    public void subjectApprovedOnItsScreenKeepsItsCommentCountWhenOpenedAgain() throws Exception {
        // a subject of apps with no comments, approved on its screen
        JSONObject subject = server.data().getJSONArray("subjects").getJSONObject(1);
        subject.remove("comments");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecialSubDetailNewActivity.class);
        intent.putExtra("SUBJECT_ID", subject.getLong("id"));
        intent.putExtra("title", subject.getString("title"));
        intent.putExtra("EXTRA_SUBJECT_TYPE", subject.getInt("type"));
        final String app = nameOfApp(subject.getJSONArray("apps").getLong(0));
        final SpecialSubDetailNewActivity detail = Robolectric.buildActivity(SpecialSubDetailNewActivity.class,
                intent).setup().get();
        assertTrue(waitUntil(() -> viewShowing(detail.getWindow().getDecorView(), app) != null));
        detail.findViewById(R.id.subjectnew_holder_header_approval).performClick();

        // opened again, it still shows the comments the server counts, none
        final SpecialSubDetailNewActivity again = Robolectric.buildActivity(SpecialSubDetailNewActivity.class,
                intent).setup().get();
        assertTrue(waitUntil(() -> viewShowing(again.getWindow().getDecorView(), app) != null));
        List<String> footer = texts(again.findViewById(R.id.subjectnew_holder_footer_middle));
        assertTrue("footer shows: " + footer, footer.contains(again.getString(R.string.subject_comment, "0")));
    }

    @Test
    public void subjectCommentsPageClosedLeavesNoListenerBehind() throws Exception {
        // the comments page of a subject, as its footer opens it
        JSONObject subject = data().getJSONArray("subjects").getJSONObject(0);
        SubjectInfoNew info = new SubjectInfoNew();
        info.setId(subject.getLong("id"));
        info.setType(subject.getInt("type"));
        info.setTitle(subject.getString("title"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentsListActivity.class);
        intent.putExtra("EXTRA_SUBJECT_INFO", info);
        ActivityController<CommentsListActivity> controller = Robolectric.buildActivity(CommentsListActivity.class,
                intent).setup();
        final CommentsListActivity page = controller.get();
        final String comment = subject.getJSONArray("comments").getJSONObject(0).getString("content");
        assertTrue(waitUntil(() -> viewShowing(page.getWindow().getDecorView(), comment) != null));

        // closed, its list no longer listens to the installed apps
        Field adapter = CommentsListActivity.class.getDeclaredField("adapter");
        adapter.setAccessible(true);
        Object list = adapter.get(page);
        controller.pause().stop().destroy();
        Field listeners = AppManager.class.getDeclaredField("packageListeners");
        listeners.setAccessible(true);
        assertFalse("still listening: " + list, ((List<?>) listeners.get(AppManager.getInstance(page))).contains(list));
    }

    @Test
    public void subjectOpenedFromTheSubjectListShowsItsAppsAndComments() throws Exception {
        // the subject list as the subject screen's banner opens it: a plain intent
        final SubjectCategoryActivity list = Robolectric.buildActivity(SubjectCategoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SubjectCategoryActivity.class)).setup().get();
        final JSONObject subject = data().getJSONArray("subjects").getJSONObject(0);
        assertTrue(waitUntil(() -> viewShowing(list.getWindow().getDecorView(), subject.optString("title")) != null));

        // its row shows the likes the server counts, as its screen does below
        View row = viewShowing(list.getWindow().getDecorView(), subject.getString("title"));
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        List<String> subjectTexts = texts(row);
        assertTrue("row shows: " + subjectTexts,
                subjectTexts.contains(list.getString(R.string.subject_approval, subject.getString("likes"))));

        // a tap on its row opens the subject with the intent the row builds
        ListView listView = (ListView) row.getParent();
        int position = listView.getPositionForView(row);
        listView.performItemClick(row, position, listView.getItemIdAtPosition(position));
        Intent intent = Shadows.shadowOf(list).getNextStartedActivity();
        final SpecialSubDetailNewActivity detail = Robolectric.buildActivity(SpecialSubDetailNewActivity.class,
                intent).setup().get();
        final List<String> apps = new ArrayList<String>();
        JSONArray ids = subject.getJSONArray("apps");
        for (int i = 0; i < ids.length(); i++) {
            apps.add(nameOfApp(ids.getLong(i)));
        }
        final JSONObject first = subject.getJSONArray("comments").getJSONObject(0);
        final String comment = first.getString("content");
        assertTrue(waitUntil(() -> showsOneOf(detail.getWindow().getDecorView(), apps)));
        List<String> approval = texts(detail.findViewById(R.id.subjectnew_holder_header_approval));
        assertTrue("approval shows: " + approval,
                approval.contains(detail.getString(R.string.subject_approval, subject.getString("likes"))));

        // a tap on the comment count scrolls to the subject's comments
        detail.findViewById(R.id.subjectnew_holder_footer_middle).performClick();
        assertTrue(waitUntil(() -> viewShowing(detail.getWindow().getDecorView(), comment) != null));

        // its row shows the likes the server sent
        View commentRow = viewShowing(detail.getWindow().getDecorView(), comment);
        while (!(commentRow.getParent() instanceof ListView)) {
            commentRow = (View) commentRow.getParent();
        }
        List<String> rowTexts = texts(commentRow);
        assertTrue("row shows: " + rowTexts, rowTexts.contains(first.getString("likes")));
    }

    private static String nameOfApp(long id) throws Exception {
        JSONArray all = data().getJSONArray("apps");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getLong("id") == id) {
                return all.getJSONObject(i).getString("name");
            }
        }
        return null;
    }
}
