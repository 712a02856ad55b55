package com.telnelio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dd.CircularProgressButton;
import com.telnelio.pearson.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Not a test: the README's start command. Launches the app's launcher activity under Robolectric,
 * lets the splash hand over, and prints what the screen it reaches shows (a PNG of it goes to
 * target/screenshots). With -Dlogin=USER:PASSWORD it also logs in through the login form and shows
 * the screen the app opens next, or, where the replacement server isn't running, the login's error.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppDriver.bindSpiceServices();
        AppDriver.launch();
        Activity screen = AppDriver.follow();
        String login = System.getProperty("login", "");
        if (login.contains(":")) {
            ((EditText) screen.findViewById(R.id.usernameET)).setText(login.substring(0, login.indexOf(':')));
            ((EditText) screen.findViewById(R.id.passwordET)).setText(login.substring(login.indexOf(':') + 1));
            CircularProgressButton button = (CircularProgressButton) screen.findViewById(R.id.loginButton);
            button.performClick();
            // the screen the app opens next, or the login's own error where the server can't be reached
            Intent[] next = new Intent[1];
            AppDriver.waitFor("the next screen or the login's error", () -> button.getProgress() == -1
                    || (next[0] = shadowOf(AppDriver.app()).getNextStartedActivity()) != null);
            if (next[0] != null) {
                screen = AppDriver.start(next[0]);
            } else {
                System.out.println("== Error: " + ShadowToast.getTextOfLatestToast());
            }
        }
        // logged in, it stays long enough for Segment's client to send what it queued (every 30 s)
        AppDriver.settle(login.contains(":") ? 35000 : 3000);
        show(screen, "start");
    }

    static void show(Activity screen, String name) throws Exception {
        System.out.println("== Screen: " + screen.getClass().getSimpleName());
        System.out.println("== Title: " + (screen.getActionBar() != null && screen.getActionBar().getTitle() != null
                ? screen.getActionBar().getTitle() : screen.getTitle()));
        for (String text : AppDriver.visibleTexts(screen)) {
            System.out.println("   " + text);
        }
        System.out.println("== Picture: " + AppDriver.screenshot(screen, name));
    }
}
