/*
 * Keeps the local SQLite table of curriculum display entries in step with trees of curriculum
 * resources, scoped to the signed-in user's key. The save paths walk an entity's children and
 * assignments depth first. They match each entity to its stored copy by course and curriculum key,
 * save incoming items through this manager or DisplayAssignmentManager, and delete stored ones
 * that no longer appear. Deletion cascades the other way, through child rows found by parent key
 * and through the stored assignments. Raw queries add last-access ordering, total size and bulk
 * status updates on top of the entity manager.
 */
package com.telnelio.data.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telnelio.data.rest.DisplayAssignmentResource;
import com.telnelio.data.rest.DisplayCurriculumResource;
import com.telnelio.data.rest.DisplayCurriculumResource.CurriculumKind;
import com.telnelio.data.rest.DisplayCurriculumResource.CurriculumStatus;
import com.telnelio.utils.Preferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.droidparts.persist.sql.EntityManager;
import org.droidparts.persist.sql.stmt.Is;

public class DisplayCurriculumManager extends EntityManager<DisplayCurriculumResource> {
    public DisplayCurriculumManager(Context context) {
        super(DisplayCurriculumResource.class, context);
    }

    /**
     * Stamps the current user key and inserts. Unlike createOrUpdate, it does not call prepare and
     * does not save children or assignments.
     */
    public boolean create(DisplayCurriculumResource entity)
    {
        entity.setUserKey(Preferences.getUserKey(this.getContext()));
		return super.create(entity);
    }

    @Override
    public boolean delete(long id) {
        // The cascade runs before the row itself is removed. Child rows whose parent key equals
        // this row's curriculum key are deleted through this same method, so each level removes
        // its own children first. The assignments held by the stored row are deleted after that.
        // If no row has this id, only the plain delete runs.
        DisplayCurriculumResource resource = read(id);
        if (resource != null) {
            DisplayAssignmentManager manager = new DisplayAssignmentManager(getContext());
            for (DisplayCurriculumResource r : readAll(resource.getCurricKey()))
                if (r != null)
                    delete(r.id);

            for (DisplayAssignmentResource ar : resource.getAssignments()) {
                manager.delete(ar.id);
            }
        }

        return super.delete(id);
    }

    /**
     * Uses the same matching and pruning as createOrUpdate, but children are saved recursively
     * through this method and assignments are written in reverse list order.
     */
    public boolean deleteAndCreate(DisplayCurriculumResource entity)
    {
        entity.setUserKey(Preferences.getUserKey(this.getContext()));
        entity.prepare();

        DisplayCurriculumResource oldEntity = null;
        ArrayList<String> items = new ArrayList<>();
        ArrayList<String> assignments = new ArrayList<>();

        // An id of 0 marks an entity not yet matched to a stored row. It takes the stored row's id
        // and status, so the local status survives instead of being overwritten. The stored child
        // and assignment keys become the candidates for deletion.
        if (entity.id == 0) {
            oldEntity = read(entity.getCourseKey(), entity.getCurricKey());
            if (oldEntity != null && entity.getCourseKey().equals(oldEntity.getCourseKey())) {
                entity.id = oldEntity.id;
                entity.setStatus(oldEntity.getStatus());

                items = getCurriculumKeys(oldEntity.getChildren());
                assignments = getAssignmentKeys(oldEntity.getAssignments());
            }
        }

        // Each incoming child is saved and struck from the candidates. Example: stored children A,
        // B and C with incoming A and C leave only B, which the next loop deletes.
        for (DisplayCurriculumResource resource : entity.getChildren()) {
            deleteAndCreate(resource);
            items.remove(resource.getCurricKey());
        }

        // items is only non-empty when a stored row was matched above, so oldEntity is set here.
        for (String key : items)
            delete(getCurriculum(oldEntity.getChildren(), key).id);

        DisplayAssignmentManager manager = new DisplayAssignmentManager(getContext());
        // Reversal works on a copy, so the entity's own assignment list keeps its order.
        ArrayList<DisplayAssignmentResource> entityList = new ArrayList<>(entity.getAssignments());
        Collections.reverse(entityList);

        for (DisplayAssignmentResource resource : entityList) {
            manager.createOrUpdate(resource);
            assignments.remove(resource.getAssignmentKey());
        }

        for (String key : assignments)
            manager.delete(getAssignment(oldEntity.getAssignments(), key).id);

        // The parent row is written last, after its children and assignments.
        return super.createOrUpdate(entity);
    }

    /**
     * Null entries are skipped, and keys come out in list order.
     */
    private ArrayList<String> getCurriculumKeys(ArrayList<DisplayCurriculumResource> resources) {
        ArrayList<String> values = new ArrayList<>();
        for (DisplayCurriculumResource resource : resources)
            if (resource != null)
                values.add(resource.getCurricKey());

        return values;
    }

