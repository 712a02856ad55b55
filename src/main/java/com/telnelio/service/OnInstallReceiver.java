/*
 * On each broadcast, compares the running app version with the stored one; only a mismatch leads
 * to a log line, an event carrying version and release, and updates to both stored values.
 */
package com.telnelio.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telnelio.utils.EventTracker;
import com.telnelio.utils.Preferences;

public class OnInstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Tag the install event only once per stored app version, then mark the app as upgraded.
        if (!EventTracker.getAppVersion(context).equals(Preferences.getAppVersion(context))){
            Log.d("OnInstallReceiver", "AppVersion: "+EventTracker.getAppVersion(context));
            // The release value is concatenated onto an empty string so it is passed as text.
            EventTracker.tagEvent(context,
                    "Installed Application",
                    "Application Version", EventTracker.getAppVersion(context),
                    "Application Release", "" + EventTracker.getAppRelease(context));
            Preferences.setAppVersion(context);
            Preferences.setAppUpgraded(context, true);
        }
    }
}
