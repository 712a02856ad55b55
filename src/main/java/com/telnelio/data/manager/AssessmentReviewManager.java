/*
 * Saves assessment reviews for each user. create stamps the current user key from Preferences, and
 * read filters on that key and an assignment key, so a user reads back only reviews saved under
 * their own key.
 */
package com.telnelio.data.manager;

import android.content.Context;

import com.telnelio.data.rest.AssessmentReviewResource;
import com.telnelio.utils.Preferences;

import org.droidparts.persist.sql.EntityManager;
import org.droidparts.persist.sql.stmt.Is;
import org.droidparts.persist.sql.stmt.Select;

public class AssessmentReviewManager extends EntityManager<AssessmentReviewResource> {
    public AssessmentReviewManager(Context context) {
        super(AssessmentReviewResource.class, context);
    }

    public AssessmentReviewResource read(String assignmentKey) {
        Select<AssessmentReviewResource> select = this.select()
                .where("userKey", Is.EQUAL, Preferences.getUserKey(getContext()))
                .where("assignmentKey", Is.EQUAL, assignmentKey);

        return readFirst(select);
    }

    @Override
    public boolean create(AssessmentReviewResource resource) {
        // The stamp has to come before the insert, because read filters on this user key and would
        // not find the row without it.
        resource.setUserKey(Preferences.getUserKey(getContext()));
        return super.create(resource);
    }


}