    private ArrayList<String> getAssignmentKeys(ArrayList<DisplayAssignmentResource> resources) {
        ArrayList<String> values = new ArrayList<>();
        for (DisplayAssignmentResource resource : resources)
            if (resource != null)
                values.add(resource.getAssignmentKey());

        return values;
    }

    /**
     * Linear search that returns the first non-null resource with an equal key, or null when none
     * matches.
     */
    private DisplayCurriculumResource getCurriculum(ArrayList<DisplayCurriculumResource> resources, String curricKey) {
        for (DisplayCurriculumResource resource : resources)
            if (resource != null && resource.getCurricKey().equals(curricKey))
                return resource;

        return null;
    }

    private DisplayAssignmentResource getAssignment(ArrayList<DisplayAssignmentResource> resources, String assignmentKey) {
        for (DisplayAssignmentResource resource : resources)
            if (resource != null && resource.getAssignmentKey().equals(assignmentKey))
                return resource;

        return null;
    }

    /**
     * Saves a curriculum tree recursively. Each child goes through this method before the parent
     * row is written. Stored children or assignments whose keys are absent from the incoming
     * entity are deleted.
     */
    public boolean createOrUpdate(DisplayCurriculumResource entity)
    {
        entity.setUserKey(Preferences.getUserKey(this.getContext()));
        entity.prepare();

        DisplayCurriculumResource oldEntity = null;
        ArrayList<String> items = new ArrayList<>();
        ArrayList<String> assignments = new ArrayList<>();

        if (entity.id == 0) {
            oldEntity = read(entity.getCourseKey(), entity.getCurricKey());
            if (oldEntity != null && entity.getCourseKey().equals(oldEntity.getCourseKey())) {
                entity.id = oldEntity.id;
                entity.setStatus(oldEntity.getStatus());

                items = getCurriculumKeys(oldEntity.getChildren());
                assignments = getAssignmentKeys(oldEntity.getAssignments());
            }
        }

		for (DisplayCurriculumResource resource : entity.getChildren()) {
			createOrUpdate(resource);
            items.remove(resource.getCurricKey());
        }

        for (String key : items)
            delete(getCurriculum(oldEntity.getChildren(), key).id);

        DisplayAssignmentManager manager = new DisplayAssignmentManager(getContext());
		for (DisplayAssignmentResource resource : entity.getAssignments()) {
			manager.createOrUpdate(resource);
            assignments.remove(resource.getAssignmentKey());
        }

        for (String key : assignments)
            manager.delete(getAssignment(oldEntity.getAssignments(), key).id);

		return super.createOrUpdate(entity);
	}

    /**
     * User, curriculum key and course key must all match; returns null when no row does.
     */
    public DisplayCurriculumResource read(String courseKey, String curricKey)
    {
        return super.readFirst(super.select()
			.where("userKey", Is.EQUAL, Preferences.getUserKey(this.getContext()))
			.where("curricKey", Is.EQUAL, curricKey)
            .where("courseKey", Is.EQUAL, courseKey));
    }

    /**
     * Ignores the course and matches only Module rows, so the first Module with this key in any
     * course is returned.
     */
    @Deprecated
    public DisplayCurriculumResource read(String curricKey)
    {
        return super.readFirst(super.select()
                .where("userKey", Is.EQUAL, Preferences.getUserKey(this.getContext()))
                .where("curricKey", Is.EQUAL, curricKey)
                .where("curriculumKind", Is.EQUAL, CurriculumKind.Module));
    }

    /**
     * Same as the two-key read, limited to Composite rows.
     */
    public DisplayCurriculumResource readChapter(String courseKey, String curricKey)
    {
        return super.readFirst(super.select()
                .where("userKey", Is.EQUAL, Preferences.getUserKey(this.getContext()))
                .where("curricKey", Is.EQUAL, curricKey)
                .where("courseKey", Is.EQUAL, courseKey)
                .where("curriculumKind", Is.EQUAL, CurriculumKind.Composite));
    }

    /**
     * Returns the direct children of the given parent key for the current user; delete uses it for
     * its cascade.
     */
    public ArrayList<DisplayCurriculumResource> readAll(String parentKey)
	{
		return super.readAll(super.select()
			.where("userKey", Is.EQUAL, Preferences.getUserKey(this.getContext()))
			.where("parentKey", Is.EQUAL, parentKey));
	}

    public ArrayList<DisplayCurriculumResource> readAll(String parentKey, CurriculumKind kind)
    {
        return super.readAll(super.select()
                .where("userKey", Is.EQUAL, Preferences.getUserKey(this.getContext()))
                .where("parentKey", Is.EQUAL, parentKey)
                .where("curriculumKind", Is.EQUAL, kind));
    }

