package com.telnelio.model;

import android.content.Context;

import com.telnelio.data.entity.UserContext;
import com.telnelio.data.manager.AuthenticationManager;
import com.telnelio.data.manager.UserContextManager;
import com.telnelio.data.rest.AuthenticationResource;
import com.telnelio.data.rest.UserContextResource;
import com.telnelio.utils.Constants;
import com.telnelio.utils.EventTracker;
import com.telnelio.utils.OldPreferences;
import com.telnelio.utils.Preferences;

public class UserSession {

    /**
     * Context of the v1 session object used by the older classes (LoginFragment,
     * RegistrationsActivity, WebServiceUtil); the static methods below do not use it.
     */
    private final Context mContext;

    public UserSession(Context context) {
        mContext = context;
    }

    /**
     * v1 login: selects the given user context (read from the local database, with its
     * credential) and keeps its credential name, password and token. A null context selects
     * nothing.
     */
    public void login(UserContext userContext) {
        if (userContext == null || userContext.credential == null) {
            return;
        }
        Preferences.setUserId(mContext, userContext.credential.name, userContext.accountId, userContext.id,
                userContext.userId, userContext.credential.token);
        Preferences.setCredentialPassword(mContext, userContext.credential.password);
    }

    /**
     * v1: keeps the token the server sent back with a successful response. Without a context or
     * a token (Constants.INVALID_TOKEN) nothing is stored.
     */
    public void refreshToken(String token) {
        if (mContext != null && token != Constants.INVALID_TOKEN) {
            OldPreferences.setToken(mContext, token);
        }
    }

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
