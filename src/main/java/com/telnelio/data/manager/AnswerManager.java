/*
 * Saves answer records with DroidParts and finds one by round, question and answer ids, limited to
 * the user key stored in Preferences.
 */
package com.telnelio.data.manager;

import android.content.Context;

import com.telnelio.data.rest.AnswerResource;
import com.telnelio.utils.Preferences;

import org.droidparts.persist.sql.EntityManager;
import org.droidparts.persist.sql.stmt.Is;

public class AnswerManager extends EntityManager<AnswerResource> {
    public AnswerManager(Context context) {
        super(AnswerResource.class, context);
    }

    /**
     * The user key is read from Preferences on each call, so the lookup follows the current user
     * at call time; when several rows match, the first one is returned.
     */
    public AnswerResource readByAnswerId(long roundId, long questionId, long answerId) {
        return super.readFirst(super.select()
                .where("userKey", Is.EQUAL, Preferences.getUserKey(getContext()))
                .where("roundId", Is.EQUAL, roundId)
                .where("questionId", Is.EQUAL, questionId)
                .where("answerId", Is.EQUAL, answerId));
    }
}