    /**
     * Filters by kind only, across all user keys.
     */
    public ArrayList<DisplayCurriculumResource> readAll(CurriculumKind kind)
    {
        return super.readAll(super.select().where("curriculumKind", Is.EQUAL, kind));
    }

    /**
     * Relies on SQLite's rule that a bare column next to MAX takes its value from the row holding
     * the maximum. So each curriculum key contributes the _id of its most recently accessed row,
     * newest first. Rows of all users are included.
     */
    private ArrayList<String> readOrderedIds()
    {
        ArrayList<String> ids = new ArrayList<>();
        SQLiteDatabase db = getDB();
        Cursor c = db.rawQuery("SELECT _id, MAX(lastAccess) 'lastAccess' FROM DisplayCurriculumResource GROUP BY curricKey ORDER BY lastAccess DESC", null);
        while (c.moveToNext())
            ids.add(c.getString(0));

        if (c != null) c.close();
        return ids;
    }

    /**
     * Returns the least recently accessed first, and null, not an empty list, when no rows exist.
     */
    public ArrayList<DisplayCurriculumResource> readAllOrdered()
    {
        // The ids pick one row per curriculum key; the final order comes from orderBy, not from
        // the order of the id list.
        ArrayList<String> ids = readOrderedIds();
        if (ids.size() > 0)
            return super.readAll(super.select().where("_id", Is.IN, ids.toArray()).orderBy("lastAccess", true));

        return null;
    }

    /**
     * Stamps the user key. For an id of 0 it borrows the id of the stored row with the same course
     * and curriculum key. Unlike createOrUpdate, status and children are written as passed.
     */
    public boolean update(DisplayCurriculumResource entity)
	{
        entity.setUserKey(Preferences.getUserKey(this.getContext()));

        if (entity.id == 0) {
            DisplayCurriculumResource oldEntity = read(entity.getCourseKey(), entity.getCurricKey());
			if (oldEntity != null)
				entity.id = oldEntity.id;
		}

		return super.update(entity);
	}

    /**
     * Does nothing when no stored row matches.
     */
    public void updateStatus(String courseKey, String curricKey, CurriculumStatus status)
    {
        DisplayCurriculumResource entity = read(courseKey, curricKey);
        if (entity != null) {
            entity.setStatus(status);
            update(entity);
        }
    }

    /**
     * A null entity is ignored. Otherwise status and size are set on the object and written
     * through update, which resolves an id of 0.
     */
    public void updateStatus(DisplayCurriculumResource entity, CurriculumStatus status, long size)
    {
        if (entity != null) {
            entity.setStatus(status);
            entity.setSize(size);
            update(entity);
        }
    }

    /**
     * Stamps the current time in epoch milliseconds; readOrderedIds ranks curriculum keys by this
     * value.
     */
    public void updateLastAccess(String courseKey, String curricKey)
    {
        DisplayCurriculumResource entity = read(courseKey, curricKey);
        if (entity != null) {
            entity.setLastAccess(new Date().getTime());
            update(entity);
        }
    }

    /**
     * Counts each curriculum key once, at its largest stored size, over all users. Example: key A
     * stored with sizes 10 and 30 plus key B with size 5 gives 35.
     */
    public long getTotalSize()
    {
        long size = 0;
        SQLiteDatabase db = getDB();
        Cursor c = db.rawQuery("SELECT SUM(size) FROM ( SELECT MAX(size) 'size' FROM DisplayCurriculumResource GROUP BY curricKey )", null);
        if (c.moveToNext())
            size = c.getLong(0);

        if (c != null) c.close();
        return size;
    }

    /**
     * A raw update of every Module row that bypasses the entity layer, so no user filter applies
     * and objects already in memory are not refreshed.
     */
    public void updateAllStatus(CurriculumStatus status, long size) {
        ContentValues values = new ContentValues();
        values.put("status", status.toString());
        values.put("size", size);

        SQLiteDatabase db = getDB();
        db.update("DisplayCurriculumResource", values, "curriculumKind = ?", new String[] { String.valueOf(CurriculumKind.Module) });
    }

    /**
     * Updates all rows sharing the entity's curriculum key, across courses and users. The values
     * are mirrored onto the object only when at least one row changed.
     */
    public void updateAllStatus(DisplayCurriculumResource entity, CurriculumStatus status, long size) {
        ContentValues values = new ContentValues();
        values.put("status", status.toString());
        values.put("size", size);

        SQLiteDatabase db = getDB();
        if (db.update("DisplayCurriculumResource", values, "curricKey = ?", new String[] { entity.getCurricKey() }) > 0) {
            entity.setStatus(status);
            entity.setSize(size);
        }
    }
}
