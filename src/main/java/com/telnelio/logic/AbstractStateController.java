/*
 * Base class for state controllers: each keeps the Context it was built with and turns an action
 * name plus loosely typed arguments into a NavigationResult. The int state codes and action
 * strings below are the keys callers use to pick a controller and an action.
 */
package com.telnelio.logic;

import android.content.Context;

public abstract class AbstractStateController {

	protected static final int STATE_ASSIGNMENTS = 3;
	
	protected static final int STATE_COURSES = 1;
	protected static final int STATE_QUESTIONS = 5;
	protected static final int STATE_REVIEWS = 7;
	
	protected static final String ACTION_ON_LEARN_CLICKED = "OnLearnClicked";
	protected static final String ACTION_ON_REVIEW_CLICKED = "OnReviewClicked";
	protected static final String ACTION_ON_COURSE_SELECTED = "OnCourseSelected";
	protected static final String ACTION_ON_QUESTION_ANSWERED = "OnQuestionAnswered";
	
	protected Context mContext;
	
	public AbstractStateController(Context context) {
		mContext = context;
	}
	
	public abstract NavigationResult navigateTo(String action, Object... args);
}
