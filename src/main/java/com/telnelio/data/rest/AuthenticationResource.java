/*
 * Stores the outcome of a login. It holds the account, username and session keys, optional error
 * details, and the user contexts that come with the login. The helper methods pick contexts by
 * their IsActive flag. An external login exposes all of its contexts. Any other login exposes only
 * the active one.
 */
package com.telnelio.data.rest;

import java.io.Serializable;
import java.util.ArrayList;

import org.droidparts.annotation.sql.Column;
import org.droidparts.model.Entity;

public class AuthenticationResource extends Entity implements Serializable {
    private static final long serialVersionUID = 581422912241070927L;

    @Column
    private boolean isExternal;
    /**
     * A nullable Integer, so a missing code stays distinct from a code of 0.
     */
    @Column(nullable = true)
    private Integer errorCode;
    @Column(nullable = true)
    private String errorMessage;
    @Column(nullable = true)
    private String externalMessage;
    @Column
    private String accountKey;
    @Column
    private String username;
    @Column
    private String sessionKey;
    /**
     * Marked eager so related contexts are read with this record. It starts empty, but the setter
     * may replace it with null.
     */
    @Column(eager = true)
    private ArrayList<UserContextResource> userContexts = new ArrayList<UserContextResource>();

    public String getAccountKey() {
        return accountKey;
    }

    public void setAccountKey(String accountKey) {
        this.accountKey = accountKey;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getExternalMessage() {
        return externalMessage;
    }

    public void setExternalMessage(String externalMessage) {
        this.externalMessage = externalMessage;
    }

    public boolean isExternal() {
        return isExternal;
    }

    public void setExternal(boolean external) {
        isExternal = external;
    }

    public ArrayList<UserContextResource> getUserContexts() {
        return userContexts;
    }

    public void setUserContexts(ArrayList<UserContextResource> userContexts) {
        this.userContexts = userContexts;
    }

    /**
     * For a non-external login, the list always has one element, and that element is null when no
     * context is active. For an external login, the stored list is returned itself, null included.
     */
    public ArrayList<UserContextResource> getMultiUserContexts() {
        if (isExternal) {
            return userContexts;
        } else {
            ArrayList<UserContextResource> ucList = new ArrayList<UserContextResource>();
            ucList.add(getActiveUserContext());
            return ucList;
        }
    }

    /**
     * Builds a new list each call, which is empty when there are no contexts or all are active.
     */
    public ArrayList<UserContextResource> getInactiveUserContexts() {
        ArrayList<UserContextResource> ucList = new ArrayList<UserContextResource>();
        if (userContexts == null) {
            return ucList;
        }
        for (UserContextResource uc : userContexts) {
            if (!uc.IsActive()) {
                ucList.add(uc);
            }
        }
        return ucList;
    }

    /**
     * Returns the first active context in list order, or null when the list is null or none is
     * active.
     */
    public UserContextResource getActiveUserContext() {
        if (userContexts != null) {
            for (UserContextResource uc : userContexts) {
                if (uc.IsActive()) {
                    return uc;
                }
            }
            return null;
        } else {
            return null;
        }
    }
}
