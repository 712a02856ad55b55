package com.telnelio;

import android.app.Activity;
import android.widget.EditText;

import com.telnelio.pearson.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: the README's start command. Launches the app's launcher activity under Robolectric,
 * lets the splash hand over, and prints what the screen it reaches shows (a PNG of it goes to
 * target/screenshots). With -Dlogin=USER:PASSWORD it also logs in through the login form (the
 * replacement server must be running) and shows the screen the app opens next.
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
            screen.findViewById(R.id.loginButton).performClick();
            screen = AppDriver.follow();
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
