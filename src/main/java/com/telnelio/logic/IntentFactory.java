/*
 * Builds explicit Intents for the app's screens from one shared instance. A static initializer
 * creates that instance, and its constructor fills a map from short keys to custom action strings.
 * Every public getter passes one key to getIntent, which looks up the action, asks the
 * PackageManager which activities handle it and pins the intent to the first one in the calling
 * app's own package. The getter then adds task flags and the id extras that screen needs. A key
 * with no entry in the map makes getIntent throw a RuntimeException instead of returning an
 * intent.
 */
package com.telnelio.logic;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

public class IntentFactory {

	private final static String TAG = IntentFactory.class.getSimpleName();
	
	/**
	 * Keys are used only inside this class: each is paired with an action in loadActions, and a
	 * getter that passes a key missing from that map throws at run time.
	 */
	private static final String CHAPTERS_KEY = "chapters";
	private static final String AVATAR_MESSAGE_KEY = "avatar_message";
	private static final String MODULE_COMPLETE_KEY = "module_complete";
	private static final String MODULE_INFO_KEY = "module_info";
	private static final String LOGIN_KEY = "login";
	private static final String COURSES_KEY = "courses";
	private static final String CURRICULUMS_KEY = "curricula";
	private static final String MODULES_KEY = "modules";
	private static final String MODULE_INTRODUCTION_KEY = "module_introduction";
	private static final String MODAL_QUESTION_INTRO_KEY = "modal_question_intro_key";
	/**
	 * Action strings are matched against installed activities' intent filters in getIntent, so an
	 * activity in this package must declare the same action for the intent to be pinned to a
	 * class.
	 */
	private static final String MODULE_COMPLETE_ACTION = "com.telnelio.action.MODULE_COMPLETE";
	private static final String MODULE_INTRODUCTION_ACTION = "com.telnelio.action.MODULE_INTRODUCTION";
	private static final String AVATAR_MESSAGE_ACTION = "com.telnelio.action.AVATAR_MESSAGE";
	private static final String QUESTION_MASTERED_ACTION = "com.telnelio.action.QUESTION_MASTERED";
	
	private static final String COURSES_ACTION = "com.telnelio.action.COURSES";
	private static final String ROUND_REVIEW_QUESTION_KEY = "round_review_question";
	private static final String ROUND_REVIEW_QUESTION_ACTION = "com.telnelio.action.ROUND_REVIEW_QUESTION";
	private static final String ROUND_REVIEW_ADDITIONAL_LEARNING_KEY = "round_review_additional_learning";
	private static final String ROUND_REVIEW_ADDITIONAL_LEARNING_ACTION = "com.telnelio.action.ROUND_REVIEW_ADDITIONAL_LEARNING";
	private static final String ROUND_REVIEW_EXPLANATION_KEY = "round_review_explanation";
	private static final String ROUND_REVIEW_EXPLANATION_ACTION = "com.telnelio.action.ROUND_REVIEW_EXPLANATION";
	private static final String ROUND_REVIEW_KEY = "round_review";
	private static final String ROUND_REVIEW_ACTION = "com.telnelio.action.ROUND_REVIEW";
	
	
	private static final String REVIEW_MODULE_KEY = "review_module";
	private static final String REVIEW_MODULE_EXPLANATION_KEY = "review_module_explanation";
	private static final String REVIEW_MODULE_ADDITIONAL_LEARNING_KEY = "review_module_additional_learning";
	private static final String REVIEW_MODULE_EXPLANATION_ACTION = "com.telnelio.action.REVIEW_MODULE_EXPLANATION";
	private static final String REVIEW_MODULE_ACTION = "com.telnelio.action.REVIEW_MODULE";
	private static final String REVIEW_MODULE_ADDITIONAL_LEARNING_ACTION = "com.telnelio.action.REVIEW_MODULE_ADDITIONAL_LEARNING";
	
	private static final String SETTINGS_KEY = "settings";
	private static final String STORAGE_KEY = "storage";
	private static final String SETTINGS_ACTION = "com.telnelio.action.SETTINGS";
	private static final String STORAGE_ACTION = "com.telnelio.action.STORAGE";
	private static final String QUESTION_KEY = "question_key";
	private static final String MODULE_INFO_ACTION = "com.telnelio.action.MODULE_INFO";
	
