/*
 * Chooses the first screen for a course by loading its curricula through CourseCurriculumManager.
 * When there is exactly one curriculum, it skips the curricula list and opens that curriculum's
 * chapters directly. Every call returns a successful NavigationResult.
 */
package com.telnelio.logic.states;

import android.content.Context;
import android.content.Intent;

import com.telnelio.data.manager.CourseCurriculumManager;
import com.telnelio.data.rest.CourseCurriculumResource;
import com.telnelio.logic.AbstractStateController;
import com.telnelio.logic.IntentFactory;
import com.telnelio.logic.NavigationResult;

import java.util.ArrayList;

public class CourseStateController extends AbstractStateController {

    private Context mContext;

    public CourseStateController(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * The action string is ignored; only args[0], the course key as a String, is read.
     */
    @Override
    public NavigationResult navigateTo(String toAction, Object... args) {
        NavigationResult result;
        String courseKey = (String) args[0];

        CourseCurriculumManager courseCurriculumManager = new CourseCurriculumManager(mContext);
        ArrayList<CourseCurriculumResource> courseCurricula = courseCurriculumManager.readAll(courseKey);
        Integer curriculumSize = courseCurricula.size();
        // If the curriculum is just one. Go directly to the list of chapters in the course.
        if (curriculumSize == 1) {
            CourseCurriculumResource courseCurriculum = courseCurricula.get(0);
            Intent intent = IntentFactory.getInstance().getChaptersIntent(mContext, courseKey, courseCurriculum.getCurriculumKey());
            result = new NavigationResult(true, "", intent);
        }
        // Otherwise, go to the curricula view.
        else {
            Intent intent = IntentFactory.getInstance().getCurriculaIntent(mContext, courseKey);
            result = new NavigationResult(true, "", intent);
        }
        return result;
    }

}
