/*
 * Keeps courses for each user and matches them against a list passed in by the caller. create
 * inserts only when no equal course is stored for the course's own user key and key.
 * removeIfNotInList deletes stored courses that are missing from the list and returns the entries
 * not yet stored. Reads filter by the current user key from Preferences, by a user key the caller
 * gives, or by key alone.
 */
package com.telnelio.data.manager;

import android.content.Context;

import com.telnelio.data.rest.CourseResource;
import com.telnelio.utils.Preferences;

import java.util.ArrayList;

import org.droidparts.persist.sql.EntityManager;
import org.droidparts.persist.sql.stmt.Is;
import org.droidparts.persist.sql.stmt.Select;

public class CourseManager extends EntityManager<CourseResource> {

    public CourseManager(Context context) {
        super(CourseResource.class, context);
    }
    /**
     * Matches on key alone, so the first matching course of any user can come back.
     */
    public CourseResource readForAllUsers(String key) {
        Select<CourseResource> select = this.select()
                .where("key", Is.EQUAL, key);

        return readFirst(select);
    }

    public CourseResource read(String key) {
        Select<CourseResource> select = this.select()
                .where("userKey", Is.EQUAL, Preferences.getUserKey(getContext()))
                .where("key", Is.EQUAL, key);

        return readFirst(select);
    }

    public ArrayList<CourseResource> readAll(String userKey) {
        Select<CourseResource> select = this.select()
                .where("userKey", Is.EQUAL, userKey);
        return readAll(select);
    }

    @Override
    public boolean create(CourseResource courseContext) {
        // Because the result starts as false, finding an equal stored course makes create return
        // false without writing anything.
        boolean result = false;

        //Check if the course exists in local db
        CourseResource readResource = readFirst(select().where("userKey", Is.EQUAL, courseContext.getUserKey()).where("key", Is.EQUAL, courseContext.getKey()));
        if (readResource != null) {
            if (!readResource.equals(courseContext)) {
                result = super.create(courseContext);
            }
        } else {
            //insert
            result = super.create(courseContext);
        }

        return result;
    }

    public ArrayList<CourseResource> removeIfNotInList(String userKey, ArrayList<CourseResource> cloudCourseContexts) {
        Select<CourseResource> select = this.select()
                .where("userKey", Is.EQUAL, userKey);

        // The work is done on a shallow clone, so the caller's list stays as it was; contains and
        // remove rely on CourseResource.equals. Example: with A and B stored and B and C passed
        // in, A is deleted, B is removed from the copy, and [C] is returned.
        ArrayList<CourseResource> result = (ArrayList<CourseResource>) cloudCourseContexts.clone();

        for (CourseResource course : readAll(select)) {
            if(!result.contains(course)){
                //The course is not in the cloud list, so delete it
                delete(course.id);
            }else{
                //The course is in the cloud result, no need to trigger creation
                result.remove(course);
            }
        }

        return result;
    }

    /**
     * Deletes the stored rows of the courses in the given list and returns a shallow copy of that
     * list.
     */
    public ArrayList<CourseResource> removeAll(String userKey, ArrayList<CourseResource> cloudCourseContexts) {
        Select<CourseResource> select = this.select();

        ArrayList<CourseResource> result = (ArrayList<CourseResource>) cloudCourseContexts.clone();

        delete(result);

        return result;
    }
}
