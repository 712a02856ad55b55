/*
 * Reads and saves the current user's question rows, which are keyed by round id and question id.
 */
package com.telnelio.data.manager;

import android.content.Context;

import com.telnelio.data.rest.QuestionResource;
import com.telnelio.utils.Preferences;

import org.droidparts.persist.sql.EntityManager;
import org.droidparts.persist.sql.stmt.Is;

public class QuestionManager extends EntityManager<QuestionResource>{

	public QuestionManager(Context context) {
		super(QuestionResource.class, context);
	}

    /**
     * Round id, question id and user key must all match; returns null otherwise.
     */
    public QuestionResource readByQuestionId(long roundId, long questionId){
        return super.readFirst(select().where("roundId", Is.EQUAL, roundId)
                .where("questionId", Is.EQUAL, questionId)
				.where("userKey", Is.EQUAL, Preferences.getUserKey(this.getContext())));
    }

	/**
	 * No stored row is looked up here, so whether this updates or inserts depends on the id
	 * already set on the question.
	 */
	public boolean createOrUpdate(QuestionResource question){
		question.setUserKey(Preferences.getUserKey(this.getContext()));
		question.prepare();
		return super.createOrUpdate(question);
	}

}
