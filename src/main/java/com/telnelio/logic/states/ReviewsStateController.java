/*
 * Chooses the next screen after a review step: module info, the next question, or a review
 * question. The choice depends on whether the assignment is complete and on the isCorrect
 * argument. Before choosing, it loads the course, chapter, curriculum and round so the round-start
 * and review-start analytics events can carry their names. The module comes from the assignment
 * itself rather than from a manager lookup.
 */
package com.telnelio.logic.states;

import android.content.Context;
import android.content.Intent;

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
import com.telnelio.utils.EventTracker;

import java.util.List;

public class ReviewsStateController extends AbstractStateController {

    private static final String TAG = "ReviewsStateController";

    public ReviewsStateController(Context context) {
        super(context);
    }

    /**
     * Only "OnReviewClicked" is handled; any other action returns null.
     */
    @Override
    public NavigationResult navigateTo(String toAction, Object... args) {
        NavigationResult result = null;
        if (toAction.equals("OnReviewClicked")) {
            result = this.onReviewClicked(args);
        }
        return result;
    }

    /**
     * Takes the same six leading arguments as the learn and answer paths, plus args[6], a Boolean
     * unboxed into isCorrect, so a null there throws a NullPointerException.
     */
    private NavigationResult onReviewClicked(Object... args) {

        String courseKey = (String) args[0];
        String curriculumKey = (String) args[1];
        String chapterKey = (String) args[2];
        String moduleKey = (String) args[3];
        String assignmentKey = (String) args[4];
        Long roundId = (Long) args[5];
        boolean isCorrect = (Boolean) args[6];

        CourseManager courseManager = new CourseManager(mContext);
        DisplayCurriculumManager displayCurriculumManager = new DisplayCurriculumManager(mContext);
        DisplayAssignmentManager displayAssignmentManager = new DisplayAssignmentManager(mContext);
        PublishedCurriculumManager publishedCurriculumManager = new PublishedCurriculumManager(mContext);
        RoundManager roundManager = new RoundManager(mContext);

        DisplayAssignmentResource assignment = displayAssignmentManager.read(courseKey, assignmentKey);
        // The module record used for event names comes from the assignment, while the moduleKey
        // from the arguments is what the intents below receive.
        DisplayCurriculumResource module = assignment.getModule();
        DisplayCurriculumResource chapter = displayCurriculumManager.read(courseKey, chapterKey);
        PublishedCurriculumResource curriculum = publishedCurriculumManager.read(courseKey, curriculumKey);
        CourseResource course = courseManager.read(courseKey);
        RoundResource round = roundManager.readByRoundId(roundId);

        Intent intent = null;

        // assignment is complete
        if (assignment.isComplete()) {
            intent = IntentFactory.getInstance().getModuleInfoIntent(mContext,
                    courseKey, curriculumKey, chapterKey, moduleKey, assignmentKey);
        }
        // assignment is not complete yet
        else
        {
            // continue with the next question
            if (isCorrect) {
                // For example, a round of 4 questions with 4 unanswered counts as just starting
                // and tags the event. The question screen opens whatever the count is.
                List<QuestionResource> unansweredQuestions = round.getUnansweredQuestions();
                int questions = round.getQuestionList().size();

                // check if the round is just starting
                if (unansweredQuestions.size() == questions) {
                    EventTracker.tagEvent(mContext, "Started Round",
                            "Assignment Type", EventTracker.getEnumValue(assignment.getAssignmentType()),
                            "Assigment Status", EventTracker.getEnumValue(assignment.getAssignmentStatus()),
                            "Course Name", course.getName(),
                            "Curricula Name", curriculum.getName(),
                            "Chapter Name", chapter.getName(),
                            "Module Name", module.getName(),
                            "Round Number", round.getRoundNumber() + "");
                }

                intent = IntentFactory.getInstance().getQuestionIntent(mContext,
                        courseKey, curriculumKey, chapterKey, moduleKey, assignmentKey, roundId, false);
            }
            // review the questions
            else {
                // Inside this branch isCorrect is always false, so both the unreviewed lookup and
                // the review question intent below receive false.
                List<QuestionResource> unreviewedQuestions = round.getUnreviewedQuestions(isCorrect);
                int questions = round.getQuestionList().size();

                // check if the round review is just starting
                if (unreviewedQuestions.size() == questions) {
                    EventTracker.tagEvent(mContext, "Round Review Started",
                            "Assignment Type", EventTracker.getEnumValue(assignment.getAssignmentType()),
                            "Assigment Status", EventTracker.getEnumValue(assignment.getAssignmentStatus()),
                            "Course Name", course.getName(),
                            "Curricula Name", curriculum.getName(),
                            "Chapter Name", chapter.getName(),
                            "Module Name", module.getName(),
                            "Round Number", round.getRoundNumber() + "",
                            "Is Correct", isCorrect + "");
                }

                intent = IntentFactory.getInstance().getReviewQuestionIntent(mContext,
                        courseKey, curriculumKey, chapterKey, moduleKey, assignmentKey, roundId, isCorrect);
            }
        }
        // Every handled path, including the complete one, returns success; only the Intent
        // differs.
        return new NavigationResult(true, "", intent);
    }

}
