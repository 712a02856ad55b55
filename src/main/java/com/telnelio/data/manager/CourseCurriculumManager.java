/*
 * Keeps course curriculum rows for each user. Each read filters on the current user key from
 * Preferences and on one of three things: a curriculum key, a curriculum key with a course key, or
 * a course key. create stamps that user key and then looks for a row with the same key before it
 * inserts.
 */
package com.telnelio.data.manager;

import android.content.Context;

import com.telnelio.data.rest.CourseCurriculumResource;
import com.telnelio.utils.Preferences;

import java.util.ArrayList;

import org.droidparts.persist.sql.EntityManager;
import org.droidparts.persist.sql.stmt.Is;
import org.droidparts.persist.sql.stmt.Select;

public class CourseCurriculumManager extends EntityManager<CourseCurriculumResource> {

    public CourseCurriculumManager(Context context) {
        super(CourseCurriculumResource.class, context);
    }

    public CourseCurriculumResource read(String key) {
        Select<CourseCurriculumResource> select = this.select()
                .where("userKey", Is.EQUAL, Preferences.getUserKey(getContext()))
                .where("key", Is.EQUAL, key);

        return readFirst(select);
    }

    /**
     * Looks the row up by the pair of curriculum key and course key and not by its own key.
     */
    public CourseCurriculumResource readByCurriculumKey(String curriculumKey, String courseKey) {
        Select<CourseCurriculumResource> select = this.select()
                .where("userKey", Is.EQUAL, Preferences.getUserKey(getContext()))
                .where("curriculumKey", Is.EQUAL, curriculumKey)
                .where("courseKey", Is.EQUAL, courseKey);

        return readFirst(select);
    }

    /**
     * parentKey is compared with the courseKey column, so this lists the current user's curricula
     * for one course.
     */
    public ArrayList<CourseCurriculumResource> readAll(String parentKey) {
        Select<CourseCurriculumResource> select = this.select()
                .where("userKey", Is.EQUAL, Preferences.getUserKey(getContext()))
                .where("courseKey", Is.EQUAL, parentKey);
        return readAll(select);
    }

    @Override
    public boolean create(CourseCurriculumResource courseCurriculumResource) {
        final boolean result;

        courseCurriculumResource.setUserKey(Preferences.getUserKey(getContext()));

        //Check if the curriculum exists in local db
        CourseCurriculumResource readResource = readFirst(select().where("key", Is.EQUAL, courseCurriculumResource.getKey()));
        // The earlier lookup matches on key alone, across all users. Every branch inserts the
        // incoming row. Only when the stored row equals it is the stored row deleted first, so a
        // stored row that differs but has the same key stays next to the new one.
        if (readResource != null) {
            if (readResource.equals(courseCurriculumResource)) {
                delete(readResource.id);
                result = super.create(courseCurriculumResource);
            } else {
                result = super.create(courseCurriculumResource);
            }
        } else {
            result = super.create(courseCurriculumResource);
        }
        return result;
    }
}
