/*
 * Checks in Robolectric that the app opens on the splash screen and hands over to the login
 * screen. The splash closes itself, and the login form shows its username and password fields and
 * its login button, each of the library widget type the layout uses.
 */
package com.telnelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.dd.CircularProgressButton;
import com.material.widget.FloatingEditText;
import com.telnelio.pearson.activity.PearsonLoginActivity;
import com.telnelio.pearson.activity.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void splashHandsOverToLogin() {
        // The spice services are bound before the first launch, so the screens' requests have a
        // service to run on.
        AppDriver.bindSpiceServices();
        Activity splash = AppDriver.launch();
        assertEquals(SplashScreenActivity.class, splash.getClass());

        Activity login = AppDriver.follow();
        assertEquals(PearsonLoginActivity.class, login.getClass());
        // The splash screen has to close itself, or Back from the login form would return to it.
        assertTrue(splash.isFinishing());
        View username = login.findViewById(com.telnelio.pearson.R.id.usernameET);
        View password = login.findViewById(com.telnelio.pearson.R.id.passwordET);
        View button = login.findViewById(com.telnelio.pearson.R.id.loginButton);
        assertTrue(username instanceof FloatingEditText && username.isShown());
        assertTrue(password instanceof FloatingEditText && password.isShown());
        assertTrue(button instanceof CircularProgressButton && button.isShown());
    }
}
