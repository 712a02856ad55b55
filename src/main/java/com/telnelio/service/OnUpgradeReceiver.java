/*
 * Reacts to a broadcast by marking the app as upgraded and logging the user out. Then, only when
 * the version reported by EventTracker differs from the one stored in Preferences, it records an
 * update event, stores the new version and migrates the stored credentials. The migration in
 * userValidation does three things: it copies the credential name and password into the username
 * and password preferences, overwrites the credential slots with "INVALID", and saves an
 * authentication record with one inactive user context through AuthenticationManager.
 */
package com.telnelio.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telnelio.data.manager.AuthenticationManager;
import com.telnelio.data.rest.AuthenticationResource;
import com.telnelio.data.rest.UserContextResource;
import com.telnelio.utils.ConfigUtils;
import com.telnelio.utils.EventTracker;
import com.telnelio.utils.Preferences;

import java.util.ArrayList;

public class OnUpgradeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The upgraded flag and the logout run on every broadcast, before the version check, so
        // they apply even when the version has not changed.
        Preferences.setAppUpgraded(context, true);
        Preferences.logout(context);

        if (!EventTracker.getAppVersion(context).equals(Preferences.getAppVersion(context))) {
            Log.d("OnUpgradeReceiver", "AppVersion: " + EventTracker.getAppVersion(context));
            Log.d("OnUpgradeReceiver", "PrevAppVersion: " + Preferences.getAppVersion(context));

            // The stored version must be read before setAppVersion below overwrites it; calling it
            // after that line would report the new version as the last one.
            EventTracker.tagEvent(context, "Updated Application", "Application Last Version", Preferences.getAppVersion(context),
                    "Application New Version", EventTracker.getAppVersion(context), "Application Release", EventTracker.getAppRelease(context) + "");

            // Storing the current version here makes a later broadcast with the same version skip
            // this whole block.
            Preferences.setAppVersion(context);

            String credentialName = Preferences.getCredentialName(context);
            String credentialPassword = Preferences.getCredentialPassword(context);

            Log.d("OnUpgradeReceiver", "Username: " + credentialName);
            Log.d("OnUpgradeReceiver", "Password: ***");
            userValidation(context, credentialName, credentialPassword);
        }
    }

    /**
     * Both arguments must be non-null, since equals is called on each. When either is the
     * "INVALID" marker nothing happens, and the first two writes below store that marker, so a
     * second call with values re-read from Preferences does nothing.
     */
    public static void userValidation(Context context, String credentialName, String credentialPassword) {
        if (!credentialName.equals("INVALID")
                && !credentialPassword.equals("INVALID")) {
            Preferences.setCredentialName(context, "INVALID");
            Preferences.setCredentialPassword(context, "INVALID");
            Preferences.setUsername(context, credentialName);
            Preferences.setPassword(context, credentialPassword);

            // The same fixed literal serves as the session key here, as the session key of the
            // authentication resource and as the user key of the context below.
            Preferences.setSessionKey(context, "T9Z42MHDY");
            // The account key and the external flag come from the per-client string resources that
            // ConfigUtils resolves.
            Preferences.setAccountKey(context, ConfigUtils.getAccountKey(context));
            Preferences.setExternalAuthentication(context, ConfigUtils.isExternalAuthentication(context));

            Log.d("OnUpgradeReceiver", "ExternalAuthentication: " + ConfigUtils.isExternalAuthentication(context));

            AuthenticationResource authenticationResource = new AuthenticationResource();
            AuthenticationManager authenticationManager = new AuthenticationManager(context);

            String accountKey = ConfigUtils.getAccountKey(context);

            authenticationResource.setAccountKey(accountKey);
            authenticationResource.setUsername(credentialName);
            authenticationResource.setSessionKey("T9Z42MHDY");
            authenticationResource.setExternal(ConfigUtils.isExternalAuthentication(context));

            Log.d("OnUpgradeReceiver", "AccountKey: " + ConfigUtils.getAccountKey(context));

            UserContextResource userContextResource = new UserContextResource();
            userContextResource.setUserKey("T9Z42MHDY");
            userContextResource.setAccountKey(accountKey);
            userContextResource.setIsActive(false);
            userContextResource.setAccountName("Old");
            userContextResource.setUsername(credentialName);

            // The authentication record carries a one-element list holding the single context
            // built above.
            ArrayList<UserContextResource> userContexts = new ArrayList<UserContextResource>();
            userContexts.add(userContextResource);
            authenticationResource.setUserContexts(userContexts);

            // Whether this creates a new record or updates an existing one is left to
            // AuthenticationManager.
            authenticationManager.createOrUpdate(authenticationResource);
        }
    }
}
