/*
 * Drives the login screen end to end against the stub server inherited from AppTest. The tests
 * cover a good login, a wrong password, an unreachable server, fields too short to send, a stored
 * session and an expired one, plus the feedback and terms links on the login screen. The shared
 * helper logIn goes from splash to the filled-in form and clicks the button. Each test then either
 * follows the next started activity or waits for the button's progress to reach the error value.
 * Success is judged by what Preferences holds and by which activity was started next.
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
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.dd.CircularProgressButton;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.telnelio.activity.CoursesActivity;
import com.telnelio.data.rest.CoursesResourceList;
import com.telnelio.pearson.R;
import com.telnelio.robospice.manager.KFSpiceManager;
import com.telnelio.robospice.requests.CoursesRequest;
import com.telnelio.robospice.service.KFSpiceService;
import com.telnelio.utils.Preferences;

import net.hockeyapp.android.FeedbackActivity;
import net.hockeyapp.android.views.AttachmentView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;


@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {


    /** Splash, then the login form filled in and sent; returns the screen after the button. */
    static Activity logIn(String username, String password) {
        // The launch returns the splash screen, and following it yields the login screen the
        // splash starts.
        AppDriver.launch();
        Activity login = AppDriver.follow();
        ((EditText) login.findViewById(R.id.usernameET)).setText(username);
        ((EditText) login.findViewById(R.id.passwordET)).setText(password);
        // The click starts the request and returns at once, so callers must follow or wait for its
        // outcome.
        login.findViewById(R.id.loginButton).performClick();
        return login;
    }

    @Test
    public void loginReachesCourses() {
        logIn("alice", "alice-pass");
        Activity courses = AppDriver.follow();
        assertEquals(CoursesActivity.class, courses.getClass());
        // A session key is stored only on a good login; the failure tests assert it stays null.
        assertNotNull(Preferences.getSessionKey(courses));
        assertEquals("alice", Preferences.getUsername(courses));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void feedbackOpensTheFormWithAScreenshot() throws Exception {
        AppDriver.launch();
        // The feedback link sits on the login screen, so it is clicked on the activity the splash
        // hands over to.
        AppDriver.follow().findViewById(R.id.feedback).performClick();
        Activity feedback = AppDriver.follow();
        assertEquals(FeedbackActivity.class, feedback.getClass());
        ViewGroup attachments = (ViewGroup) feedback.findViewById(net.hockeyapp.android.R.id.wrapper_attachments);
        // The form opens with exactly one attachment, the screenshot of the screen it was opened
        // from.
        assertEquals(1, attachments.getChildCount());
        AttachmentView screenshot = (AttachmentView) attachments.getChildAt(0);
        ImageView picture = (ImageView) ((ViewGroup) screenshot).getChildAt(0);
        // the picture's thumbnail, not the placeholder shown while or where it fails to load
        AppDriver.waitFor("the screenshot's thumbnail", picture::getAdjustViewBounds);
        AppDriver.screenshot(feedback, "feedback");
    }

    @Test
    public void upOnTheTermsPageReturnsToLogin() {
        AppDriver.launch();
        AppDriver.follow().findViewById(R.id.terms).performClick();
        Activity terms = AppDriver.follow();
        // clickMenuItem returns true only if the activity handled the Up item.
        assertTrue(shadowOf(terms).clickMenuItem(android.R.id.home));
        assertTrue(terms.isFinishing());
    }

    @Test
    public void wrongPasswordIsRefused() {
        Activity login = logIn("alice", "not-her-password");
        CircularProgressButton button = (CircularProgressButton) login.findViewById(R.id.loginButton);
        // The progress value -1 is the button's error state, reached once the server refuses the
        // password.
        AppDriver.waitFor("the error state", () -> button.getProgress() == -1);
        assertNotNull(((EditText) login.findViewById(R.id.usernameET)).getError());
        assertNull(Preferences.getSessionKey(login));
        assertFalse(login.isFinishing());
        // A refused login starts no activity, so the next started intent is null.
        assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
    }

    @Test
    public void unreachableServerShowsTheErrorThenTheSameFormLogsIn() throws Exception {
        // Stopping the inherited server before the click makes the request fail for lack of a
        // connection, not for a wrong password.
        server.stop();
        Activity login = logIn("alice", "alice-pass");
        CircularProgressButton button = (CircularProgressButton) login.findViewById(R.id.loginButton);
        AppDriver.waitFor("the error state", () -> button.getProgress() == -1);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        // After the error the button is enabled again, which is what lets the same form be sent a
        // second time below.
        assertTrue(button.isEnabled());
        assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());

        // The server is restarted on its old port, because the app still points at that port. The
        // inherited field is reassigned so later teardown stops this new instance.
        server = StubServer.start(server.port());
        button.performClick();
        assertEquals(CoursesActivity.class, AppDriver.follow().getClass());
    }

    @Test
    public void shortFieldsKeepTheButtonFromLoggingIn() {
        // Two characters are too few for the username, so the button stays disabled even with a
        // valid password.
        Activity login = logIn("al", "alice-pass");
        assertFalse(login.findViewById(R.id.loginButton).isEnabled());
        ((EditText) login.findViewById(R.id.passwordET)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The editor action is dispatched, then the test waits two seconds so that any request it
        // sent would have reached the server. Only then is the request log checked for the
        // authenticate path.
        AppDriver.settle(2000);
        assertFalse(server.requests().toString(), server.requests().toString().contains("/authenticate"));
        assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
        assertNull(Preferences.getSessionKey(login));
    }

    @Test
    public void storedSessionSkipsLogin() {
        logIn("alice", "alice-pass");
        // The first login stores the session. Following to Courses here clears that start before
        // the app is launched again.
        AppDriver.follow();
        AppDriver.launch();
        Activity next = AppDriver.follow();
        // After the relaunch two activities are followed, and the second must already be Courses,
        // with no form filled in.
        next = AppDriver.follow();
        assertEquals(CoursesActivity.class, next.getClass());
    }

    @Test
    public void expiredSessionLogsInAgain() {
        Activity login = logIn("alice", "alice-pass");
        AppDriver.follow();
        String oldSession = Preferences.getSessionKey(login);
        // Every session the server issued, including the one just stored, is now refused.
        server.expireAllSessions();

        // A fresh manager runs the courses request with the stale session through
        // authenticatedExecute. That call has to log in again on its own for the request to
        // succeed.
        KFSpiceManager manager = new KFSpiceManager(KFSpiceService.class);
        manager.start(login);
        // A one-slot array lets the anonymous listener hand its result back to the test thread.
        final CoursesResourceList[] result = new CoursesResourceList[1];
        manager.authenticatedExecute(login,
                new CoursesRequest(null, login, Preferences.getUserKey(login), oldSession, false),
                new RequestListener<CoursesResourceList>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                    }

                    @Override
                    public void onRequestSuccess(CoursesResourceList courses) {
                        result[0] = courses;
                    }
                }, new KFSpiceManager.OnNetworkOffline() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onDownloadStart() {
                    }
                });
        AppDriver.waitFor("the courses after logging in again", () -> result[0] != null);
        assertTrue(result[0].getItems().size() > 0);
        // The stored key must have changed, which shows the re-login wrote the new session back to
        // Preferences.
        assertNotEquals(oldSession, Preferences.getSessionKey(login));
    }
}
