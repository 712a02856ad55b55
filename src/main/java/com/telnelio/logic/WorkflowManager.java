/*
 * Routes UI events to state controllers. Each of the four public handlers pairs a fixed state code
 * with an action name and forwards its varargs to the controller registered under that code. Any
 * exception from a controller is logged and turned into a null result, so callers must check for
 * null before using the NavigationResult.
 */
package com.telnelio.logic;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.telnelio.logic.states.AssignmentStateController;
import com.telnelio.logic.states.CourseStateController;
import com.telnelio.logic.states.QuestionsStateController;
import com.telnelio.logic.states.ReviewsStateController;

public class WorkflowManager {

	private static final String TAG = WorkflowManager.class.getSimpleName();
	
	private Context mContext;
	
	/**
	 * Keyed by the STATE_ codes from AbstractStateController, with one controller per code built
	 * in initialize, all sharing mContext.
	 */
	private SparseArray<AbstractStateController> mStateControllers;
	
	public WorkflowManager(Context context) {
		mContext = context;
		initialize();
	}
	
	private void initialize() {
		
		mStateControllers = new SparseArray<AbstractStateController>();
		
		// Set the state controllers
		mStateControllers.put(AbstractStateController.STATE_COURSES, new CourseStateController(mContext));
		mStateControllers.put(AbstractStateController.STATE_ASSIGNMENTS, new AssignmentStateController(mContext));
		mStateControllers.put(AbstractStateController.STATE_QUESTIONS, new QuestionsStateController(mContext));
		mStateControllers.put(AbstractStateController.STATE_REVIEWS, new ReviewsStateController(mContext));
	}
	
	private NavigationResult navigate(int state, String action, Object... args) {
		
		AbstractStateController stateController;
		NavigationResult result;
		String errorMessage;
		
		result = null;
		
		// SparseArray.get returns null for a code with no controller; the call below then throws a
		// NullPointerException, which the catch logs before returning null.
		stateController = mStateControllers.get(state);
		
		try {
			// args is already an Object[], so it is passed on as the varargs array itself rather
			// than wrapped as a single element.
			result = stateController.navigateTo(action, args);
		} catch (Exception e) {
			
			errorMessage = e.getMessage();
			
			Log.e(TAG, errorMessage != null ? errorMessage :
				"unknown error");
		}	
		
		return result;
	}
	
	public NavigationResult onCourseSelected(Object... args) {
		
		return navigate(AbstractStateController.STATE_COURSES, AbstractStateController.ACTION_ON_COURSE_SELECTED, args);
	}
	
	public NavigationResult onLearnClicked(Object... args) {
		
		return navigate(AbstractStateController.STATE_ASSIGNMENTS, AbstractStateController.ACTION_ON_LEARN_CLICKED, args);
	}
	
	public NavigationResult onQuestionAnswered(Object... args) {
		
		return navigate(AbstractStateController.STATE_QUESTIONS, AbstractStateController.ACTION_ON_QUESTION_ANSWERED, args);
	}
	
	public NavigationResult onReviewClicked(Object... args) {
		
		return navigate(AbstractStateController.STATE_REVIEWS, AbstractStateController.ACTION_ON_REVIEW_CLICKED, args);
	}
}