	private static final String QUESTION_ACTION = "com.telnelio.action.QUESTION";
	private static final String QUESTION_MASTERED_KEY = "question_mastered";
	
	private static final String CHAPTERS_ACTION = "com.telnelio.action.CHAPTERS";
	private static final String LOGIN_ACTION = "com.telnelio.action.LOGIN";
	private static final String CREDITS_KEY = "credits";
	private static final String CREDITS_ACTION = "com.telnelio.action.CREDITS";
	private static final String CURRICULUMS_ACTION = "com.telnelio.action.CURRICULUMS";
	private static final String MODULES_ACTION = "com.telnelio.action.MODULES";
	private static final String MODAL_QUESTION_INTRO_ACTION = "com.telnelio.action.MODAL_QUESTION_INTRO";
	
	
	/**
	 * Set once in the static block during class initialization, so getInstance never returns null
	 * and never creates a second instance.
	 */
	private static IntentFactory mInstance;
	
	/**
	 * Written only by loadActions during construction and only read afterwards.
	 */
	private HashMap<String, String> actions;
	
	static {
		mInstance = new IntentFactory();
	}
	
	private IntentFactory() {
		this.actions = new HashMap<String, String>();
		
		try {
			// If loadActions throws partway, the exception is logged and the map keeps only the
			// entries put before the failure; getters for the remaining keys then throw from
			// getIntent.
			loadActions();
		} catch (Exception e) {
			Log.e(TAG, "A problem has occurred while parsing the ");
			Log.e(TAG, e.getMessage());
		}
	}

	public static synchronized IntentFactory getInstance() {
		return mInstance;
	}
	
	/**
	 * Extra names are plain string literals repeated in every getter, so a name changed here must
	 * also change in the other getters and wherever the extras are read. The ids are stored as
	 * given, and a null id is stored as null.
	 */
	public Intent getQuestionIntent(Context context, String courseId,
			String curriculumId, String chapterId, String moduleId,
			String assignmentId, Long roundId, boolean hasShownModalIntroduction) {
		
		Intent intent;
		
		intent = getIntent(context, QUESTION_KEY);
		// Kept as a boolean extra beside the ids; the modal-intro, avatar, completion and
		// introduction getters below carry the same six ids without it.
		intent.putExtra("EXTRA_HAS_SHOWN_MODAL_INTRODUCTION_KEY", hasShownModalIntroduction);
		intent.putExtra("EXTRA_COURSE_KEY", courseId);
		intent.putExtra("EXTRA_CURRICULUM_KEY", curriculumId);
		intent.putExtra("EXTRA_CHAPTER_KEY", chapterId);
		intent.putExtra("EXTRA_MODULE_KEY", moduleId);
		intent.putExtra("EXTRA_ASSIGNMENT_KEY", assignmentId);
		// roundId has the static type Long, so Java picks the Serializable overload of putExtra,
		// and a null round id is stored rather than failing an unboxing.
		intent.putExtra("EXTRA_ROUND_ID", roundId);
		
		return intent;
	}
	
	public Intent getModalQuestionIntroIntent(Context context, String courseId, String curriculumId, String chapterId, String moduleId, String assignmentId, Long roundId) {

		Intent intent;
		
		intent = getIntent(context, MODAL_QUESTION_INTRO_KEY);

		intent.putExtra("EXTRA_COURSE_KEY", courseId);
		intent.putExtra("EXTRA_CURRICULUM_KEY", curriculumId);
		intent.putExtra("EXTRA_CHAPTER_KEY", chapterId);
		intent.putExtra("EXTRA_MODULE_KEY", moduleId);
		intent.putExtra("EXTRA_ASSIGNMENT_KEY", assignmentId);
		intent.putExtra("EXTRA_ROUND_ID", roundId);
		
		return intent;
	}
	
	public Intent getAvatarMessageIntent(Context context, String courseId, String curriculumId, String chapterId, String moduleId, String assignmentId, Long roundId) {

		Intent intent;
		
		intent = getIntent(context, AVATAR_MESSAGE_KEY);
		
		intent.putExtra("EXTRA_COURSE_KEY", courseId);
		intent.putExtra("EXTRA_CURRICULUM_KEY", curriculumId);
		intent.putExtra("EXTRA_CHAPTER_KEY", chapterId);
		intent.putExtra("EXTRA_MODULE_KEY", moduleId);
		intent.putExtra("EXTRA_ASSIGNMENT_KEY", assignmentId);
		intent.putExtra("EXTRA_ROUND_ID", roundId);
		
		return intent;
	}
	
