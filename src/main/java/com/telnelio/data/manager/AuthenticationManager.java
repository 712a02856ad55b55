/*
 * Saves authentication records identified by account key, username and an external flag, with no
 * user-key filter. createOrUpdate matches the incoming record and each of its user contexts
 * against stored rows and copies their ids, so saving again updates those rows instead of adding
 * new ones. UserContextManager supplies the context lookups. readAll and hasMultiAccount search
 * across accounts for one username.
 */
package com.telnelio.data.manager;

import android.content.Context;

import com.telnelio.data.rest.AuthenticationResource;
import com.telnelio.data.rest.UserContextResource;

import java.util.ArrayList;

import org.droidparts.persist.sql.EntityManager;
import org.droidparts.persist.sql.stmt.Is;
import org.droidparts.persist.sql.stmt.Select;

public class AuthenticationManager extends EntityManager<AuthenticationResource> {

    public AuthenticationManager(Context context) {
        super(AuthenticationResource.class, context);
    }

    public AuthenticationResource read(String accountKey, String username, boolean isExternal) {
        AuthenticationResource authenticationResource = null;

        final Select<AuthenticationResource> select = super.select()
                .where("accountKey", Is.EQUAL, accountKey)
                .where("username", Is.EQUAL, username)
                .where("isExternal", Is.EQUAL, isExternal);

        // Counting first means a search with no match returns null without calling readFirst.
        if (select.count() > 0) {
            authenticationResource = readFirst(select);
        }

        return authenticationResource;
    }


    /**
     * Returns every account for the username that has the given external flag.
     */
    public ArrayList<AuthenticationResource> readAll(String username, boolean isExternal) {
        Select<AuthenticationResource> select = this.select()
                .where("username", Is.EQUAL, username)
                .where("isExternal", Is.EQUAL, isExternal);
        return readAll(select);
    }

    /**
     * Counts rows for the username over all accounts and both flag values: one row gives false,
     * and two or more give true.
     */
    public boolean hasMultiAccount(String username){
        Select<AuthenticationResource> select = this.select()
                .where("username", Is.EQUAL, username);

        return (select.count() > 1);
    }


    @Override
    public boolean createOrUpdate(AuthenticationResource authenticationResource) {
        // The triple of account key, username and external flag identifies a stored record;
        // copying its id makes the base createOrUpdate update that row.
        AuthenticationResource read = read(authenticationResource.getAccountKey(), authenticationResource.getUsername(), authenticationResource.isExternal());
        UserContextManager userContextManager = new UserContextManager(getContext());
        if (read != null) {
            authenticationResource.id = read.id;
        }
        if (authenticationResource.getUserContexts() != null) {
            for (UserContextResource userContext : authenticationResource.getUserContexts()) {
                // Each context takes the parent's account key, username and external flag before
                // its own stored row is looked up.
                userContext.setParentAccountKey(authenticationResource.getAccountKey());
                userContext.setUsername(authenticationResource.getUsername());
                userContext.setIsExternal(authenticationResource.isExternal());
                // A stored context with this account key and user key gives up its id, so the
                // context is matched to its existing row and not treated as new.
                UserContextResource storedContext = userContextManager.read(authenticationResource.getAccountKey(), userContext.getUserKey());
                if (storedContext != null) {
                    userContext.id = storedContext.id;
                }
            }
        }
        return super.createOrUpdate(authenticationResource);
    }
}
