/*
 * Holds a module record for a user (ids, name, description, introduction, size, last access time
 * and a zip URL) plus a question list kept in memory. getValues and createFromCursor pass the
 * eight stored fields to and from same-named columns. The getters and setters read and write the
 * public fields directly, so both styles of access share one state.
 */
package com.telnelio.data.entity;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

public class Module
{
    public Integer userId;
    public String moduleId;
    public String description;
    public String introduction;
    /**
     * Stored and read as a long in the size column; this class fixes no unit for it.
     */
    public long size;
    public String name;
    /**
     * Not persisted; getQuestions returns the very list object passed to setQuestions, so changes
     * made through either reference show in the module.
     */
    public List<Question> questions;
    /**
     * Written with put and read with getLong, so a value stored by getValues comes back unchanged.
     */
    public long lastAccess;
    public String zipUrl;
    public boolean hide_question_intro_images;
    
    /**
     * questions and hide_question_intro_images are not written. A module read back by
     * createFromCursor has null questions and the flag set to false.
     */
    public ContentValues getValues()
    {
        ContentValues row = new ContentValues();
        
        // userId may be null, in which case the row holds an explicit null for user_id.
        row.put("user_id", userId);
        row.put("module_id", moduleId);
        row.put("description", description);
        row.put("zip_url", zipUrl);
        row.put("name", name);
        row.put("introduction", introduction);
        row.put("last_access", lastAccess);
        row.put("size", size);

        return row;
    }

    /**
     * The cursor must be positioned on a row that selects all eight columns; getColumnIndex
     * returns -1 for a missing one, and reading that index fails.
     */
    public static Module createFromCursor(Cursor cursor)
    {
        Module entity = null;
        
        if (cursor != null)
        {
            entity = new Module();
            entity.userId = cursor.getInt(cursor.getColumnIndex("user_id"));
            entity.moduleId = cursor.getString(cursor.getColumnIndex("module_id"));
            entity.description = cursor.getString(cursor.getColumnIndex("description"));
            entity.zipUrl = cursor.getString(cursor.getColumnIndex("zip_url"));
            entity.name = cursor.getString(cursor.getColumnIndex("name"));
            entity.introduction = cursor.getString(cursor.getColumnIndex("introduction"));
            entity.lastAccess = cursor.getLong(cursor.getColumnIndex("last_access"));
            entity.size = cursor.getLong(cursor.getColumnIndex("size"));
        
        }
        
        return entity;
    }
    
    /**
     * Returns the boxed id, which is null until it is set directly or read from a cursor.
     */
    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }
    
    public String getName()
    {
        return name;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public String getIntroduction()
    {
        return introduction;
    }
    
    public void setIntroduction(String introduction)
    {
        this.introduction = introduction;
    }
   
    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }
    
    public String getModuleId()
    {
        return moduleId;
    }

    public void setModuleId(String id)
    {
        this.moduleId = id;
    }

    public List<Question> getQuestions()
    {
        return questions;
    }

    public void setQuestions(List<Question> questions)
    {
        this.questions = questions;
    }
    public String getZipUrl()
    {
        return zipUrl;
    }
    
    public void setZipUrl(String zipUrl)
    {
        this.zipUrl = zipUrl;
    }
    
    public long getLastAccess()
    {
        return lastAccess;
    }
    
    public void setLastAccess(long lastAccess)
    {
        this.lastAccess = lastAccess;
    }
    
    public long getSize()
    {
        return this.size;
    }
    
    public void setSize(long size)
    {
        this.size = size;
    }
}
