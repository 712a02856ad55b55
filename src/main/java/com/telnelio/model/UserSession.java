package com.telnelio.model;

import android.content.Context;

import com.telnelio.data.manager.AuthenticationManager;
import com.telnelio.data.manager.UserContextManager;
import com.telnelio.data.rest.AuthenticationResource;
import com.telnelio.data.rest.UserContextResource;
import com.telnelio.utils.Constants;
import com.telnelio.utils.EventTracker;
import com.telnelio.utils.Preferences;

public class UserSession {

    public static void login(Context context, String sessionKey, String username, String password,
            UserContextResource userContextResource) {
        if (userContextResource != null) {
            Preferences.setUserKey(context, username, userContextResource.getAccountKey(),
                    userContextResource.getUserKey(), sessionKey);
            Preferences.setAccountName(context, userContextResource.getAccountName());
            Preferences.setPassword(context, password);
        }
    }

    public static boolean isLoggedIn(Context context) {
        return Preferences.getSessionKey(context) != Constants.INVALID_SESSION_KEY;
    }

    public static void logout(Context context) {
        Preferences.logout(context);
    }

    public static void switchAccount(Context context, String userKey) {
        UserContextManager userContextManager = new UserContextManager(context);
        AuthenticationManager authenticationManager = new AuthenticationManager(context);

        UserContextResource userContextResource =
                userContextManager.readActive(userKey, Preferences.isExternalAuthentication(context));
        AuthenticationResource authResource = authenticationManager.read(
                userContextResource.getParentAccountKey(), Preferences.getUsername(context),
                Preferences.isExternalAuthentication(context));

        if (!userKey.equals(Preferences.getUserKey(context)) || !authResource.getSessionKey()
                .equals(Preferences.getSessionKey(context))) {
            initSession(context, authResource, userContextResource);
        }
    }

    private static void initSession(Context context, AuthenticationResource authResource,
            UserContextResource userContextResource) {
        String username = Preferences.getUsername(context);
        String password = Preferences.getPassword(context);

        login(context, authResource.getSessionKey(), username, password, userContextResource);

        Preferences.setAuthorization(context, authResource.getSessionKey());
        EventTracker.tagEvent(context, "Started Learning Session");
    }

}
