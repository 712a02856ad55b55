/*
 * Walks the native round screens against the stub server. The prepare method logs a user in and
 * runs the app's requests and listeners to store what the screens read. It also downloads the
 * module's content and fetches the current round, recording the home screen, module, assignment
 * and round id in fields. Each test then starts a screen from an IntentFactory intent and moves on
 * by clicking buttons and following the activity the app starts next. Answers are picked by
 * reading the stored round through RoundManager, so the right or wrong row is chosen from data,
 * not from on-screen text.
 */
package com.telnelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dd.CircularProgressButton;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;
import com.telnelio.activity.ModalQuestionIntroActivity;
import com.telnelio.activity.ModuleCompleteActivity;
import com.telnelio.activity.ModuleInfoActivity;
import com.telnelio.activity.ModuleReviewAdditionalLearningActivity;
import com.telnelio.activity.ModuleReviewExplanationActivity;
import com.telnelio.activity.QuestionActivity;
import com.telnelio.activity.QuestionMasteredActivity;
import com.telnelio.activity.RoundReviewActivity;
import com.telnelio.activity.RoundReviewAdditionalLearningActivity;
import com.telnelio.activity.RoundReviewExplanationActivity;
import com.telnelio.activity.RoundReviewQuestionActivity;
import com.telnelio.data.manager.DisplayCurriculumManager;
import com.telnelio.data.manager.RoundManager;
import com.telnelio.data.rest.AnswerResource;
import com.telnelio.data.rest.DisplayCurriculumResource;
import com.telnelio.data.rest.RoundResource;
import com.telnelio.data.rest.UserAssociationResource;
import com.telnelio.fragment.ModuleReviewExplanationFragment;
import com.telnelio.logic.IntentFactory;
import com.telnelio.robospice.listeners.CourseCurriculaListener;
import com.telnelio.robospice.listeners.CurrentRoundListener;
import com.telnelio.robospice.listeners.CurriculaListener;
import com.telnelio.robospice.manager.KFSpiceManager;
import com.telnelio.robospice.requests.CourseCurriculaRequest;
import com.telnelio.robospice.requests.CurrentRoundRequest;
import com.telnelio.robospice.requests.CurriculaRequest;
import com.telnelio.robospice.requests.UserAssociationRequest;
import com.telnelio.robospice.service.KFSpiceService;
import com.telnelio.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;


