/*
 * Drives the app under Robolectric through the screens opened from the Courses drawer (Settings,
 * Storage and Feedback) and through the dialogs they raise, then checks the screen each action
 * opens, the stored preferences and the files on disk. Most tests begin by logging alice in.
 * AppDriver.follow() then returns the activity that the last action started. The session-expiry
 * and storage tests also store course c-cells' curricula through the app's own request and
 * listener. Only then do they open its Chapters screen, whose request writes the module rows they
 * depend on.
 */
package com.telnelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.telnelio.activity.CreditsActivity;
import com.telnelio.activity.FullscreenWebviewActivity;
import com.telnelio.activity.SettingsActivity;
import com.telnelio.data.manager.DisplayCurriculumManager;
import com.telnelio.data.rest.CourseCurriculumResourceList;
import com.telnelio.data.rest.DisplayCurriculumResource;
import com.telnelio.logic.IntentFactory;
import com.telnelio.pearson.activity.PearsonLoginActivity;
import com.telnelio.robospice.listeners.CourseCurriculaListener;
import com.telnelio.robospice.manager.KFSpiceManager;
import com.telnelio.robospice.requests.CourseCurriculaRequest;
import com.telnelio.robospice.service.KFSpiceService;
import com.telnelio.utils.FileUtils;
import com.telnelio.utils.Preferences;

import net.hockeyapp.android.FeedbackActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


