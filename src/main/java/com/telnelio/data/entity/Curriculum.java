/*
 * Describes one curriculum entry for a user, with parent and root ids, module and has-assignments
 * flags, name, description, a last-update time and an alternate key. getValues and
 * createFromCursor map all ten fields to and from same-named columns, with booleans stored as 1 or
 * 0 and read back as true for any positive value. The getters and setters read and write the same
 * public fields, so both styles of access share one state.
 */
package com.telnelio.data.entity;

import android.content.ContentValues;
import android.database.Cursor;

public class Curriculum
{
    public Integer userId; 
    public String curriculumId;
    public String parentId;
    public boolean isModule;
    public boolean hasAssignments;
    public String name;
    public String description;
    /**
     * Stored as a long in last_update; no unit is fixed here, but hasExpired only gives a
     * meaningful answer when callers pass the same unit.
     */
    public long lastUpdate;
    public String rootId;
    public String curriculumKey;

    /**
     * Strictly greater: equal times count as not expired, so with lastUpdate 1000 a call with 1000
     * gives false and 1001 gives true; the parameter shadows the field, hence this.lastUpdate.
     */
    public boolean hasExpired(long lastUpdate)
    {
        /*
         * Expired when the given time is later than this entity's last update
         */
        return lastUpdate > this.lastUpdate;
    }
    
    
    public String getCurriculumId()
    {
        return curriculumId;
    }

    public void setCurriculumId(String curriculumId)
    {
        this.curriculumId = curriculumId;
    }

    public String getParentId()
    {
        return parentId;
    }

    public void setParentId(String parentId)
    {
        this.parentId = parentId;
    }

    public boolean isModule()
    {
        return isModule;
    }

    public void setModule(boolean isModule)
    {
        this.isModule = isModule;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public boolean isHasAssignments()
    {
        return hasAssignments;
    }

    public void setHasAssignments(boolean hasAssignments)
    {
        this.hasAssignments = hasAssignments;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public long getLastUpdate()
    {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate)
    {
        this.lastUpdate = lastUpdate;
    }


    public String getRootId()
    {
        return rootId;
    }

    public void setRootId(String rootId)
    {
        this.rootId = rootId;
    }    
    
    /**
     * The alternate key lives in curriculumKey and the curriculum_key column.
     */
    public String getAlternateKey()
    {
        return this.curriculumKey;
    }
    
    public void setAlternateKey(String alternateKey)
    {
        this.curriculumKey = alternateKey;
    }
    
    /**
     * Writes all ten fields, user_id included, so an update with this row overwrites every mapped
     * column.
     */
    public ContentValues getValues()
    {
        ContentValues row = new ContentValues();
        
        row.put("user_id", userId);
        row.put("curriculum_id", curriculumId);
        row.put("is_module", isModule ? 1:0);
        row.put("has_assignments", hasAssignments ? 1 : 0);
        row.put("name", name);
        row.put("parent_id", parentId);
        row.put("description", description);
        row.put("last_update", lastUpdate);
        row.put("root_id", rootId);
        row.put("curriculum_key", curriculumKey);
 
        
        return row;
    }
    
    /**
     * A null cursor gives null; otherwise the cursor must be on a row that carries all ten
     * columns, since getColumnIndex returns -1 for an absent one.
     */
    public static Curriculum createFromCursor(Cursor cursor)
    {
        Curriculum entity = null;
        
        if (cursor != null)
        {
            entity = new Curriculum();
            entity.userId = cursor.getInt(cursor.getColumnIndex("user_id"));
            entity.curriculumId = cursor.getString(cursor.getColumnIndex("curriculum_id"));
            entity.isModule = cursor.getInt(cursor.getColumnIndex("is_module"))> 0;
            entity.hasAssignments = cursor.getInt(cursor.getColumnIndex("has_assignments")) > 0;
            entity.name = cursor.getString(cursor.getColumnIndex("name"));
            entity.parentId = cursor.getString(cursor.getColumnIndex("parent_id"));
            entity.description = cursor.getString(cursor.getColumnIndex("description"));
            entity.lastUpdate = cursor.getLong(cursor.getColumnIndex("last_update"));
            entity.rootId = cursor.getString(cursor.getColumnIndex("root_id"));
            entity.curriculumKey = cursor.getString(cursor.getColumnIndex("curriculum_key"));

        }
        return entity;
    }

}