/**
 * The native round screens, started by their IntentFactory intents once the app's own
 * requests and listeners have stored a module's curriculum, content and round.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoundFlowTest extends AppTest {

    private static final String COURSE = "c-cells", CURRICULUM = "cur-cells", CHAPTER = "ch-structure";

    /**
     * Set by prepare, which every test calls first. startQuestions and the stored-data helpers
     * depend on these values.
     */
    private Activity home;
    private String module, assignment;
    /**
     * The round the server reported as current during prepare. startQuestions passes it in the
     * question intent.
     */
    private long roundId;

    /** Runs one of the app's requests and hands its answer to the app's listener. */
    private <T> void run(SpiceRequest<T> request, RequestListener<T> listener) {
        KFSpiceManager manager = new KFSpiceManager(KFSpiceService.class);
        manager.start(home);
        // The slot holds either the answer or the SpiceException, so one wait covers both
        // outcomes.
        Object[] result = new Object[1];
        manager.execute(request, new RequestListener<T>() {
            public void onRequestFailure(SpiceException e) {
                result[0] = e;
            }

            public void onRequestSuccess(T answer) {
                // The app's listener runs first, so whatever it stores is written before the wait
                // below ends.
                listener.onRequestSuccess(answer);
                result[0] = answer;
            }
        });
        AppDriver.waitFor(request.getClass().getSimpleName(), () -> result[0] != null);
        manager.shouldStop();
        // A failed request fails the test here, and the exception's text becomes the assertion
        // message.
        assertTrue(String.valueOf(result[0]), !(result[0] instanceof SpiceException));
    }

    /**
     * Logs in, then stores what the round screens read for one module of c-cells the way the app
     * does: course curricula, the curriculum, the module's deep curriculum, the user's assignments,
     * the module content (downloaded and unpacked by ModuleDownloadStartTask and
     * ModuleDownloadReceiver) and the current round.
     */
    private void prepare(String user, String moduleKey, String assignmentKey) throws Exception {
        module = moduleKey;
        assignment = assignmentKey;
        LoginTest.logIn(user, user + "-pass");
        home = AppDriver.follow();
        // Only failure handling is overridden, so the listener's own onRequestSuccess does the
        // storing.
        run(new CourseCurriculaRequest(null, home, COURSE, false), new CourseCurriculaListener(home, COURSE) {
            public void onRequestFailure(SpiceException e) {
            }
        });
        for (String key : new String[]{CURRICULUM, module})
            run(new CurriculaRequest(home, key, !key.equals(CURRICULUM), false), new CurriculaListener(home, COURSE, key) {
                public void onRequestFailure(SpiceException e) {
                }
            });
        run(new UserAssociationRequest(null, home, Preferences.getUserKey(home), "cc-cells", false),
                new RequestListener<UserAssociationResource>() {
                    public void onRequestFailure(SpiceException e) {
                    }

                    // The parent and course keys are set before storing, so the screens find the
                    // association under cc-cells and c-cells.
                    public void onRequestSuccess(UserAssociationResource result) { // as ChaptersFragment stores it
                        DisplayCurriculumResource curriculum = result.getDisplayCurriculum();
                        curriculum.setParentKey("cc-cells");
                        curriculum.setCourseKey(COURSE);
                        new DisplayCurriculumManager(home).deleteAndCreate(curriculum);
                    }
                });

        // The module content is downloaded before the round is fetched, since the round screens
        // read the unpacked content.
        AppDriver.download(home, COURSE, CURRICULUM, CHAPTER, module, assignment);

        run(new CurrentRoundRequest(null, home, assignment, true, false), new CurrentRoundListener(home, module, assignment) {
            public void onRequestSuccess(RoundResource round) {
                super.onRequestSuccess(round);
                // The app's listener stores the round first, and then its id is kept for the
                // intents built later.
                roundId = round.getRoundId();
            }
        });
    }

    private Activity startQuestions() {
        return AppDriver.start(IntentFactory.getInstance().getQuestionIntent(home, COURSE, CURRICULUM, CHAPTER, module,
                assignment, roundId, false));
    }

    /** Clicks a view of the screen and returns the screen the app starts next. */
    private static Activity click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        return AppDriver.follow();
    }

    /**
     * Same as the Activity version, but it looks the id up inside one list row, such as a review
     * list item.
     */
    private static Activity click(View row, int id) {
        row.findViewById(id).performClick();
        return AppDriver.follow();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Picks the right or a wrong answer of the question shown, once (partly sure) or twice (sure),
     * sends it and waits for the server's grading.
     */
    private static void answer(Activity question, boolean right, boolean sure) {
        // The stored round is read by the id the question screen was started with, so the answer
        // chosen matches that screen's data.
        long round = question.getIntent().getLongExtra("EXTRA_ROUND_ID", 0);
        // The first unanswered question is the one on screen. Its answers are stored in the same
        // order as the rows of the answer list.
        List<AnswerResource> answers = new RoundManager(question).readByRoundId(round).getUnansweredQuestions().get(0).getAnswerList();
        int pick = 0;
        // Picks the first answer whose correctness matches. If no answer matches, the search runs
        // off the end of the list and get throws.
        while (answers.get(pick).isCorrect() != right)
            pick++;
        View row = ((ViewGroup) question.findViewById(R.id.list_answers)).getChildAt(pick);
        row.performClick();
        // A second click on the same row marks the answer as sure, while one click leaves it
        // partly sure.
        if (sure)
            row.performClick();
        CircularProgressButton action = question.findViewById(R.id.btn_question_action);
        action.performClick();
        // A grade shows as progress 100. The finishing check covers an answer after which the
        // screen closes instead of showing a grade.
        AppDriver.waitFor("the grading", () -> action.getProgress() == 100 || question.isFinishing());
    }

    /** Answers the rest of the round, each answer sure, moving on after each grading. */
    private static void answerEach(Activity question, boolean... right) {
        for (boolean r : right) {
            answer(question, r, true);
            // After grading, the same button moves on to the next question, or ends the round
            // after the last one.
            question.findViewById(R.id.btn_question_action).performClick();
            // Idling lets the next question's views settle before the next answer reads them.
            AppDriver.idle();
        }
    }

    /** Answers the rest of the round and returns the screen that follows it. */
    private static Activity finishRound(Activity question, boolean... right) {
        answerEach(question, right);
        return AppDriver.follow();
    }

    private static Activity roundResults(Activity review) {
        assertEquals(RoundReviewActivity.class, review.getClass());
        // The button is enabled once the round's results have loaded, so the counts below are read
        // only after that.
        AppDriver.waitFor("the round's results", () -> review.findViewById(R.id.btn_txt).isEnabled());
        return review;
    }

    @Test
    public void roundIsAnsweredWithCertaintyGradedAndReviewed() throws Exception {
        prepare("alice", "m-cell-parts", "a-alice-parts");
        NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // The download posts one notification, and opening the question screen clears it.
        assertEquals("module downloaded", 1, shadowOf(notifications).size());

        Activity question = startQuestions();
        assertEquals(QuestionActivity.class, question.getClass());
        assertEquals(0, shadowOf(notifications).size());
        View title = question.getActionBar().getCustomView();
        assertEquals("Parts of the Cell", ((TextView) title.findViewById(android.R.id.text1)).getText().toString());
        // The subtitle counts the round's questions, 3 here, so the loop below answers three
        // times.
        assertEquals("Question 1 of 3", ((TextView) title.findViewById(android.R.id.text2)).getText().toString());

        answer(question, true, true);
        assertEquals("Your answer was correct", text(question, R.id.txtCertainty));
        AppDriver.screenshot(question, "question-graded");
        question.findViewById(R.id.btn_question_action).performClick();
        AppDriver.idle();
        answer(question, false, true);
        assertEquals("Your answer was incorrect", text(question, R.id.txtCertainty));
        question.findViewById(R.id.btn_question_action).performClick();
        AppDriver.idle();
        // A right answer clicked only once counts as correct but unsure. Since it is the last
        // question, the button then reads Finish round.
        answer(question, true, false);
        assertEquals("Correct, but you were unsure", text(question, R.id.txtCertainty));
        assertEquals("Finish round", text(question, R.id.btn_question_action));

        Activity review = roundResults(click(question, R.id.btn_question_action));
        // The three answers show up as one each in correct, incorrect and part-sure correct, and
        // zero in don't know.
        assertEquals("1", text(review, R.id.result_correct_value));
        assertEquals("1", text(review, R.id.result_incorrect_value));
        assertEquals("1", text(review, R.id.result_one_answer_part_sure_correct_value));
        assertEquals("0", text(review, R.id.result_dont_know_value));
        assertEquals("Start review", text(review, R.id.btn_txt));
        AppDriver.screenshot(review, "round-review");
    }

    @Test
    public void roundReviewExplainsWrongAnswersThenStartsTheNextRound() throws Exception {
        prepare("alice", "m-cell-parts", "a-alice-parts");
        long firstRound = roundId;
        // One wrong answer in the first round gives the review exactly one question to go through.
        Activity review = roundResults(finishRound(startQuestions(), true, false, true));

        Activity question = click(review, R.id.btn_txt);
        assertEquals(RoundReviewQuestionActivity.class, question.getClass());
        assertEquals("You answered incorrectly", text(question, R.id.review_question_header));
        Activity explanation = click(question, R.id.explanation_btn);
        assertEquals(RoundReviewExplanationActivity.class, explanation.getClass());
        Activity more = click(explanation, R.id.additional_learning_btn);
        assertEquals(RoundReviewAdditionalLearningActivity.class, more.getClass());
        AppDriver.settle(1100); // the review takes a second, or the app counts it as not done

        // The review's results show the wrong answer's icon as checked off, and its button now
        // starts the next round.
        review = roundResults(click(more, R.id.next_question_btn));
        assertEquals(View.VISIBLE, review.findViewById(R.id.check_incorrect_icon).getVisibility());
        assertEquals("Begin next question set", text(review, R.id.btn_txt));
        Activity next = click(review, R.id.btn_txt);
        assertEquals(QuestionActivity.class, next.getClass());
        // The next question screen carries a new round id, so a new round was made rather than the
        // reviewed one reopened.
        assertNotEquals(firstRound, next.getIntent().getLongExtra("EXTRA_ROUND_ID", 0));

        // Every third round's results ask for a rating once reviewed.
        review = roundResults(finishRound(next, false, true, true));
        // The second round again has one wrong answer, so its review has a single question, whose
        // explanation is opened directly.
        explanation = click(click(review, R.id.btn_txt), R.id.explanation_btn);
        AppDriver.settle(1100);
        roundResults(click(explanation, R.id.next_question_btn));
        // The rating prompt is read from the latest alert dialog once the review returns to the
        // results.
        assertEquals("Rate this app", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void finishedModuleShowsTheResultsOfItsClosingRound() throws Exception {
        prepare("alice", "m-respiration", "a-alice-resp");
        // The review intent is started directly with the round prepare fetched, as this module is
        // already finished.
        Activity review = roundResults(AppDriver.start(IntentFactory.getInstance().getRoundReviewIntent(home, COURSE,
                CURRICULUM, CHAPTER, module, assignment, roundId, false, false)));
        assertEquals("0", text(review, R.id.result_correct_value));
    }

    @Test
    public void firstMasteredQuestionAndFinishedModuleAreCelebrated() throws Exception {
        // bob's assignment for m-membranes is used here, where three right answers in the first
        // round give 3 correct.
        prepare("bob", "m-membranes", "auto-u-bob-m-membranes");
        Activity review = roundResults(finishRound(startQuestions(), true, true, true));
        assertEquals("3", text(review, R.id.result_correct_value));

        Activity question = click(review, R.id.btn_txt);
        // A sure right answer on the next round's first question masters it, and the app
        // interrupts the round with the congratulations screen.
        answer(question, true, true);
        Activity mastered = AppDriver.follow();
        assertEquals(QuestionMasteredActivity.class, mastered.getClass());
        assertEquals("Congratulations!", text(mastered, R.id.congratulations_textview));

        // Continuing returns to the question screen. Two more sure right answers end the round,
        // and the results are started before the module-complete screen follows them.
        assertEquals(RoundReviewActivity.class, finishRound(click(mastered, R.id.learning_girl_continue), true, true).getClass());
        Activity complete = AppDriver.follow();
        assertEquals(ModuleCompleteActivity.class, complete.getClass());
        assertEquals("You have mastered every question of this module.", text(complete, R.id.description_textview));
        AppDriver.screenshot(complete, "module-complete");
        // Continuing from the module-complete screen returns to the results, whose button now
        // leads back to the modules.
        review = roundResults(click(complete, R.id.learning_girl_continue));
        assertEquals("Back to modules", text(review, R.id.btn_txt));
    }

    @Test
    public void moduleReviewListsTheAnswerHistory() throws Exception {
        prepare("alice", "m-cell-parts", "a-alice-parts");
        Activity review = AppDriver.start(IntentFactory.getInstance().getReviewModuleIntent(home, COURSE, CURRICULUM,
                CHAPTER, module, assignment));
        ListView list = review.findViewById(R.id.list_module_review);
        // The history has two entries for this assignment. Idling afterwards lets the list lay out
        // its rows before they are read or clicked.
        AppDriver.waitFor("the answer history", () -> list.getAdapter().getCount() == 2);
        AppDriver.idle();
        assertTrue(AppDriver.visibleTexts(review).contains("Which part of the cell makes most of its ATP?"));
        AppDriver.screenshot(review, "module-review");

        // The first row's item layout opens that answer's explanation.
        Activity explanation = click(list.getChildAt(0), R.id.item_layout);
        assertEquals(ModuleReviewExplanationActivity.class, explanation.getClass());
        assertEquals("1", text(explanation, R.id.attempts_number));
        // The explanation is shown by a fragment, which is found by its tag to confirm it was
        // added.
        assertNotNull(((FragmentActivity) explanation).getSupportFragmentManager().findFragmentByTag(ModuleReviewExplanationFragment.TAG));
        assertEquals(ModuleReviewAdditionalLearningActivity.class, click(explanation, R.id.additional_learning_btn).getClass());
    }

    @Test
    public void introductionScreensLeadToTheQuestions() throws Exception {
        prepare("alice", "m-cell-parts", "a-alice-parts");
        IntentFactory intents = IntentFactory.getInstance();
        // Each introduction screen is started on its own with the prepared round, and each leads
        // to the question screen.
        Activity intro = AppDriver.start(intents.getModuleIntroductionIntent(home, COURSE, CURRICULUM, CHAPTER, module, assignment, roundId));
        assertEquals(QuestionActivity.class, click(intro, R.id.continue_assignment).getClass());

        Activity avatar = AppDriver.start(intents.getAvatarMessageIntent(home, COURSE, CURRICULUM, CHAPTER, module, assignment, roundId));
        assertEquals("Begin next question set", text(avatar, R.id.learning_girl_continue));
        assertEquals(QuestionActivity.class, click(avatar, R.id.learning_girl_continue).getClass());

        Activity modal = AppDriver.start(intents.getModalQuestionIntroIntent(home, COURSE, CURRICULUM, CHAPTER, module, assignment, roundId));
        assertEquals(ModalQuestionIntroActivity.class, modal.getClass());
        Activity question = click(modal, R.id.view_question_btn);
        // The question screen started from the modal intro is told that the intro was already
        // shown.
        assertTrue(question.getIntent().getBooleanExtra("EXTRA_HAS_SHOWN_MODAL_INTRODUCTION_KEY", false));
    }

    @Test
    public void assessmentTakesDontKnowAndEndsInModuleInfo() throws Exception {
        prepare("bob", "m-cell-parts", "a-bob-parts");
        Activity question = startQuestions();
        ViewGroup answers = question.findViewById(R.id.list_answers);
        // The last answer row is the don't-know choice, and a single click on it sets the
        // certainty text.
        answers.getChildAt(answers.getChildCount() - 1).performClick();
        assertEquals("I don't know", text(question, R.id.txtCertainty));
        question.findViewById(R.id.btn_question_action).performClick();
        // After a don't-know answer the screen moves straight on. The wait is for the second of
        // the round's 4 questions to show.
        AppDriver.waitFor("the next question", () -> AppDriver.visibleTexts(question).contains("Question 2 of 4"));
        answerEach(question, true, false, true);
        // Module info is not started here: its requests would outlive this test.
        assertEquals(ModuleInfoActivity.class.getName(), shadowOf(AppDriver.app()).getNextStartedActivity().getComponent().getClassName());
    }
}
