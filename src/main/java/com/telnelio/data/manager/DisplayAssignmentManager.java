/*
 * Stores display assignments for each user and returns them with their curriculum module attached.
 * The module is found through DisplayCurriculumManager by course key and the assignment's
 * parentKey. Writes stamp the current user key from Preferences and, when the entity has no id
 * yet, take the id of the stored row with the same course and assignment key, so a save overwrites
 * that row instead of adding one. readAllByParent runs a raw SQL join over the curriculum and
 * assignment tables to choose ids, then loads those entities. readLearning finds the Learning
 * assignment that shares a curriculum with a given assignment.
 */
package com.telnelio.data.manager;

import android.content.Context;
import android.database.Cursor;

import com.telnelio.data.rest.DisplayAssignmentResource;
import com.telnelio.utils.Preferences;

import java.util.ArrayList;

import org.droidparts.persist.sql.EntityManager;
import org.droidparts.persist.sql.stmt.Is;
import org.droidparts.persist.sql.stmt.Select;

public class DisplayAssignmentManager extends EntityManager<DisplayAssignmentResource> {
    public DisplayAssignmentManager(Context context) {
        super(DisplayAssignmentResource.class, context);
    }

    /**
     * Filters on the current user, assignment key and course key. A module is attached only when a
     * row is found; otherwise null is returned.
     */
    public DisplayAssignmentResource read(String courseKey, String assignmentKey) {
        Select<DisplayAssignmentResource> select = this.select()
                .where("userKey", Is.EQUAL, Preferences.getUserKey(getContext()))
                .where("assignmentKey", Is.EQUAL, assignmentKey)
                .where("courseKey", Is.EQUAL, courseKey);

        DisplayAssignmentResource resource = readFirst(select);

        DisplayCurriculumManager displayCurriculumManager = new DisplayCurriculumManager(getContext());
        if(resource != null){
            resource.setModule(displayCurriculumManager.read(courseKey, resource.getParentKey()));
        }

        return resource;
    }

    /**
     * Unlike read, this matches on assignment key alone, so the first row of any user or course
     * can come back; courseKey is used only to look up the module.
     */
    public DisplayAssignmentResource readForAllUsers(String courseKey, String assignmentKey) {
        Select<DisplayAssignmentResource> select = this.select()
                .where("assignmentKey", Is.EQUAL, assignmentKey);

        DisplayAssignmentResource resource = readFirst(select);

        DisplayCurriculumManager displayCurriculumManager = new DisplayCurriculumManager(getContext());
        if(resource != null){
            resource.setModule(displayCurriculumManager.read(courseKey, resource.getParentKey()));
        }

        return resource;
    }

    /**
     * Deletes the current user's stored row with this assignment key, whatever its course. It then
     * saves through createOrUpdate, which stamps the user key, prepares the entity and looks for
     * an id to reuse.
     */
    public void deleteAndCreate(DisplayAssignmentResource assignmentResource) {
        DisplayAssignmentResource storedAssignment = this.readFirst(select()
                .where("userKey", Is.EQUAL, Preferences.getUserKey(getContext()))
                .where("assignmentKey", Is.EQUAL, assignmentResource.getAssignmentKey()));
        if(storedAssignment != null) {
            this.delete(storedAssignment.id);
        }

        this.createOrUpdate(assignmentResource);
    }

    @Override
    public boolean createOrUpdate(DisplayAssignmentResource displayAssignment) {
        DisplayAssignmentResource read;

        // Stamping here keeps the saved row visible to read and readAll, which filter on the
        // current user key.
        displayAssignment.setUserKey(Preferences.getUserKey(getContext()));
        displayAssignment.prepare();

        // An id of 0 means the entity is not yet tied to a row. Only then is the stored row for
        // this course and assignment key looked up and its id copied, so the base createOrUpdate
        // updates that row.
        if (displayAssignment.id == 0){
            read = read(displayAssignment.getCourseKey(), displayAssignment.getAssignmentKey());
            if(read != null) {
                displayAssignment.id = read.id;
            }
        }

        return super.createOrUpdate(displayAssignment);
    }

    /**
     * An assignment's parentKey holds the curricKey of the curriculum it belongs to, as the join
     * in readIds shows.
     */
    public ArrayList<DisplayAssignmentResource>readAll(String parentKey) {
        Select<DisplayAssignmentResource> syncResourceSelect = this.select()
                .where("userKey", Is.EQUAL, Preferences.getUserKey(getContext()))
                .where("parentKey", Is.EQUAL, parentKey);
        return readAll(syncResourceSelect);
    }

