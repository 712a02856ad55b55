/*
 * Serializable user payload with public fields for user name, password, active flag and
 * registrations, filled by the four-argument constructor or field by field. createFromCursor
 * returns null for a null cursor, otherwise a new instance from the no-argument constructor.
 */
package com.telnelio.data.rest;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JsonUser implements Serializable {
    private static final long serialVersionUID = -5514087707662697685L;

    public JsonUser() {
    }

    public JsonUser(String mail, String password, boolean isActive, ArrayList<JsonRegistration> existingKeys) {
        this.userName = mail;
        this.password = password;
        this.isActive = isActive;
        // Keeps the caller's list object itself, so later changes to that list show here.
        this.registrations = existingKeys;
    }

    public List<JsonRegistration> registrations;
    public boolean isActive;
    public String userName;
    public String password;


    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        if (this.isActive) {
        }
        return values;
    }

    public static JsonUser createFromCursor(Cursor c) {
        if (c == null) {
            return null;
        } else {
            return new JsonUser();
        }
    }
}
