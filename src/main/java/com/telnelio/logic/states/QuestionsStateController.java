/*
 * Chooses the next screen after a question is answered by reading the round and assignment. It
 * opens another question while any remain unanswered, module info for a finished assessment, or
 * round review for other types. Every handled call returns a successful NavigationResult.
 */
package com.telnelio.logic.states;

import android.content.Context;
import android.content.Intent;

import com.telnelio.data.manager.DisplayAssignmentManager;
import com.telnelio.data.manager.RoundManager;
import com.telnelio.data.rest.DisplayAssignmentResource;
import com.telnelio.data.rest.RoundResource;
import com.telnelio.logic.AbstractStateController;
import com.telnelio.logic.IntentFactory;
import com.telnelio.logic.NavigationResult;

public class QuestionsStateController extends AbstractStateController {

    private static final String TAG = "QuestionsStateController";

    public QuestionsStateController(Context context) {
        super(context);
    }

    /**
     * Only "OnQuestionAnswered" is handled; any other action returns null.
     */
    @Override
    public NavigationResult navigateTo(String toAction, Object... args) {
        NavigationResult result = null;
        if (toAction.equals("OnQuestionAnswered")) {
            result = this.onQuestionAnswered(args);
        }
        return result;
    }

    /**
     * Expects six arguments in order: the course, curriculum, chapter, module and assignment keys
     * as Strings, then the round id as a Long. Wrong types or a shorter array throw on the casts.
     */
    private NavigationResult onQuestionAnswered(Object... args) {

        String courseKey = (String) args[0];
        String curriculumKey = (String) args[1];
        String chapterKey = (String) args[2];
        String moduleKey = (String) args[3];
        String assignmentKey = (String) args[4];
        Long roundId = (Long) args[5];

        DisplayAssignmentManager displayAssignmentManager = new DisplayAssignmentManager(mContext);
        RoundManager roundManager = new RoundManager(mContext);

        RoundResource round = roundManager.readByRoundId(roundId);
        DisplayAssignmentResource assignment = displayAssignmentManager.read(courseKey, assignmentKey);

        Intent intent = null;
        NavigationResult result;
        // we have unanswered questions, bring up another question
        if (round.getUnansweredQuestions().size() > 0) {
            intent = IntentFactory.getInstance().getQuestionIntent(mContext,
                    courseKey, curriculumKey, chapterKey, moduleKey, assignmentKey, roundId, false);
        }
        // all questions have unsuccessful or successful answers and the assignment is an Assessment, go to module info
        else if (assignment.getAssignmentType() == DisplayAssignmentResource.AssignmentType.Assessment) {
            intent = IntentFactory.getInstance().getModuleInfoIntent(mContext,
                    courseKey, curriculumKey, chapterKey, moduleKey, assignmentKey);
        }
        // all questions have successful or unsuccessful answers
        else {
            // The last flag is true here, while the learn path in AssignmentStateController opens
            // round review with false for the same argument.
            intent = IntentFactory.getInstance().getRoundReviewIntent(mContext,
                    courseKey, curriculumKey, chapterKey, moduleKey, assignmentKey, roundId, false, true);
        }
        // The Intent chosen above is always wrapped as a success with an empty message.
        result = new NavigationResult(true, "", intent);
        return result;
    }

}