	public Intent getModulesIntent(
			Context context, 
			String courseId, 
			String curriculumId, 
			String chapterId,
			boolean forceRefresh) {

		Intent intent;

		intent = getIntent(context, MODULES_KEY);

		// setFlags replaces any flags wholesale before NEW_TASK is added. With CLEAR_TOP, if this
		// screen already runs in the task, the activities above it are finished rather than a
		// second copy being stacked on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		intent.putExtra("EXTRA_COURSE_KEY", courseId);
		intent.putExtra("EXTRA_CURRICULUM_KEY", curriculumId);
		intent.putExtra("EXTRA_CHAPTER_KEY", chapterId);
		// Unlike the id extras, this name has no EXTRA_ prefix; the round review getter uses the
		// same name.
		intent.putExtra("FORCE_REFRESH", forceRefresh);
		
		return intent;
	}
	
	public Intent getCurriculaIntent(Context context, String courseId) {
		
		Intent intent;

		intent = getIntent(context, CURRICULUMS_KEY);

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		intent.putExtra("EXTRA_COURSE_KEY", courseId);

		return intent;
	}
	
	public Intent getChaptersIntent(
			Context context, String courseId, String curriculumId) {

		Intent intent;

		intent = getIntent(context, CHAPTERS_KEY);

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		intent.putExtra("EXTRA_COURSE_KEY", courseId);
		intent.putExtra("EXTRA_CURRICULUM_KEY", curriculumId);

		return intent;
	}
	
	/**
	 * CLEAR_TASK only takes effect together with NEW_TASK: the existing task is cleared and the
	 * login screen starts as its root, so Back cannot return to screens opened before it.
	 */
	public Intent getLoginIntent(Context context) {
		Intent intent;

		intent = getIntent(context, LOGIN_KEY);
		
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		
		return intent;
	}

	public Intent getModuleCompleteIntent(Context context, String courseId, String curriculumId, String chapterId, String moduleId, String assignmentId, Long roundId) {

		Intent intent;
		
		intent = getIntent(context, MODULE_COMPLETE_KEY);

		intent.putExtra("EXTRA_COURSE_KEY", courseId);
		intent.putExtra("EXTRA_CURRICULUM_KEY", curriculumId);
		intent.putExtra("EXTRA_CHAPTER_KEY", chapterId);
		intent.putExtra("EXTRA_MODULE_KEY", moduleId);
		intent.putExtra("EXTRA_ASSIGNMENT_KEY", assignmentId);
		intent.putExtra("EXTRA_ROUND_ID", roundId);
		
		return intent;
	}
	
	/**
	 * Same ids as the module-level getters but with no round id, and opened with the same
	 * CLEAR_TOP plus NEW_TASK flags as the list screens.
	 */
	public Intent getModuleInfoIntent(
			Context context, 
			String courseId, 
			String curriculumId, 
			String chapterId, 
			String moduleId,
			String assignmentId) {

		Intent intent;

		intent = getIntent(context, MODULE_INFO_KEY);

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		intent.putExtra("EXTRA_COURSE_KEY", courseId);
		intent.putExtra("EXTRA_CURRICULUM_KEY", curriculumId);
		intent.putExtra("EXTRA_CHAPTER_KEY", chapterId);
		intent.putExtra("EXTRA_MODULE_KEY", moduleId);
		intent.putExtra("EXTRA_ASSIGNMENT_KEY", assignmentId);

		return intent;
	}
	
	public Intent getModuleIntroductionIntent(
			Context context, 
			String courseId, 
			String curriculumId, 
			String chapterId, 
			String moduleId, 
			String assignmentId,
			Long roundId) {

		Intent intent;

		intent = getIntent(context, MODULE_INTRODUCTION_KEY);
		
		intent.putExtra("EXTRA_COURSE_KEY", courseId);
		intent.putExtra("EXTRA_CURRICULUM_KEY", curriculumId);
		intent.putExtra("EXTRA_CHAPTER_KEY", chapterId);
		intent.putExtra("EXTRA_MODULE_KEY", moduleId);
		intent.putExtra("EXTRA_ASSIGNMENT_KEY", assignmentId);
		intent.putExtra("EXTRA_ROUND_ID", roundId);

		return intent;
	}
	
