/*
 * Checks that logging in and opening a course send screen, track and identify messages to the
 * analytics collector of the test server.
 */
package com.telnelio;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.telnelio.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Objects;

import server.SegmentCollector;

/** The app's usage analytics reach the stand-in of Segment's collector. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnalyticsTest extends AppTest {

    /**
     * True when a collected message has the given type and name. A null name matches only a
     * message with a null name, and a null userId matches a message from any user.
     */
    private boolean received(String type, String name, String userId) {
        for (SegmentCollector.Message m : server.segment().received()) {
            if (m.type.equals(type) && Objects.equals(m.name, name) && (userId == null || userId.equals(m.userId))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void screensEventsAndTheUserReachTheCollector() {
        Activity courses = BrowseTest.courses();
        BrowseTest.tap(courses, R.id.grid_courses, 0);
        String userKey = Preferences.getUserKey(courses);
        assertNotNull(userKey);
        // The messages arrive asynchronously, so this polls. The identify message has to carry the
        // user key that the login saved in the preferences.
        AppDriver.waitFor("the Login and Courses screens, the login attempt and the user's identify",
                () -> received("screen", "Login", null) && received("screen", "Courses", null)
                        && received("track", "Attempted Login", null) && received("identify", null, userKey));
    }
}
