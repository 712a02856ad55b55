/*
 * Handles answering in learn mode. Each tap on an answer row goes through onAnswerClick, which
 * edits the shared selectedHolders list and then sets the certainty text and action button to
 * match. In that list the newest pick sits at index 0, there are at most two entries, and each
 * carries certainty 50 or 100. Once mSubmitted is set, taps are ignored and showAnswerResult
 * checks the same list against the question's correct answer. addDontKnowAnswer adds an extra row
 * with DONT_KNOW_ID, and the click logic treats that row as excluding every other choice.
 */
package com.telnelio.fragment;

import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.telnelio.R;
import com.telnelio.data.rest.AnswerResource;
import com.telnelio.data.rest.PublishedAnswerResource;
import com.telnelio.utils.Preferences;

import java.util.ArrayList;

public class QuestionLearnFragment extends BaseQuestionFragment {
    public static final String TAG = QuestionLearnFragment.class.getName();
    /**
     * Stops the overlay from reopening on later taps in this fragment, because the preference
     * behind it stays true until the dialog's Got it button is pressed; closing the dialog by back
     * or an outside touch leaves that preference set.
     */
    public boolean overlayWasShown = false;

    @Override
    protected void onAnswerClick(View view) {
        if (mSubmitted) {
            return;
        }

        final AnswerViewHolder thisAnswerViewHolder = (AnswerViewHolder) view.getTag();
        // we check here only before the first answer is clicked since this
        // overlay is after the first question the user answers
        if (Preferences.isFirstAnsweredQuestion(mContext) && !overlayWasShown) {
            showQuestionOverlay();
            overlayWasShown = true;
        }

        // Probe holder with only DONT_KNOW_ID set; contains() with it finds the don't-know row in
        // the selection, so these checks hinge on how AnswerViewHolder defines equals.
        final AnswerViewHolder dontKnowAnsHolder = new AnswerViewHolder();
        dontKnowAnsHolder.answerId = DONT_KNOW_ID;
        // The button defaults to submit with a known answer; only the don't-know branch below
        // switches it to next-question mode.
        mBtnAction.setText(getString(R.string.question_submit_text));
        mBtnAction.setIdleText(getString(R.string.question_submit_text));
        mBtnAction.setKnowAnswer(true);


        // Don't know excludes every other choice: tapping it when it is already chosen clears the
        // selection, otherwise it replaces any real picks at certainty 100.
        if (thisAnswerViewHolder.answerId == DONT_KNOW_ID) {
            // If the only selected view is unknown -> reset
            if (!selectedHolders.isEmpty() && selectedHolders.contains(dontKnowAnsHolder)) {
                selectedHolders = new ArrayList<>();
                mTxtCertainty.setText(R.string.question_select_the_answer_text);
                mBtnAction.setEnabled(false);
            } else {
                // Otherwise select only "don't know"
                selectedHolders = new ArrayList<>();
                thisAnswerViewHolder.certainty = 100;
                selectedHolders.add(0, thisAnswerViewHolder);
                mTxtCertainty.setText(R.string.question_i_dont_know);
                mBtnAction.setEnabled(true);
                mBtnAction.setText(getString(R.string.question_next_question_text));
                mBtnAction.setIdleText(getString(R.string.question_next_question_text));
                mBtnAction.setKnowAnswer(false);

            }

        } else if (!selectedHolders.isEmpty() && selectedHolders.get(selectedHolders.size() - 1).equals(thisAnswerViewHolder)) {
            // the last selected answer was clicked again
            if (selectedHolders.size() == 2) {
                // With two picks the last entry is the older one, so removing index 0 drops the
                // newer pick and keeps the re-tapped answer, raised to sure. Example: [B50, A50],
                // tap A, gives [A100].
                selectedHolders.remove(0);
                selectedHolders.get(0).certainty = 100;
                mTxtCertainty.setText(R.string.question_i_am_sure_text);
                mBtnAction.setEnabled(true);
            } else if (selectedHolders.get(selectedHolders.size() - 1).certainty == 100) {
                // A single answer already at 100 that is tapped again is deselected, so three taps
                // on one row cycle through partial, sure and none.
                selectedHolders = new ArrayList<>();
                mTxtCertainty.setText(R.string.question_select_the_answer_text);
                mBtnAction.setEnabled(false);
            } else {
                // A single answer at 50 that is tapped again becomes sure.
                selectedHolders.get(0).certainty = 100;
                mTxtCertainty.setText(R.string.question_i_am_sure_text);
                mBtnAction.setEnabled(true);
            }
        } else if (selectedHolders.size() == 2 && selectedHolders.get(0).equals(thisAnswerViewHolder)) {
            // Re-tapping the newer of two picks keeps it alone at 100 and drops the older one.
            selectedHolders.remove(1);
            selectedHolders.get(0).certainty = 100;
            mTxtCertainty.setText(R.string.question_i_am_sure_text);
            mBtnAction.setEnabled(true);

        } else if (selectedHolders.size() == 2) {
            // A third distinct answer pushes out the older pick: [B50, A50] plus C gives [C50,
            // B50]. The text and button keep their current state.
            selectedHolders.remove(1);
            thisAnswerViewHolder.certainty = 50;
            selectedHolders.add(0, thisAnswerViewHolder);

        } else if (!selectedHolders.isEmpty() && selectedHolders.contains(dontKnowAnsHolder)) {
            // Replaces the don't-know entry with the tapped answer at 50. A single partial pick
            // can be submitted only when Preferences.hasOneAnswerPartSureFeature is true.
            selectedHolders.remove(0);
            thisAnswerViewHolder.certainty = 50;
            selectedHolders.add(0, thisAnswerViewHolder);
            mTxtCertainty.setText(R.string.question_i_am_partially_sure_text);

            if (Preferences.hasOneAnswerPartSureFeature(mContext)) {
                mBtnAction.setEnabled(true);

            } else {
                mBtnAction.setEnabled(false);
            }
        } else if (selectedHolders.isEmpty()) {
            // The first pick starts partially sure at 50, and the same preference decides whether
            // one partial answer can be submitted.
            thisAnswerViewHolder.certainty = 50;
            selectedHolders.add(0, thisAnswerViewHolder);
            mTxtCertainty.setText(R.string.question_i_am_partially_sure_text);
            if (Preferences.hasOneAnswerPartSureFeature(mContext)) {
                mBtnAction.setEnabled(true);

            } else {
                mBtnAction.setEnabled(false);
            }

        } else if (!selectedHolders.isEmpty() && selectedHolders.size() == 1) {

            if (selectedHolders.get(0).equals(thisAnswerViewHolder)) {
                selectedHolders.get(0).certainty = 100;
                mTxtCertainty.setText(R.string.question_i_am_sure_text);
            } else {
                // Two different picks both go to 50, and submitting is allowed whatever the
                // preference says.
                selectedHolders.get(0).certainty = 50;
                thisAnswerViewHolder.certainty = 50;
                selectedHolders.add(0, thisAnswerViewHolder);
                mTxtCertainty.setText(R.string.question_i_am_partially_sure_text);
            }

            mBtnAction.setEnabled(true);
        }

        // Every branch past the submitted check ends here, so the rows get the updated
        // selectedHolders.
        setSelectedViews();
    }


