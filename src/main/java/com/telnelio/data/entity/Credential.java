/*
 * Holds a user's login (name, password, token, row id and user contexts) and can travel by Java
 * serialization. Only name and token reach the database through getValues. getUpdateValues sends
 * the token alone, so an update with it leaves the stored name as it is, and createFromCursor
 * fills id, name and token from the current row.
 */
package com.telnelio.data.entity;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.util.List;

public class Credential
    implements Serializable
{
    private static final long serialVersionUID = 3794637725519199002L;
    
    public String name;
    /*
     * The password is not saved in the database
     */
    public String password;
    public String token;
    public Integer id;
    /**
     * Not mapped to or from the database; for Java serialization to succeed, the list and its
     * elements must themselves be serializable.
     */
    public List<UserContext> userContexts;

    public Credential()
    {
        super();
    }
    
    public ContentValues getValues()
    {
        ContentValues row = new ContentValues();
        
        row.put("name", name);
        row.put("token", token);
        
        return row;
    }
    
    public ContentValues getUpdateValues()
    {
        ContentValues row = new ContentValues();
        
        row.put("token", token);
        
        return row;
    }
    
    public static Credential createFromCursor(Cursor cursor)
    {
        Credential entity = null;
        
        if (cursor != null)
        {
            entity = new Credential();
            entity.id = cursor.getInt(cursor.getColumnIndex("_id"));
            entity.name = cursor.getString(cursor.getColumnIndex("name"));
            entity.token = cursor.getString(cursor.getColumnIndex("token"));
        }
        return entity;
    }
}
