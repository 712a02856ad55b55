/*
 * Persists the current user's responses to questions within rounds, keeping one row per pair of
 * round id and question id. Each response is saved together with its answer responses.
 */
package com.telnelio.data.manager;

import android.content.Context;

import com.telnelio.data.rest.AnswerResponseResource;
import com.telnelio.data.rest.QuestionResponseResource;
import com.telnelio.utils.Preferences;

import org.droidparts.persist.sql.EntityManager;
import org.droidparts.persist.sql.stmt.Is;

public class QuestionResponseManager extends EntityManager<QuestionResponseResource>{
	
	public QuestionResponseManager(Context context){
		super(QuestionResponseResource.class, context);
	}

	public QuestionResponseResource read(long roundId, long questionId){
		return super.readFirst(super.select()
				.where("roundId", Is.EQUAL, roundId)
                .where("questionId", Is.EQUAL, questionId)
                .where("userKey", Is.EQUAL, Preferences.getUserKey(this.getContext())));
	}

	/**
	 * Returns the stored response, or a new unsaved one carrying the two ids; nothing is written
	 * until createOrUpdate.
	 */
	public QuestionResponseResource readOrCreate(long roundId, long questionId){
		QuestionResponseResource qr = read(roundId, questionId);
		if (qr == null){
			qr = new QuestionResponseResource();
			qr.setRoundId(roundId);
			qr.setQuestionId(questionId);
		}

		return qr;
	}

	public boolean createOrUpdate(QuestionResponseResource r){
		String userKey = Preferences.getUserKey(this.getContext());
		r.setUserKey(userKey);
		// The answer list may be null; when present, each answer gets the same user key.
		if(r.getAnswerList() != null) {
			for(AnswerResponseResource a: r.getAnswerList()) {
				a.setUserKey(userKey);
			}
		}

		// Taking the stored row's id makes the save update the existing pair instead of adding a
		// second row for the same round and question.
		QuestionResponseResource old = read(r.getRoundId(), r.getQuestionId());
		if (old != null){
			r.id = old.id;
		}

		//Insert on sqlite
		return super.createOrUpdate(r);
	}
}
