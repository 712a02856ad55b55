/*
 * Decides where the app goes when a learner opens an assignment, and returns a NavigationResult
 * that carries the next Intent. It first reads the assignment, module, chapter, curriculum, course
 * and round through the data managers. Both assessments and other types show the module
 * introduction for NOT_STARTED when it applies. After that, assessments go to unanswered questions
 * or module info. Other types also save a start date and route to round review, and once every
 * question is reviewed they hand off to WorkflowManager.
 */
package com.telnelio.logic.states;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telnelio.data.manager.CourseManager;
import com.telnelio.data.manager.DisplayAssignmentManager;
import com.telnelio.data.manager.DisplayCurriculumManager;
import com.telnelio.data.manager.PublishedCurriculumManager;
import com.telnelio.data.manager.RoundManager;
import com.telnelio.data.rest.CourseResource;
import com.telnelio.data.rest.DisplayAssignmentResource;
import com.telnelio.data.rest.DisplayCurriculumResource;
import com.telnelio.data.rest.PublishedCurriculumResource;
import com.telnelio.data.rest.QuestionResource;
import com.telnelio.data.rest.RoundResource;
import com.telnelio.logic.AbstractStateController;
import com.telnelio.logic.IntentFactory;
import com.telnelio.logic.NavigationResult;
import com.telnelio.logic.WorkflowManager;
import com.telnelio.utils.EventTracker;
import com.telnelio.utils.Preferences;
import com.telnelio.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AssignmentStateController extends AbstractStateController {

    private static final String TAG = "AssignmentStateController";

    public AssignmentStateController(Context context) {
        super(context);
    }

    /**
     * Only the action "OnLearnClicked" is handled; any other action string returns null rather
     * than a failed NavigationResult, so callers must allow for null.
     */
    @Override
    public NavigationResult navigateTo(String toAction, Object... args) {
        NavigationResult result = null;
        if (toAction.equals("OnLearnClicked")) {
            result = this.onLearnAction(args);
        }
        return result;
    }

    /**
     * Returns a success result holding an Intent, the result WorkflowManager produces, or a failed
     * result with no Intent when the status is neither NOT_STARTED nor IN_PROGRESS.
     */
    private NavigationResult onLearnAction(Object... args) {

        // Expects six leading arguments in this order: the course, curriculum, chapter, module and
        // assignment keys as Strings, then the round id as a Long. A shorter array or a wrong type
        // throws on these casts.
        String courseKey = (String) args[0];
        String curriculumKey = (String) args[1];
        String chapterKey = (String) args[2];
        String moduleKey = (String) args[3];
        String assignmentKey = (String) args[4];
        Long roundId = (Long) args[5];

        CourseManager courseManager = new CourseManager(mContext);
        DisplayCurriculumManager displayCurriculumManager = new DisplayCurriculumManager(mContext);
        DisplayAssignmentManager displayAssignmentManager = new DisplayAssignmentManager(mContext);
        PublishedCurriculumManager publishedCurriculumManager = new PublishedCurriculumManager(mContext);
        RoundManager roundManager = new RoundManager(mContext);

        // All seven lookups run before the type and status are known, because the tracking call
        // below needs course, curriculum, chapter and module names on every path. The module key
        // is read twice: once as a display record and once as a published record whose
        // introduction text drives the intro check.
        DisplayAssignmentResource assignment = displayAssignmentManager.read(courseKey, assignmentKey);
        DisplayCurriculumResource module = displayCurriculumManager.read(courseKey, moduleKey);
        DisplayCurriculumResource chapter = displayCurriculumManager.read(courseKey, chapterKey);
        PublishedCurriculumResource curriculum = publishedCurriculumManager.read(courseKey, curriculumKey);
        CourseResource course = courseManager.read(courseKey);
        PublishedCurriculumResource publishedModule = publishedCurriculumManager.read(courseKey, moduleKey);
        RoundResource round = roundManager.readByRoundId(roundId);

        // Tagged before the status is checked, so even an unsupported status that ends in a failed
        // result still records a started assignment.
        EventTracker.tagEvent(mContext, "Started Assignment",
                "Assignment Type", assignment.getAssignmentType().toString(),
                "Assigment Status", EventTracker.getEnumValue(assignment.getAssignmentStatus()),
                "Course Name", course.getName(),
                "Curricula Name", curriculum.getName(),
                "Chapter Name", chapter.getName(),
                "Module Name", module.getName());

        Intent intent = null;
        NavigationResult result = null;

        // If the assignment type is an Assessment...
        if (assignment.getAssignmentType() == DisplayAssignmentResource.AssignmentType.Assessment) {
            // Any status other than these two yields a failed result with no intent.
            switch (assignment.getAssignmentStatus()) {
                case NOT_STARTED:
                    // The intro screen is chosen only when the stored preference says this
                    // module's intro is not completed and the published module has non-empty
                    // introduction text; the break then skips the question logic entirely.
                    boolean moduleIntroCompleted = Preferences.getModuleIntroStatus(mContext, moduleKey);
                    String introduction = publishedModule.getIntroductionRc();
                    if (!moduleIntroCompleted && !StringUtils.isNullOrEmpty(introduction)) {
                        intent = IntentFactory.getInstance().getModuleIntroductionIntent(mContext,
                                courseKey, curriculumKey, chapterKey, moduleKey, assignmentKey, roundId);
                        break;
                    }
                    // Falls through when no introduction is shown
                case IN_PROGRESS:
                    // Collects unanswered questions by filtering on isAnswered. For example, a
                    // round of 4 questions with 1 answered yields 3, so the question screen opens;
                    // with all 4 answered the list is empty and module info is shown instead.
                    List<QuestionResource> questionsList = new ArrayList<>();
                    for (QuestionResource questionResource : round.getQuestionList()) {
                        if (!questionResource.isAnswered()) {
                            questionsList.add(questionResource);
                        }
                    }
                    if (questionsList.size() > 0) {
                        // On this path the round-start event fires whenever any question is
                        // unanswered, not only before the first one. It carries only type and
                        // status, unlike the fuller event on the non-assessment path.
                        EventTracker.tagEvent(mContext, "Started Round",
                                "Assignment Type", assignment.getAssignmentType().toString(),
                                "Assigment Status", assignment.getAssignmentStatus().toString());

                        intent = IntentFactory.getInstance().getQuestionIntent(mContext,
                                courseKey, curriculumKey, chapterKey, moduleKey, assignmentKey, roundId, false);
                    } else {
                        intent = IntentFactory.getInstance().getModuleInfoIntent(mContext,
                                courseKey, curriculumKey, chapterKey, moduleKey, assignmentKey);
                    }
                    break;
                // Returning here skips the shared success result built after the switch, so the
                // failed result carries the error message and no Intent.
                default:
                    String error = "On Learn should not be invoke for an assignment with the status " + assignment.getAssignmentStatus();
                    Log.wtf(TAG, error);
                    return new NavigationResult(false, error, null);
            }
            // Builds one success result for the Assessment cases that chose an intent.
            result = new NavigationResult(true, "", intent);
        }
        // Any other assignment type goes through rounds with reviews.
        else {
            switch (assignment.getAssignmentStatus()) {
                case NOT_STARTED:
                    // Show Intro only before the first question in a module is displayed.
                    boolean moduleIntroCompleted = Preferences.getModuleIntroStatus(mContext, moduleKey);
                    String moduleIntro = publishedModule.getIntroductionRc();
                    if (!moduleIntroCompleted && !StringUtils.isNullOrEmpty(moduleIntro)) {
                        intent = IntentFactory.getInstance().getModuleIntroductionIntent(mContext,
                                courseKey, curriculumKey, chapterKey, moduleKey, assignmentKey, roundId);
                        // Unlike the assessment branch, each case here builds its own result, and
                        // this break means the start date below is not written while the intro is
                        // being shown.
                        result = new NavigationResult(true, "", intent);
                        break;
                    }
                    // Falls through when no introduction is shown
                case IN_PROGRESS:
                    // Store the assignment start date
                    assignment.setStartAssignmentDate(new Date());
                    // Each pass through IN_PROGRESS, and through NOT_STARTED without an intro,
                    // overwrites the start date with the current time and saves it before the
                    // round is inspected.
                    displayAssignmentManager.update(assignment);
                    List<QuestionResource> unansweredQuestions = round.getUnansweredQuestions();
                    List<QuestionResource> unreviewedQuestions = round.getUnreviewedQuestions(false);
                    int totalQuestions = round.getQuestionList().size();

                    // check if the round is just starting
                    if (unansweredQuestions.size() == totalQuestions) {
                        // Example: a round of 5 questions with 5 unanswered is just starting and
                        // fires this event with its round number, while 4 unanswered skips it. A
                        // round with no questions also matches, since 0 equals 0, and then goes on
                        // to the unreviewed and reviewed checks.
                        EventTracker.tagEvent(mContext, "Started Round",
                                "Assignment Type", EventTracker.getEnumValue(assignment.getAssignmentType()),
                                "Assigment Status", EventTracker.getEnumValue(assignment.getAssignmentStatus()),
                                "Course Name", course.getName(),
                                "Curricula Name", curriculum.getName(),
                                "Chapter Name", chapter.getName(),
                                "Module Name", module.getName(),
                                "Round Number", round.getRoundNumber() + "");
                    }

                    // Answering is checked before reviewing, so unreviewed questions only matter
                    // once every question in the round has an answer.
                    if (unansweredQuestions.size() > 0) {
                        // If there are unanswered questions, show the next one.
                        intent = IntentFactory.getInstance().getQuestionIntent(mContext,
                                courseKey, curriculumKey, chapterKey, moduleKey, assignmentKey, roundId, false);
                        result = new NavigationResult(true, "", intent);
                    } else if (unreviewedQuestions.size() > 0) {
                        // If there are unreviewed questions, go to round review.
                        intent = IntentFactory.getInstance().getRoundReviewIntent(mContext,
                                courseKey, curriculumKey, chapterKey, moduleKey, assignmentKey, roundId, false, false);
                        result = new NavigationResult(true, "", intent);
                    } else {
                        // If all the questions have been reviewed, mark it as reviewed and go straight to the next round.
                        round.setReviewed(true);
                        // The round is marked reviewed and saved before delegating, and the
                        // WorkflowManager result is returned unchanged as this method's result.
                        roundManager.update(round);
                        WorkflowManager workflowManager = new WorkflowManager(mContext);
                        result = workflowManager.onReviewClicked(courseKey, curriculumKey, chapterKey, moduleKey, assignmentKey, roundId, true);
                    }
                    break;
                // Here the failure is stored in result and returned after the switch, with the
                // same message the assessment branch uses.
                default:
                    String error = "On Learn should not be invoke for an assignment with the status " + assignment.getAssignmentStatus();
                    result = new NavigationResult(false, error, null);
                    Log.wtf(TAG, error);
                    break;
            }
        }
        return result;
    }

}