    @Override
    protected void showAnswerResult() {
        //find correct answer
        AnswerResource correctAnswerResource = null;
        // Takes the first answer flagged correct; any later correct answers are not considered.
        for (AnswerResource ar : mRoundQuestion.getAnswerList()) {
            if (ar.isCorrect()) {
                correctAnswerResource = ar;
                break;
            }
        }

        if (correctAnswerResource != null) {
            // Probe holders that carry only an answer id, used with contains() as in
            // onAnswerClick.
            AnswerViewHolder correctAnswerViewHolder = new AnswerViewHolder();
            correctAnswerViewHolder.answerId = correctAnswerResource.getAnswerId();
            AnswerViewHolder dontKnowAnsHolder = new AnswerViewHolder();
            dontKnowAnsHolder.answerId = DONT_KNOW_ID;

            if (selectedHolders.contains(correctAnswerViewHolder)) {
                mTxtCertainty.setTextColor(getResources().getColor(R.color.review_correct));

                // Index 0 holds the newest pick. At 100 it is a single sure answer; at 50 it is
                // either one partial pick or two partial picks, one of them correct.
                if (selectedHolders.get(0).certainty == 100)
                    mTxtCertainty.setText(R.string.question_answer_was_correct_text);
                else if (selectedHolders.get(0).certainty == 50) {
                    if (selectedHolders.size() == 1) {
                        mTxtCertainty.setText(R.string.question_answer_was_unsure_correct_text);
                    } else {
                        mTxtCertainty.setText(R.string.question_one_answer_was_correct_text);
                        mTxtCertainty.setTextColor(getResources().getColor(R.color.review_one_answer_correct));
                    }
                }
            } else if (!selectedHolders.contains(dontKnowAnsHolder)) {
                // No correct pick and no don't-know: the singular wrong message is set first, then
                // narrowed by certainty. A don't-know selection leaves the certainty text as it
                // was.
                mTxtCertainty.setText(mContext.getResources().getQuantityText(R.plurals.question_answer_incorrect, 1));
                mTxtCertainty.setTextColor(getResources().getColor(R.color.review_incorrect));

                if (selectedHolders.get(0).certainty == 50) {
                    if (selectedHolders.size() == 1) {
                        mTxtCertainty.setText(R.string.question_answer_was_unsure_incorrect_text);
                    } else {
                        // Two partial picks that are both wrong get the plural form of the same
                        // message.
                        mTxtCertainty.setText(mContext.getResources().getQuantityText(R.plurals.question_answer_incorrect, 2));
                    }
                }
            }
        } else {
            // Without a correct answer the user sees no result; the case is only logged.
            Log.w("QuestionLearn", "Question didnt have correct answer");
        }

    }

