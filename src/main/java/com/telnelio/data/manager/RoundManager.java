/*
 * Saves rounds with their nested questions and answers for the current user. Stored rows are
 * matched by round id, and through QuestionManager and AnswerManager by question and answer ids.
 * createOrUpdate reuses stored ids so that saving updates rows in place. deleteAndCreate removes
 * the stored round and its matching stored children before inserting afresh.
 */
package com.telnelio.data.manager;

import android.content.Context;

import com.telnelio.data.rest.AnswerResource;
import com.telnelio.data.rest.QuestionResource;
import com.telnelio.data.rest.RoundResource;
import com.telnelio.utils.Preferences;

import org.droidparts.persist.sql.EntityManager;
import org.droidparts.persist.sql.stmt.Is;
import org.droidparts.persist.sql.stmt.Where;

public class RoundManager extends EntityManager<RoundResource> {

    public RoundManager(Context context) {
        super(RoundResource.class, context);
    }

    /**
     * Prepares the round and stamps the user key on every question and answer before inserting;
     * the ids of nested objects are not looked up.
     */
    public boolean create(RoundResource entity){
        entity.prepare();
        entity.setUserKey(Preferences.getUserKey(this.getContext()));
        for(QuestionResource q : entity.getQuestionList()){
            q.setUserKey(Preferences.getUserKey(this.getContext()));
            for(AnswerResource a : q.getAnswerList()){
                a.setUserKey(Preferences.getUserKey(this.getContext()));
            }
        }
        return super.create(entity);
    }

    public boolean deleteAndCreate(RoundResource entity){
        // The stored round is matched by roundId among the current user's rows.
        RoundResource old = super.readFirst(super.select()
				.where("roundId", Is.EQUAL, entity.getRoundId())
				.where("userKey", Is.EQUAL, Preferences.getUserKey(this.getContext())));

        if (old != null){
            QuestionManager qm = new QuestionManager(this.getContext());
            AnswerManager am = new AnswerManager(this.getContext());

            // Only stored questions and answers that also appear in the incoming round are
            // removed; a stored question absent from the new list stays in the table.
            delete(old.id);
            for (QuestionResource qr: entity.getQuestionList()){
                QuestionResource qOld = qm.readByQuestionId(entity.getRoundId(), qr.getQuestionId());
                // Answers are deleted before their question, and only for questions that exist in
                // storage.
                if (qOld != null){
                    for (AnswerResource ar: qr.getAnswerList()){
                        AnswerResource aOld = am.readByAnswerId(entity.getRoundId(), qr.getQuestionId(), ar.getAnswerId());
                        if (aOld != null){
                            am.delete(aOld.id);
                        }
                    }
                    qm.delete(qOld.id);
                }
            }
        }

        // Runs whether or not a stored round was found.
        return create(entity);
    }

    /**
     * Copies stored ids onto the round, its questions and its answers, and sets each child's round
     * and question ids from its parent, so the cascading save updates rows instead of duplicating
     * them. Example: incoming question 7 in round 3 takes the id of the stored row for round 3,
     * question 7.
     */
    public boolean createOrUpdate(RoundResource r){
        r.setUserKey(Preferences.getUserKey(this.getContext()));

        // Uses the same filter as the lookup in deleteAndCreate, written as a combined Where.
        RoundResource old = super.readFirst(super.select().where(new Where("roundId", Is.EQUAL, r.getRoundId())
                .and("userKey", Is.EQUAL, Preferences.getUserKey(this.getContext()))));
        if (old != null){
            r.id = old.id;
        }
        QuestionManager qDb = new QuestionManager(this.getContext());
        AnswerManager aDb = new AnswerManager(this.getContext());
        QuestionResource qOld;
        AnswerResource aOld;
        for (QuestionResource q: r.getQuestionList()){
            qOld = qDb.readByQuestionId(r.getRoundId(), q.getQuestionId());
            if (qOld != null){
                q.id = qOld.id;
            }
            q.setUserKey(Preferences.getUserKey(this.getContext()));
            q.setRoundId(r.getRoundId());
            q.prepare();
            for (AnswerResource a: q.getAnswerList()){
                aOld = aDb.readByAnswerId(r.getRoundId(), q.getQuestionId(), a.getAnswerId());
                if (aOld != null){
                    a.id = aOld.id;
                }
                a.setUserKey(Preferences.getUserKey(this.getContext()));
                a.setRoundId(r.getRoundId());
                a.setQuestionId(q.getQuestionId());
            }
        }

        //Insert on sqlite
        return super.createOrUpdate(r);
    }

    /**
     * Limited to the current user's rows.
     */
    public RoundResource readByRoundId(long roundId){
        return readFirst(select().where("roundId", Is.EQUAL, roundId)
                .where("userKey", Is.EQUAL, Preferences.getUserKey(this.getContext())));
    }
}