/** Settings, storage, credits, feedback, logout and session expiry, opened from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {

    @Before
    public void registerStorage() {
        // Gives every StatFs query on the internal and external files directories fixed figures: 1
        // << 20 = 1,048,576 blocks in all, and 1 << 19 = 524,288 of them free and available, so
        // half the space is free.
        ShadowStatFs.registerStats(AppDriver.app().getFilesDir(), 1 << 20, 1 << 19, 1 << 19);
        ShadowStatFs.registerStats(AppDriver.app().getExternalFilesDir(null), 1 << 20, 1 << 19, 1 << 19);
    }

    /** Logs alice in and opens a drawer row of the Courses screen. */
    private static Activity fromDrawer(int row) {
        // Each call starts from a fresh login, so tests do not share screens.
        LoginTest.logIn("alice", "alice-pass");
        Activity courses = AppDriver.follow();
        courses.findViewById(row).performClick();
        // Returns the screen that the drawer row's click started.
        return AppDriver.follow();
    }

    /**
     * Clicks a button, given as a DialogInterface.BUTTON_* constant, on the newest AlertDialog,
     * then idles so that work the click posted has run before the caller asserts.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        AppDriver.idle();
    }

    @Test
    public void logoutReturnsToLoginAndClearsTheSession() {
        Activity settings = fromDrawer(R.id.sidebar_settings);
        assertEquals(SettingsActivity.class, settings.getClass());
        settings.findViewById(R.id.settings_logout_item).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        Activity login = AppDriver.follow();
        assertEquals(PearsonLoginActivity.class, login.getClass());
        assertTrue(settings.isFinishing());
        // Logging out must clear both the session key and the username, not just change the
        // screen.
        assertNull(Preferences.getSessionKey(login));
        assertNull(Preferences.getUsername(login));
    }

    @Test
    public void languageSwitchChangesTheShownStrings() {
        Activity settings = fromDrawer(R.id.sidebar_settings);
        assertTrue(AppDriver.visibleTexts(settings).contains("Language"));
        // Position 1 is the dialog's second entry, which the texts asserted below show to be
        // Spanish.
        Activity again = chooseLanguage(settings, 1);
        assertEquals(SettingsActivity.class, again.getClass());
        List<String> texts = AppDriver.visibleTexts(again);
        assertTrue(texts.toString(), texts.contains("Idioma") && texts.contains("Español"));
        assertEquals("Ajustes", again.getActionBar().getTitle());
        // The other screens follow, and English comes back.
        Activity courses = coursesFromDrawer(again);
        assertEquals("Cursos", courses.getActionBar().getTitle());
        // The four drawer labels follow the language as well, in the fixed order read by
        // drawerRows.
        assertEquals(Arrays.asList("Inicio", "Ajustes", "Almacenamiento", "Comentarios"), drawerRows(courses));
        courses.findViewById(R.id.sidebar_settings).performClick();
        // Goes back to Settings through the drawer and picks position 0, English, so the app ends
        // in its default language.
        courses = coursesFromDrawer(chooseLanguage(AppDriver.follow(), 0));
        assertEquals("Courses", courses.getActionBar().getTitle());
        assertEquals(Arrays.asList("Home", "Settings", "Storage", "Feedback"), drawerRows(courses));
    }

    /** Picks a language in the Settings dialog and returns the Settings screen the app starts again. */
    private static Activity chooseLanguage(Activity settings, int position) {
        settings.findViewById(R.id.settings_language_item).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView().performItemClick(null, position, position);
        return AppDriver.follow();
    }

    /** Opens Courses from the drawer's Home row and waits until it shows alice's two courses. */
    private static Activity coursesFromDrawer(Activity screen) {
        screen.findViewById(R.id.sidebar_home).performClick();
        Activity courses = AppDriver.follow();
        AbsListView grid = (AbsListView) courses.findViewById(R.id.grid_courses);
        // The grid gains its children only after the courses load, so waiting for alice's two
        // courses means titles are read from a loaded screen.
        AppDriver.waitFor("the courses", () -> grid.getChildCount() == 2);
        return courses;
    }

    private static List<String> drawerRows(Activity screen) {
        ((DrawerLayout) screen.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START);
        List<String> rows = new ArrayList<>();
        for (int id : new int[]{R.id.text_home, R.id.text_settings, R.id.text_storage, R.id.text_feedback}) {
            rows.add(((TextView) screen.findViewById(id)).getText().toString());
        }
        return rows;
    }

    @Test
    public void feedbackRowOpensTheFeedbackScreen() {
        Activity feedback = fromDrawer(R.id.sidebar_feedback);
        assertEquals(FeedbackActivity.class, feedback.getClass());
    }

    @Test
    public void privacyPolicyOpensInTheWebView() {
        Activity settings = fromDrawer(R.id.sidebar_settings);
        settings.findViewById(R.id.settings_privacy_policy).performClick();
        Activity web = AppDriver.follow();
        assertEquals(FullscreenWebviewActivity.class, web.getClass());
        assertEquals("Privacy policy", web.getActionBar().getTitle());
    }

    @Test
    public void creditsOpenOnTheSeventhTapOnCopyrights() {
        Activity settings = fromDrawer(R.id.sidebar_settings);
        for (int i = 0; i < 6; i++) {
            settings.findViewById(R.id.settings_copyrights_item).performClick();
        }
        // peekNextStartedActivity looks without consuming, so six taps must start nothing and the
        // next follow still sees what the seventh tap starts.
        assertNull(shadowOf(AppDriver.app()).peekNextStartedActivity());
        settings.findViewById(R.id.settings_copyrights_item).performClick();
        assertEquals(CreditsActivity.class, AppDriver.follow().getClass());
    }

    @Test
    public void clientSwitchInDeveloperModeLogsOut() {
        Activity settings = fromDrawer(R.id.sidebar_settings);
        devMode(settings);
        settings.findViewById(R.id.settings_client).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Developer mode offers exactly one client. Picking it stores client id 1 and logs out.
        assertEquals(1, dialog.getListView().getCount());
        dialog.getListView().performItemClick(null, 0, 0);
        assertEquals(PearsonLoginActivity.class, AppDriver.follow().getClass());
        assertEquals(Integer.valueOf(1), Preferences.getClientId(settings));
        assertNull(Preferences.getSessionKey(settings));
    }

    @Test
    public void expiredSessionIsRenewed() throws Exception {
        Activity settings = fromDrawer(R.id.sidebar_settings);
        storeCourseCurricula(settings);
        devMode(settings);
        settings.findViewById(R.id.settings_expire_session).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // After Yes the stored key is this fixed value. The Chapters request sent with it must end
        // with a different, non-null key, which shows that the app renewed the session.
        assertEquals("T9Z42MHDY", Preferences.getSessionKey(settings));
        openChapters(settings);
        String renewed = Preferences.getSessionKey(settings);
        assertNotEquals("T9Z42MHDY", renewed);
        assertNotNull(renewed);
    }

    @Test
    public void clearingStorageRemovesDownloadedModules() throws Exception {
        LoginTest.logIn("alice", "alice-pass");
        Activity courses = AppDriver.follow();
        storeCourseCurricula(courses);
        openChapters(courses);
        DisplayCurriculumManager manager = new DisplayCurriculumManager(courses);
        DisplayCurriculumResource module = manager.readAll(DisplayCurriculumResource.CurriculumKind.Module).get(0);
        // What the download receiver records once Android has fetched the module's files.
        File dir = FileUtils.getResourceDirectory(courses, module.getCurricKey());
        // Writes 1024 zero bytes, so the directory size recorded below is 1024 and the Storage
        // screen shows it as "1.0 KB".
        try (FileOutputStream out = new FileOutputStream(new File(dir, "index.html"))) {
            out.write(new byte[1024]);
        }
        manager.updateStatus(module, DisplayCurriculumResource.CurriculumStatus.Downloaded, FileUtils.getFileSize(dir));

        courses.findViewById(R.id.sidebar_storage).performClick();
        Activity storage = AppDriver.follow();
        TextView used = (TextView) storage.findViewById(R.id.storage_used);
        assertEquals("1.0 KB", used.getText().toString());
        // One tap on the row turns the storage limit on, which the stored flag and the "On" label
        // both reflect.
        storage.findViewById(R.id.storage_layout).performClick();
        assertTrue(Preferences.getUseStorageMax(storage));
        assertEquals("On", ((TextView) storage.findViewById(R.id.status_storage)).getText().toString());
        storage.findViewById(R.id.storage_clear).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // Clearing storage after Yes resets the shown total to "0 B" and marks the module as no
        // longer downloaded.
        assertEquals("0 B", used.getText().toString());
        assertFalse(manager.read(module.getCourseKey(), module.getCurricKey()).isDownloaded());
        // The folder is deleted after the dialog, so the test polls until it disappears.
        AppDriver.waitFor("the module folder to go", () -> !dir.exists());
    }

    /** Seven taps on the build row and Yes turn developer mode on. */
    private static void devMode(Activity settings) {
        for (int i = 0; i < 7; i++) {
            settings.findViewById(R.id.settings_build_item).performClick();
        }
        answer(DialogInterface.BUTTON_POSITIVE);
        // The developer rows become visible only after the seventh tap and the confirmation.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_dev).getVisibility());
    }

    /** Stores the curricula of course c-cells through the app's own request and listener. */
    private static void storeCourseCurricula(Activity activity) {
        // A manager of the test's own, started on the activity and stopped once the curricula are
        // stored.
        KFSpiceManager manager = new KFSpiceManager(KFSpiceService.class);
        manager.start(activity);
        // A one-element array, because the anonymous listener cannot assign to a local variable.
        final boolean[] stored = new boolean[1];
        manager.authenticatedExecute(activity, new CourseCurriculaRequest(null, activity, "c-cells", false),
                new CourseCurriculaListener(activity, "c-cells") {
                    @Override
                    public void onRequestSuccess(CourseCurriculumResourceList result) {
                        // Calling super lets the app's own listener store the curricula before the
                        // flag tells waitFor they are in.
                        super.onRequestSuccess(result);
                        stored[0] = true;
                    }

                    // Failures are ignored, so a failed request leaves the flag false and waitFor
                    // never sees it true.
                    @Override
                    public void onRequestFailure(SpiceException e) {
                    }
                }, new KFSpiceManager.OnNetworkOffline() {
                    // Neither offline callback acts, so these tests rely on the request going out
                    // to the network.
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onDownloadStart() {
                    }
                });
        AppDriver.waitFor("the course curricula", () -> stored[0]);
        manager.shouldStop();
    }

    /** Opens the Chapters screen of c-cells by its intent and waits for its request to store the modules. */
    private static void openChapters(Activity activity) {
        // Opens Chapters for course c-cells and curriculum cur-cells. Its own request fills the
        // module rows that the test then polls the database for.
        AppDriver.start(IntentFactory.getInstance().getChaptersIntent(activity, "c-cells", "cur-cells"));
        DisplayCurriculumManager curricula = new DisplayCurriculumManager(activity);
        AppDriver.waitFor("the modules", () -> !curricula.readAll(DisplayCurriculumResource.CurriculumKind.Module).isEmpty());
    }
}