	public Intent getCoursesIntent(Context context) {
		
		Intent intent;

		intent = getIntent(context, COURSES_KEY);

		// Clears the task like the login intent but without CLEAR_TOP, so the course list becomes
		// the new root activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

		return intent;
	}
	
	/**
	 * This getter carries no module id, and its question id is a String, while the round-review
	 * getters below take a Long question id under the same EXTRA_QUESTION_ID name.
	 */
	public Intent getReviewModuleAdditionalLearningIntent(Context context, String courseId, String curriculumId, String chapterId, String assignmentId, String questionId) {

		Intent intent;

		intent = getIntent(context, REVIEW_MODULE_ADDITIONAL_LEARNING_KEY);
		
		intent.putExtra("EXTRA_COURSE_KEY", courseId);
		intent.putExtra("EXTRA_CURRICULUM_KEY", curriculumId);
		intent.putExtra("EXTRA_CHAPTER_KEY", chapterId);
		intent.putExtra("EXTRA_ASSIGNMENT_KEY", assignmentId);
		intent.putExtra("EXTRA_QUESTION_ID", questionId);

		return intent;
	}
	
	public Intent getReviewModuleExplanationIntent(Context context, String courseId, String curriculumId, String chapterId, String moduleId, String assignmentId, String questionId) {

		Intent intent;

		intent = getIntent(context, REVIEW_MODULE_EXPLANATION_KEY);
		
		intent.putExtra("EXTRA_COURSE_KEY", courseId);
		intent.putExtra("EXTRA_CURRICULUM_KEY", curriculumId);
		intent.putExtra("EXTRA_CHAPTER_KEY", chapterId);
		intent.putExtra("EXTRA_MODULE_KEY", moduleId);
		intent.putExtra("EXTRA_QUESTION_ID", questionId);
		intent.putExtra("EXTRA_ASSIGNMENT_KEY", assignmentId);

		return intent;		
	}
	
	/**
	 * Carries a module id but neither a round id nor a question id.
	 */
	public Intent getReviewModuleIntent(Context context, String courseId, String curriculumId, String chapterId, String moduleId, String assignmentId) {
		Intent intent;

		intent = getIntent(context, REVIEW_MODULE_KEY);
		
		intent.putExtra("EXTRA_COURSE_KEY", courseId);
		intent.putExtra("EXTRA_CURRICULUM_KEY", curriculumId);
		intent.putExtra("EXTRA_CHAPTER_KEY", chapterId);
		intent.putExtra("EXTRA_MODULE_KEY", moduleId);
		intent.putExtra("EXTRA_ASSIGNMENT_KEY", assignmentId);

		return intent;
	}
	
	/**
	 * questionId and roundId both have the static type Long and go through the Serializable
	 * overload; displayCorrectFlags is passed through unchanged.
	 */
	public Intent getReviewQuestionAdditionalLearningIntent(Context context, String courseId, String curriculumId, String chapterId, String moduleId,  String assignmentId, Long roundId, Long questionId, boolean displayCorrectFlags) {
		
		Intent intent;

		intent = getIntent(context, ROUND_REVIEW_ADDITIONAL_LEARNING_KEY);
		
		intent.putExtra("EXTRA_COURSE_KEY", courseId);
		intent.putExtra("EXTRA_CURRICULUM_KEY", curriculumId);
		intent.putExtra("EXTRA_CHAPTER_KEY", chapterId);
		intent.putExtra("EXTRA_MODULE_KEY", moduleId);
		intent.putExtra("EXTRA_ASSIGNMENT_KEY", assignmentId);
		intent.putExtra("EXTRA_ROUND_ID", roundId);
		intent.putExtra("EXTRA_QUESTION_ID", questionId);
		intent.putExtra("EXTRA_DISPLAY_CORRECT_FLAGS", displayCorrectFlags);
		
		return intent;
	}
	
