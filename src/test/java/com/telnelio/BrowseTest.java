/*
 * Robolectric tests that log in against the test server and then walk from the course grid through
 * curricula, chapters and modules, use the drawer and pull-to-refresh, and download and delete
 * modules. Each move taps a row or presses back and then follows the activity the app started,
 * through tap, drawerRow, drawerMenu and back, which all end in AppDriver.follow. Some tests
 * restart the server with edited seed data before logging in.
 */
package com.telnelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.telnelio.activity.ChaptersActivity;
import com.telnelio.activity.CoursesActivity;
import com.telnelio.activity.CurriculaActivity;
import com.telnelio.activity.ModulesActivity;
import com.telnelio.activity.SettingsActivity;
import com.telnelio.activity.StorageActivity;
import com.telnelio.data.manager.CourseManager;
import com.telnelio.data.manager.DisplayCurriculumManager;
import com.telnelio.fragment.CoursesListFragment;
import com.telnelio.service.ImageLoaderService;
import com.telnelio.utils.FileUtils;
import com.telnelio.utils.Preferences;

import net.hockeyapp.android.FeedbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import server.StubServer;

/** Browsing courses, curricula, chapters and modules, and the sidebar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowseTest extends AppTest {


    /** Logs alice in and waits until the Courses screen shows her two courses. */
    static Activity courses() {
        // The next activity the app starts is the Courses screen. Its grid fills only once the
        // course request answers, so waiting for two child views, one for each seeded course,
        // leaves a screen that is ready to be tapped.
        LoginTest.logIn("alice", "alice-pass");
        Activity courses = AppDriver.follow();
        AbsListView grid = (AbsListView) courses.findViewById(R.id.grid_courses);
        AppDriver.waitFor("the courses", () -> grid.getChildCount() == 2);
        return courses;
    }

    /** Taps the row at the position of the screen's list or grid, then starts the screen it opens. */
    static Activity tap(Activity screen, int listId, int position) {
        AbsListView list = (AbsListView) screen.findViewById(listId);
        // A row exists as a view only after the adapter has laid it out, so this wait keeps
        // getChildAt from returning null while the list is still loading.
        AppDriver.waitFor("row " + position, () -> list.getChildCount() > position);
        // performItemClick calls the list's item click listener with the row's view, position and
        // id, as a real tap would; the activity start this causes is then picked up by follow.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        return AppDriver.follow();
    }

    private static Activity drawerRow(Activity screen, int position) {
        ((DrawerLayout) screen.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START);
        // The drawer is opened first, as a user would do, before its list row is tapped.
        return tap(screen, R.id.left_drawer, position);
    }

    private static Activity drawerMenu(Activity screen, int rowId) {
        ((DrawerLayout) screen.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START);
        // Menu rows are plain clickable views rather than list items, so they are clicked by id
        // instead of through tap.
        screen.findViewById(rowId).performClick();
        return AppDriver.follow();
    }

    private static Activity back(Activity screen) {
        // Back has to start another activity, not just finish this one, because follow waits for a
        // started intent and fails after its timeout otherwise.
        screen.onBackPressed();
        return AppDriver.follow();
    }

    private static boolean shows(Activity screen, String text) {
        return AppDriver.visibleTexts(screen).contains(text);
    }

    private static void waitToShow(Activity screen, String text) {
        AppDriver.waitFor(text, () -> shows(screen, text));
    }

    /**
     * ResultReceiver as Android has it: a result goes to the receiver's handler. Robolectric's own
     * shadow calls the receiver on the sender's thread, here the image loader's pool.
     */
    @Implements(ResultReceiver.class)
    public static class AndroidResultReceiver {
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY) // the image is decoded on the loader's own threads
    @Config(shadows = AndroidResultReceiver.class)
    public void coursesShowWithTheServerImage() {
        Activity courses = courses();
        assertTrue(shows(courses, "Cell Biology"));
        assertTrue(shows(courses, "Earth Science"));
        CourseManager manager = new CourseManager(courses);
        // Robolectric only records that ImageLoaderService was started, so each poll runs the
        // started instances until the course record has its server image.
        AppDriver.waitFor("the course image", () -> {
            AppDriver.runServices(ImageLoaderService.class);
            return manager.read("c-cells").getServerImage() != null;
        });
    }

    @Test
    public void menuSwitchesTheCoursesToAList() {
        FragmentActivity courses = (FragmentActivity) courses();
        // Choosing the menu item swaps the fragment in the container and stores the choice; idle
        // lets the fragment transaction run before the checks.
        shadowOf(courses).clickMenuItem(R.id.switchViewButton);
        AppDriver.idle();
        assertTrue(courses.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof CoursesListFragment);
        assertEquals("CoursesListFragment", Preferences.getCoursesViewMode(courses));
        waitToShow(courses, "Earth Science");
    }

    @Test
    public void pullToRefreshFetchesTheCoursesAgain() {
        Activity courses = courses();
        CourseManager manager = new CourseManager(courses);
        // Once the course is deleted locally, only a new fetch from the server can bring it back,
        // so its return shows that the refresh ran.
        manager.delete(manager.read("c-earth").id);
        pull(courses, () -> manager.read("c-earth") != null);
        waitToShow(courses, "Earth Science");
    }

    @Test
    public void pullAfterOpeningACourseShowsTheCoursesAndStops() {
        Activity courses = courses();
        // Opening a course first leaves this screen behind another activity. The pull still has to
        // refresh the courses, and the spinner still has to stop.
        tap(courses, R.id.grid_courses, 0);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) courses.findViewById(R.id.swipe_courses);
        assertFalse(swipe.isRefreshing());
        CourseManager manager = new CourseManager(courses);
        manager.delete(manager.read("c-earth").id);
        pull(courses, () -> manager.read("c-earth") != null);
        AppDriver.waitFor("the refresh to end", () -> !swipe.isRefreshing());
    }

    @Test
    public void recreatedCoursesKeepOneCoursesFragment() {
        // Recreation saves and restores the activity's state; afterwards the container must hold
        // exactly one child, so the restored fragment is not joined by a second one.
        Activity courses = AppDriver.recreate(courses());
        AbsListView grid = (AbsListView) courses.findViewById(R.id.grid_courses);
        AppDriver.waitFor("the courses", () -> grid.getChildCount() == 2);
        assertEquals(1, ((ViewGroup) courses.findViewById(R.id.fragment_container)).getChildCount());
    }

    /** Pulls the courses down as a finger does, drawing frames until the refresh has done its work. */
    private static void pull(Activity courses, BooleanSupplier done) {
        View swipe = courses.findViewById(R.id.swipe_courses);
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y 5, moves through 20 events from y 5 to 385 in steps of 20, and
        // lifts at y 400: a drag of 395 pixels down the middle of the view.
        float x = swipe.getWidth() / 2f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        for (int y = 5; y < 400; y += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 400, 0));
        // A 1 by 1 bitmap is enough, because the drawing only moves the animations on and is never
        // looked at.
        Canvas frame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        AppDriver.waitFor("the pull's work", () -> {
            // a frame, as Android draws them: its animations run, and the pull's end starts the refresh
            ReflectionHelpers.setField(ReflectionHelpers.getField(swipe, "mAttachInfo"), "mDrawingTime",
                    SystemClock.uptimeMillis());
            swipe.draw(frame);
            return done.getAsBoolean();
        });
    }

    @Test
    public void userWithoutCoursesSeesTheNoCoursesText() throws Exception {
        // The seed has one account and one user whose only context has no courses key, so the
        // login succeeds but there are no courses to show.
        restartServerWithSeed("{\"sharedSecret\": \"local-stub-secret-5Hq2\", \"roundSize\": 1,"
                + " \"accounts\": [{\"key\": \"acct-maple\", \"name\": \"Maple\"}], \"users\": [{\"username\":"
                + " \"carol\", \"password\": \"carol-pass\", \"contexts\": [{\"accountKey\": \"acct-maple\","
                + " \"userKey\": \"u-carol\"}]}]}");
        LoginTest.logIn("carol", "carol-pass");
        Activity courses = AppDriver.follow();
        View text = courses.findViewById(R.id.noCoursesTV);
        // Once the course request has answered, the no-courses button is shown as well and the
        // grid is gone.
        AppDriver.waitFor("the no-courses text", () -> text.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, courses.findViewById(R.id.noCoursesBtn).getVisibility());
        assertEquals(View.GONE, courses.findViewById(R.id.grid_courses).getVisibility());
    }

    @Test
    public void userWithTwoContextsInOneSubaccountSeesTheirCoursesAndTheRefreshEnds() throws Exception {
        // The seed's context for this user in one account is duplicated under a second user key,
        // so the same user has two contexts in one account that both list the same course.
        String harbor = "{\"accountKey\": \"acct-harbor\", \"userKey\": \"u-bob-harbor\", \"courses\": [\"c-earth\"]}";
        // String.replace changes nothing unless the seed file holds this exact text, and in that
        // case the user keeps a single context.
        restartServerWithSeed(new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()), "UTF-8")
                .replace(harbor, harbor + ", " + harbor.replace("u-bob-harbor", "u-bob-harbor-2")));
        LoginTest.logIn("bob", "bob-pass");
        Activity courses = AppDriver.follow();
        waitToShow(courses, "Earth Science");
        // The spinner has to be off already when the course first shows.
        assertFalse(((SwipeRefreshLayout) courses.findViewById(R.id.swipe_courses)).isRefreshing());
    }

    /** Restarts the replacement server on the app's port with the given seed data. */
    private void restartServerWithSeed(String json) throws Exception {
        // The old server is stopped first because the new one binds the same port.
        server.stop();
        File seed = File.createTempFile("seed", ".json");
        Files.write(seed.toPath(), json.getBytes("UTF-8"));
        // The seed path goes through the stub.seed system property. It is cleared in finally, even
        // when start fails, so later servers in the same JVM do not pick it up.
        System.setProperty("stub.seed", seed.getPath());
        try {
            server = StubServer.start(Integer.getInteger("stub.port", 8089));
        } finally {
            System.clearProperty("stub.seed");
        }
    }

    @Test
    public void twoCurriculaWalkToModulesAndBackThroughTheDrawer() throws Exception {
        // The second course has two curricula, so tapping it opens the Curricula list; the first
        // course has one curriculum and opens chapters directly, as the next test shows.
        Activity curricula = tap(courses(), R.id.grid_courses, 1);
        assertEquals(CurriculaActivity.class, curricula.getClass());
        assertEquals("Curricula", curricula.getActionBar().getTitle());
        waitToShow(curricula, "Rocks and Minerals");
        waitToShow(curricula, "Weather and Climate");
        Activity chapters = tap(curricula, R.id.pull_refresh_list, 1);
        assertEquals(ChaptersActivity.class, chapters.getClass());
        waitToShow(chapters, "The Atmosphere");
        // back returns a new Curricula activity that is not kept; the walk goes on from the
        // earlier curricula screen.
        assertEquals(CurriculaActivity.class, back(chapters).getClass());

        chapters = tap(curricula, R.id.pull_refresh_list, 1);
        Activity modules = tap(chapters, R.id.pull_refresh_list, 0);
        assertEquals(ModulesActivity.class, modules.getClass());
        assertTrue(shows(modules, "Layers of the Air"));
        assertTrue(shows(modules, "Climate Check"));
        AppDriver.screenshot(modules, "modules");

        // Drawer row 1 on the modules screen leads back to chapters and finishes the modules
        // screen.
        chapters = drawerRow(modules, 1);
        assertEquals(ChaptersActivity.class, chapters.getClass());
        assertTrue(modules.isFinishing());
        curricula = drawerRow(chapters, 0);
        assertEquals(CurriculaActivity.class, curricula.getClass());
        // From curricula, both the drawer's home row and back open Courses.
        assertEquals(CoursesActivity.class, drawerMenu(curricula, R.id.sidebar_home).getClass());
        assertEquals(CoursesActivity.class, back(curricula).getClass());
    }

    @Test
    public void oneCurriculumGoesStraightToChaptersAndBackToCourses() {
        Activity chapters = tap(courses(), R.id.grid_courses, 0);
        assertEquals(ChaptersActivity.class, chapters.getClass());
        waitToShow(chapters, "Cell Energy");
        Activity modules = tap(chapters, R.id.pull_refresh_list, 1);
        waitToShow(modules, "Cellular Respiration");
        // Row 0 of the module list opens that module's screen, and drawer row 2 on that screen
        // leads back to a Modules screen.
        modules = drawerRow(tap(modules, R.id.pull_refresh_list, 0), 2);
        assertEquals(ModulesActivity.class, modules.getClass());
        // With a single curriculum, back from modules leads to chapters and back from chapters
        // leads straight to courses.
        chapters = back(modules);
        assertEquals(ChaptersActivity.class, chapters.getClass());
        assertEquals(CoursesActivity.class, back(chapters).getClass());
    }

    @Test
    public void backFromModulesClearsTheScreensAboveChapters() {
        Activity chapters = tap(courses(), R.id.grid_courses, 0);
        // Back is pressed on the modules screen, and the intent it starts is examined here instead
        // of being started.
        tap(chapters, R.id.pull_refresh_list, 1).onBackPressed();
        Intent up = shadowOf(AppDriver.app()).getNextStartedActivity();
        // With CLEAR_TOP, Android finishes the activities above an existing instance of the target
        // instead of stacking a new copy on top.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /** Taps a row of the drawer's menu and returns the activity the app asks for (not started here). */
    private static String drawerMenuOpens(Activity screen, int rowId) {
        ((DrawerLayout) screen.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START);
        // The row must be visible, so a hidden menu row fails here instead of being clicked
        // without effect.
        assertEquals(View.VISIBLE, screen.findViewById(rowId).getVisibility());
        screen.findViewById(rowId).performClick();
        Intent intent = shadowOf(AppDriver.app()).getNextStartedActivity();
        // An explicit intent names its class; an implicit one is resolved through the package
        // manager, the way Android picks the activity.
        return intent.getComponent() != null ? intent.getComponent().getClassName()
                : AppDriver.app().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
    }

    @Test
    public void drawerOpensSettingsStorageAndFeedback() {
        Activity courses = courses();
        assertEquals(SettingsActivity.class.getName(), drawerMenuOpens(courses, R.id.sidebar_settings));
        assertEquals(StorageActivity.class.getName(), drawerMenuOpens(courses, R.id.sidebar_storage));
        assertEquals(FeedbackActivity.class.getName(), drawerMenuOpens(courses, R.id.sidebar_feedback));
        // None of the three menu rows finishes the Courses screen.
        assertFalse(courses.isFinishing());
    }

    @Test
    public void downloadedModulesAreDeletedByMultiSelect() throws Exception {
        Activity chapters = tap(courses(), R.id.grid_courses, 0);
        waitToShow(chapters, "Cell Structure");
        // AppDriver.download queues the module, fetches it from the server and broadcasts
        // completion; after that the module is marked downloaded and unzipped into its resource
        // directory.
        AppDriver.download(chapters, "c-cells", "cur-cells", "ch-structure", "m-membranes", "a-alice-membranes");
        DisplayCurriculumManager modules = new DisplayCurriculumManager(chapters);
        assertTrue(modules.read("c-cells", "m-membranes").isDownloaded());
        File content = new File(FileUtils.getResourceDirectory(chapters, "m-membranes"), "index.html");
        assertTrue(content.exists());

        Activity screen = tap(chapters, R.id.pull_refresh_list, 0);
        // The help overlay dialog shown on the modules screen is dismissed through its got-it
        // button before the list is used.
        ShadowDialog.getLatestDialog().findViewById(R.id.overlay_delete_module_got_it).performClick();
        ListView list = (ListView) screen.findViewById(R.id.pull_refresh_list);
        // Row 1 is checked directly; with the seeded list it is the downloaded module, as the
        // checks below require.
        list.setItemChecked(1, true);
        screen.getWindow().getDecorView().findViewById(R.id.menu_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        // The record is already updated when the main looper is idle, but removing the files
        // finishes later, so that part is polled.
        assertFalse(modules.read("c-cells", "m-membranes").isDownloaded());
        AppDriver.waitFor("the content removed", () -> !content.exists());
        assertEquals(ListView.CHOICE_MODE_NONE, list.getChoiceMode());
    }

    @Test
    public void downloadPastTheStorageLimitDeletesTheLeastRecentlyUsedModule() throws Exception {
        Activity chapters = tap(courses(), R.id.grid_courses, 0);
        waitToShow(chapters, "Cell Structure");
        DisplayCurriculumManager modules = new DisplayCurriculumManager(chapters);
        AppDriver.download(chapters, "c-cells", "cur-cells", "ch-structure", "m-cell-parts", "a-alice-parts");
        // Recording each module's last access in download order makes the first module the least
        // recently used.
        modules.updateLastAccess("c-cells", "m-cell-parts");
        AppDriver.download(chapters, "c-cells", "cur-cells", "ch-structure", "m-membranes", "a-alice-membranes");
        // The short sleep makes the second timestamp later than the first even with a coarse
        // clock.
        Thread.sleep(5);
        modules.updateLastAccess("c-cells", "m-membranes");
        Preferences.setUseStorageMax(chapters, true);
        // With the limit set to the current total of the two modules, a third download of nonzero
        // size goes over it.
        Preferences.setStorageMax(chapters, modules.getTotalSize());

        // To make room, the third download has to delete the module with the oldest access and
        // keep the other two.
        AppDriver.download(chapters, "c-cells", "cur-cells", "ch-energy", "m-respiration", "a-alice-resp");
        assertFalse(modules.read("c-cells", "m-cell-parts").isDownloaded());
        assertTrue(modules.read("c-cells", "m-membranes").isDownloaded());
        assertTrue(modules.read("c-cells", "m-respiration").isDownloaded());
    }
}