    @Override
    protected void showQuestionOverlay() {

        final Dialog overlayInfo = new Dialog(mContext);
        // Removing the title has to happen before setContentView, because Android requires window
        // features to be requested before content is added.
        overlayInfo.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // make background transparent
        overlayInfo.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        overlayInfo.setCancelable(true);
        // One typeface loaded from the app's assets is applied to every text in the dialog.
        Typeface face = Typeface.createFromAsset(mContext.getAssets(),
                "fonts/edo.ttf");
        // The layout variant follows the same preference as onAnswerClick, and
        // overlay_question_choose_two is looked up only in that variant.
        if (Preferences.hasOneAnswerPartSureFeature(mContext)) {
            overlayInfo.setContentView(R.layout.dialog_fragment_overlay_question_oaps);
            TextView side_title = (TextView) overlayInfo.findViewById(R.id.overlay_question_choose_two);
            side_title.setTypeface(face);
        } else {
            overlayInfo.setContentView(R.layout.dialog_fragment_overlay_question);
        }
        // These four ids are looked up in both layouts, so each layout must define them or
        // findViewById returns null and setTypeface fails.
        TextView top_title = (TextView) overlayInfo.findViewById(R.id.overlay_question_title);
        TextView sure_title = (TextView) overlayInfo.findViewById(R.id.overlay_question_sure);
        TextView unsure_title = (TextView) overlayInfo.findViewById(R.id.overlay_question_unsure);
        TextView got_it = (TextView) overlayInfo.findViewById(R.id.overlay_module_actions_got_it);

        //set fonts
        top_title.setTypeface(face);
        sure_title.setTypeface(face);
        unsure_title.setTypeface(face);
        got_it.setTypeface(face);


        got_it.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Clearing the first-answer flag here is what stops the overlay on later
                // questions; cancelling the dialog keeps the flag.
                Preferences.setFirstAnsweredQuestion(mContext, false);
                overlayInfo.dismiss();
            }
        });

        overlayInfo.show();

    }

    @Override
    protected void addDontKnowAnswer(final LayoutInflater inflater) {
        //create a fake published answer resource so we use the existing methods
        PublishedAnswerResource publishedAnswerResource = new PublishedAnswerResource();
        // Fills both answer models with DONT_KNOW_ID, empty links and the localized label so
        // bindView can render the row like a real answer. The row is marked not correct, so
        // showAnswerResult never picks it as the correct answer.
        publishedAnswerResource.id = DONT_KNOW_ID;
        publishedAnswerResource.setSelf("");
        publishedAnswerResource.setAnswerRc(getString(R.string.question_i_dont_know));
        publishedAnswerResource.setCorrect(false);

        AnswerResource answerResource = new AnswerResource();
        answerResource.setAnswerId(DONT_KNOW_ID);
        answerResource.setPublishedAnswerUri("");
        answerResource.setSelf("");

        // Inflated with attachToRoot false so its layout params come from mAnswersContainer, then
        // appended to the end of that container by hand and tracked in mAnswerViews.
        View view = inflater.inflate(R.layout.answer_item, mAnswersContainer, false);
        // The fragment itself handles taps on this row.
        view.setOnClickListener(this);
        bindView(view, mContext, publishedAnswerResource, answerResource);

        mAnswersContainer.addView(view);
        mAnswerViews.add(view);

    }

}