	public Intent getReviewQuestionIntent(Context context, String courseId, String curriculumId, String chapterId, String moduleId,  String assignmentId, Long roundId, boolean displayCorrectFlags) {
		
		Intent intent;
		
		intent = getIntent(context, ROUND_REVIEW_QUESTION_KEY);
		
		// Only CLEAR_TOP is set, with no NEW_TASK, so activities above an existing instance of
		// this screen in the current task are finished rather than a new copy being stacked.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("EXTRA_COURSE_KEY", courseId);
		intent.putExtra("EXTRA_CURRICULUM_KEY", curriculumId);
		intent.putExtra("EXTRA_CHAPTER_KEY", chapterId);
		intent.putExtra("EXTRA_MODULE_KEY", moduleId);
		intent.putExtra("EXTRA_ASSIGNMENT_KEY", assignmentId);
		intent.putExtra("EXTRA_ROUND_ID", roundId);
		intent.putExtra("EXTRA_DISPLAY_CORRECT_FLAGS", displayCorrectFlags);

		return intent;
	}
	
	public Intent getQuestionMasteredIntent(Context context, String courseId, String curriculumId, String chapterId, String moduleId,  String assignmentId, Long roundId, boolean lastQuestion) {
		
		Intent intent;
		
		intent = getIntent(context, QUESTION_MASTERED_KEY);
		
		intent.putExtra("EXTRA_COURSE_KEY", courseId);
		intent.putExtra("EXTRA_CURRICULUM_KEY", curriculumId);
		intent.putExtra("EXTRA_CHAPTER_KEY", chapterId);
		intent.putExtra("EXTRA_MODULE_KEY", moduleId);
		intent.putExtra("EXTRA_ASSIGNMENT_KEY", assignmentId);
		intent.putExtra("EXTRA_ROUND_ID", roundId);
		// lastQuestion travels as a boolean extra next to the same six ids the question intent
		// carries.
		intent.putExtra("EXTRA_LAST_QUESTION", lastQuestion);
		
		return intent;
	}
	
	public Intent getRoundReviewIntent(Context context, String courseId, String curriculumId, String chapterId, String moduleId, String assignmentId, Long roundId, boolean displayCorrectFlags, boolean forceRefresh) {
		
		Intent intent;
		
		intent = getIntent(context, ROUND_REVIEW_KEY);
		
		// Same CLEAR_TOP handling as the review question screen, plus FORCE_REFRESH under the same
		// unprefixed name the modules getter uses.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		intent.putExtra("EXTRA_COURSE_KEY", courseId);
		intent.putExtra("EXTRA_CURRICULUM_KEY", curriculumId);
		intent.putExtra("EXTRA_CHAPTER_KEY", chapterId);
		intent.putExtra("EXTRA_MODULE_KEY", moduleId);
		intent.putExtra("EXTRA_ASSIGNMENT_KEY", assignmentId);
		intent.putExtra("EXTRA_ROUND_ID", roundId);
		intent.putExtra("EXTRA_DISPLAY_CORRECT_FLAGS", displayCorrectFlags);
		intent.putExtra("FORCE_REFRESH", forceRefresh);
		
		return intent;
	}
	
	public Intent getReviewQuestionExplanation(Context context, String courseId, String curriculumId, String chapterId, String moduleId, String assignmentId, Long roundId, Long questionId, boolean displayCorrectFlags) {
		
		Intent intent;
		
		intent = getIntent(context, ROUND_REVIEW_EXPLANATION_KEY);
		
		intent.putExtra("EXTRA_COURSE_KEY", courseId);
		intent.putExtra("EXTRA_CURRICULUM_KEY", curriculumId);
		intent.putExtra("EXTRA_CHAPTER_KEY", chapterId);
		intent.putExtra("EXTRA_MODULE_KEY", moduleId);
		intent.putExtra("EXTRA_ASSIGNMENT_KEY", assignmentId);
		intent.putExtra("EXTRA_ROUND_ID", roundId);
		intent.putExtra("EXTRA_QUESTION_ID", questionId);
		intent.putExtra("EXTRA_DISPLAY_CORRECT_FLAGS", displayCorrectFlags);

		return intent;
	}
	
	/**
	 * Settings, credits and storage intents get neither flags nor extras; they are returned
	 * exactly as getIntent built them.
	 */
	public Intent getSettingsIntent(Context context) {
		
		return getIntent(context, SETTINGS_KEY);
	}
	
