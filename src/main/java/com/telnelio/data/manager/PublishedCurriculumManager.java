/*
 * Stores published curriculum resources per user and course. Before saving, it stamps the current
 * user key through the whole tree of learning units, questions and answers. deleteAndCreate
 * replaces a stored row only when the incoming version is newer. updateIndexImage changes just the
 * image index of an existing row, or inserts the resource when none exists.
 */
package com.telnelio.data.manager;

import android.content.Context;

import com.telnelio.data.rest.DisplayCurriculumResource;
import com.telnelio.data.rest.PublishedAnswerResource;
import com.telnelio.data.rest.PublishedCurriculumResource;
import com.telnelio.data.rest.PublishedLearningUnitResource;
import com.telnelio.data.rest.PublishedQuestionResource;
import com.telnelio.utils.Preferences;

import java.util.ArrayList;

import org.droidparts.persist.sql.EntityManager;
import org.droidparts.persist.sql.stmt.Is;

public class PublishedCurriculumManager extends EntityManager<PublishedCurriculumResource> {
    public PublishedCurriculumManager(Context context) {
        super(PublishedCurriculumResource.class, context);
    }

    /**
     * Only the learning unit list is null-checked; each unit's questions and each question's
     * answers must be non-null lists.
     */
    public boolean createOrUpdate(PublishedCurriculumResource entity) {
		entity.setUserKey(Preferences.getUserKey(this.getContext()));
		if (entity.getLearningUnits() != null)
			for (PublishedLearningUnitResource learningUnit: entity.getLearningUnits()) {
				learningUnit.setUserKey(Preferences.getUserKey(this.getContext()));
				for (PublishedQuestionResource question: learningUnit.getQuestions()) {
					question.setUserKey(Preferences.getUserKey(this.getContext()));
					for (PublishedAnswerResource answer: question.getAnswers()) {
						answer.setUserKey(Preferences.getUserKey(this.getContext()));
					}
				}
			}
		return super.createOrUpdate(entity);
	}

    public void deleteAndCreate(PublishedCurriculumResource resource, String courseKey) {
        resource.prepare();
        // Matching uses the course key passed in, not one read from the resource.
        PublishedCurriculumResource r = read(courseKey, resource.getKey());
        if (r != null) {
            // Equal or older versions leave storage untouched. Example: with stored version 3, an
            // incoming 3 is skipped, while an incoming 4 deletes the old row and inserts the new
            // one.
            if (r.getVersion() >= resource.getVersion())
                return;

            delete(r.id);
            createOrUpdate(resource);
        } else {
            createOrUpdate(resource);
        }
    }

    public void updateIndexImage(PublishedCurriculumResource resource, int index, String courseKey) {
        resource.prepare();
        PublishedCurriculumResource r = read(courseKey, resource.getKey());
        // When a stored row exists, only its image index is written, so the other fields of the
        // passed resource are not saved.
        if (r != null) {
            r.setImageIndex(index);
            super.update(r);
        } else {
            resource.setImageIndex(index);
            createOrUpdate(resource);
        }
    }

    /**
     * Ignores the course, so the first row with this key for the user is returned.
     */
    @Deprecated
    public PublishedCurriculumResource read(String key) {
        return readFirst(select()
                .where("userKey", Is.EQUAL, Preferences.getUserKey(this.getContext()))
                .where("key", Is.EQUAL, key));
    }

    public PublishedCurriculumResource read(String courseKey, String key) {
        return readFirst(select()
                .where("userKey", Is.EQUAL, Preferences.getUserKey(this.getContext()))
                .where("key", Is.EQUAL, key)
                .where("courseKey", Is.EQUAL, courseKey));
    }

    /**
     * Returns the current user's rows for one course and kind.
     */
    public ArrayList<PublishedCurriculumResource> readAll(String courseKey, DisplayCurriculumResource.CurriculumKind kind) {
        return super.readAll(super.select()
                .where("userKey", Is.EQUAL, Preferences.getUserKey(this.getContext()))
                .where("courseKey", Is.EQUAL, courseKey)
                .where("curriculumKind", Is.EQUAL, kind));
    }

    /**
     * Takes the id of the current user's stored row with the same key and course. If there is
     * none, the entity's id is left as it was.
     */
    public boolean update(PublishedCurriculumResource entity)
    {
        entity.setUserKey(Preferences.getUserKey(this.getContext()));

        PublishedCurriculumResource oldEntity = read(entity.getCourseKey(), entity.getKey());
        if (oldEntity != null)
            entity.id = oldEntity.id;

        return super.update(entity);
    }
}