    /**
     * Collects the row ids, as strings, of the assignments shown under one chapter of a course for
     * the current user.
     */
    private ArrayList<String> readIds(String chapterKey, String courseKey) {
        ArrayList<String> result = new ArrayList<String>();

        String loggedInUserKey = Preferences.getUserKey(getContext());

        // The first part finds, for each curriculum in the course, the non-expired assignment with
        // the highest _id. It keeps that assignment only if its type is Learning, TimedAssessment
        // or Refresher and its curriculum's parentKey is the chapter. The UNION then adds every
        // non-expired Assessment under the chapter, and duplicate ids are dropped. Example: a
        // curriculum holding Learning 5, Assessment 7 and Refresher 9 yields 9 and 7, and 5 is
        // left out.
        String rawQuery = "SELECT DisplayAssignmentResource._id " +
                "FROM   DisplayCurriculumResource, " +
                "       DisplayAssignmentResource, " +
                "       ( " +
                "                     SELECT   MAX(DisplayAssignmentResource._id) 'max_id' " +
                "                     FROM     DisplayCurriculumResource, " +
                "                              DisplayAssignmentResource " +
                "                     WHERE    DisplayAssignmentResource.parentKey = DisplayCurriculumResource.curricKey " +
                "                     AND      DisplayAssignmentResource.courseKey = ? " +
                "                     AND      DisplayCurriculumResource.userKey = ? " +
                "                     AND      DisplayAssignmentResource.userKey = ? " +
                "                     AND      DisplayAssignmentResource.assignmentStatus != 'EXPIRED' " +
                "                     GROUP BY DisplayCurriculumResource.curricKey " +
                "       ) " +
                "WHERE  DisplayAssignmentResource._id = max_id " +
                "AND    DisplayAssignmentResource.parentKey = DisplayCurriculumResource.curricKey " +
                "AND    (" +
                "                   DisplayAssignmentResource.type = 'Learning' " +
                "                   OR DisplayAssignmentResource.type = 'TimedAssessment'" +
                "                   OR DisplayAssignmentResource.type = 'Refresher' " +
                "       ) " +
                "AND    DisplayCurriculumResource.parentKey = ? " +
                "AND    DisplayAssignmentResource.courseKey = ? " +
                "AND    DisplayCurriculumResource.userKey = ? " +
                "UNION " +
                "SELECT DisplayAssignmentResource._id " +
                "FROM   DisplayCurriculumResource, " +
                "       DisplayAssignmentResource " +
                "WHERE  DisplayAssignmentResource.parentKey = DisplayCurriculumResource.curricKey " +
                "AND    DisplayAssignmentResource.assignmentStatus != 'EXPIRED' " +
                "AND    DisplayAssignmentResource.type = 'Assessment' " +
                "AND    DisplayCurriculumResource.parentKey = ? " +
                "AND    DisplayAssignmentResource.courseKey = ? " +
                "AND    DisplayCurriculumResource.userKey = ?";

        // Bind order must follow the nine placeholders. First come courseKey and the logged-in
        // user twice for the subquery. Then each outer part takes chapterKey, courseKey and the
        // logged-in user. The chapterKey argument is compared with
        // DisplayCurriculumResource.parentKey.
        Cursor cursor  =  getDB().rawQuery(rawQuery, new String[] {
                courseKey,
                loggedInUserKey,
                loggedInUserKey,
                chapterKey,
                courseKey,
                loggedInUserKey,
                chapterKey,
                courseKey,
                loggedInUserKey});

        // Column 0 is _id, read as a string so it can feed the IN filter in readAllByParent.
        while(cursor.moveToNext()){
            result.add(cursor.getString(0));
        }

        if(cursor != null) {
            cursor.close();
        }

        return result;
    }

    /**
     * Returns null, not an empty list, when the query finds no ids, so callers must check for null
     * before they iterate.
     */
    public ArrayList<DisplayAssignmentResource>readAllByParent(String chapterKey, String courseKey) {

        ArrayList<String> ids = readIds(chapterKey, courseKey);

        ArrayList<DisplayAssignmentResource> result = null;

        if(ids.size() > 0) {
            // This loads only the ids chosen by readIds; the row order comes from this select, not
            // from the raw query.
            Select<DisplayAssignmentResource> syncResourceSelect = this.select()
                    .where("_id", Is.IN, ids.toArray());

            result = readAll(syncResourceSelect);

            DisplayCurriculumManager displayCurriculumManager = new DisplayCurriculumManager(getContext());
            // Each loaded assignment gets the module of the curriculum whose key is its parentKey
            // within courseKey.
            for (DisplayAssignmentResource resource : result) {
                resource.setModule(displayCurriculumManager.read(courseKey, resource.getParentKey()));
            }
        }
        return result;
    }

    /**
     * Returns the key of the current user's Learning assignment in the same curriculum as
     * assignmentKey. It returns null when there is none; when several Learning rows match, the
     * first row the cursor yields is used.
     */
    public String readLearning(String assignmentKey) {
        String learningAssignmentKey = null;

        String loggedInUserKey = Preferences.getUserKey(getContext());

        // The inner parentKey lookup is not limited to the current user; if several rows match it,
        // SQLite compares against the first row of that subquery.
        String learningKeyQuery = "SELECT assignmentKey " +
                "FROM DisplayAssignmentResource " +
                "WHERE userKey = ? " +
                "AND type = 'Learning' " +
                "AND parentKey = ( " +
                "SELECT parentKey " +
                "FROM DisplayAssignmentResource " +
                "WHERE assignmentKey = ? " +
                ")";

        Cursor cursor  =  getDB().rawQuery(learningKeyQuery, new String[] {loggedInUserKey, assignmentKey});

        if(cursor.moveToNext()){
            learningAssignmentKey = cursor.getString(0);
        }

        if(cursor != null) {
            cursor.close();
        }

        return learningAssignmentKey;
    }

    /**
     * Unlike createOrUpdate, this always takes the id of the stored row for this course and
     * assignment key, whatever id the entity already has. If no row is stored, the given id is
     * kept.
     */
    @Override
    public boolean update(DisplayAssignmentResource displayAssignment) {
        displayAssignment.setUserKey(Preferences.getUserKey(getContext()));
        DisplayAssignmentResource read = read(displayAssignment.getCourseKey(), displayAssignment.getAssignmentKey());

        if(read != null) {
            displayAssignment.id = read.id;
        }

        return super.update(displayAssignment);
    }
}