	public Intent getCreditsIntent(Context context) {
		
		return getIntent(context, CREDITS_KEY);
	}
	
	public Intent getStorageIntent(Context context) {
		
		return getIntent(context, STORAGE_KEY);
	}
	
	/**
	 * Example: getIntent(context, SETTINGS_KEY) looks up the settings action, queries activities
	 * for it and, if one in this package matches, returns an intent with both the action and that
	 * class name set. If the key is mapped but no activity in this package matches, the intent
	 * comes back with only its action set.
	 */
	private Intent getIntent(Context context, String actionKey) {
		
		Intent intent = null;
		
		if (actions.containsKey(actionKey)) {
			
			PackageManager manager = context.getPackageManager();
			
			 intent = new Intent();
			 intent.setAction(actions.get(actionKey));
			 
			 // GET_RESOLVED_FILTER asks for the matching filter in each result; the list can
			 // include activities from other installed apps that declare the same action.
			 List<ResolveInfo> ls = manager.queryIntentActivities(intent, 
					 PackageManager.GET_RESOLVED_FILTER);

			 /*
			  * Pick the matching activity of this package, as other 
			  * packages may handle the same action
			  */
			 String packageName = context.getPackageName();
			 for (ResolveInfo info: ls) {
				 if (info.activityInfo.packageName.equals(
						 packageName)) {
					 // setClassName makes the intent explicit, so starting it opens this package's
					 // activity rather than another app's handler; the break keeps the first
					 // match.
					 intent.setClassName(context, info.activityInfo.name);
					 break;
				 } 
			 } 
		}
		
		// intent is null only when the key is unmapped, since a mapped key always creates the
		// intent above even when no class matched; a null key is printed as a single space in the
		// message.
		if (intent == null) {
			throw new RuntimeException("There's no activity " +
					"associated with the actionKey" + (actionKey == null ? " " : actionKey));
		}
	
		return intent;
	}
	
	/**
	 * Every key a getter in this class passes is registered here, so getIntent throws only if this
	 * method fails before reaching that key's entry.
	 */
	private void loadActions() {

		actions.put(LOGIN_KEY, LOGIN_ACTION);
		actions.put(CURRICULUMS_KEY, CURRICULUMS_ACTION);
		actions.put(CHAPTERS_KEY, CHAPTERS_ACTION);
		actions.put(MODULES_KEY, MODULES_ACTION);
		actions.put(MODULE_INTRODUCTION_KEY, MODULE_INTRODUCTION_ACTION);
		actions.put(MODULE_COMPLETE_KEY, MODULE_COMPLETE_ACTION);
		actions.put(AVATAR_MESSAGE_KEY, AVATAR_MESSAGE_ACTION);
		actions.put(COURSES_KEY, COURSES_ACTION);
		actions.put(ROUND_REVIEW_QUESTION_KEY, ROUND_REVIEW_QUESTION_ACTION);
		actions.put(ROUND_REVIEW_ADDITIONAL_LEARNING_KEY, ROUND_REVIEW_ADDITIONAL_LEARNING_ACTION);
		actions.put(ROUND_REVIEW_EXPLANATION_KEY, ROUND_REVIEW_EXPLANATION_ACTION);
		actions.put(ROUND_REVIEW_KEY, ROUND_REVIEW_ACTION);
		actions.put(REVIEW_MODULE_KEY, REVIEW_MODULE_ACTION);
		actions.put(REVIEW_MODULE_EXPLANATION_KEY, REVIEW_MODULE_EXPLANATION_ACTION);
		actions.put(REVIEW_MODULE_ADDITIONAL_LEARNING_KEY, REVIEW_MODULE_ADDITIONAL_LEARNING_ACTION);
		actions.put(SETTINGS_KEY, SETTINGS_ACTION);
		actions.put(STORAGE_KEY, STORAGE_ACTION);	
		actions.put(QUESTION_KEY, QUESTION_ACTION);
		actions.put(MODULE_INFO_KEY, MODULE_INFO_ACTION);
		actions.put(MODAL_QUESTION_INTRO_KEY, MODAL_QUESTION_INTRO_ACTION);
		actions.put(QUESTION_MASTERED_KEY, QUESTION_MASTERED_ACTION);
		actions.put(CREDITS_KEY, CREDITS_ACTION);
	}
}
