package com.telnelio.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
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

/**
 * <code>Fragment</code> responsible for displaying and processing a single question if this is
 * assessment.
 */
public class QuestionAssessmentFragment extends BaseQuestionFragment {

   /**
    * The tag is the fully qualified class name.
    */
   public static final String TAG = "com.telnelio.fragment.QuestionAssessmentFragment";

   @Override
   protected void onAnswerClick(View view) {
      // Once the answer is submitted, taps are ignored.
      if (mSubmitted) {
         return;
      }
      AnswerViewHolder holder = (AnswerViewHolder) view.getTag();

      // Shown on every tap until Got it clears the preference; closing it with Back leaves the
      // flag set, so it returns on the next tap.
      if (Preferences.isFirstAssessmentQuestion(mContext)) {
         showQuestionOverlay();
      }

      // Set button submit information (when assessment any case is submit answer)
      mBtnAction.setText(getString(R.string.question_submit_text));
      mBtnAction.setIdleText(getString(R.string.question_submit_text));
      mBtnAction.setKnowAnswer(true);

      // If answer was already selected we raise certainty to sure or deselect it
      // If we dont have answer (answerid = -1) then it is i dont know answer
      if (selectedHolders.contains(holder) && holder.answerId != DONT_KNOW_ID) {
         // The selection holds at most one holder, so its first entry is the tapped one. Sequence:
         // first tap 50, second tap 100, third tap clears and disables the button. Any other
         // certainty leaves the state unchanged.
         switch (selectedHolders.get(0).certainty) {
            case 50: {
               holder.certainty = 100;
               mTxtCertainty.setText(R.string.question_i_am_sure_text);
               mBtnAction.setEnabled(true);
               break;
            }
            case 100: {
               selectedHolders = new ArrayList<>();
               mTxtCertainty.setText(R.string.question_select_the_answer_text);
               mBtnAction.setEnabled(false);
               break;
            }
         }
      }
      // If user selected i dont know it is toggled
      else if (holder.answerId == DONT_KNOW_ID) {
         if (selectedHolders.size() == 1 && selectedHolders.contains(holder)) {
            selectedHolders = new ArrayList<>();
            mTxtCertainty.setText(R.string.question_select_the_answer_text);
            mBtnAction.setEnabled(false);
         } else {
            holder.certainty = 100;
            selectedHolders = new ArrayList<>();
            selectedHolders.add(0, holder);
            mBtnAction.setText(getString(R.string.question_next_question_text));
            mBtnAction.setIdleText(getString(R.string.question_next_question_text));
            mBtnAction.setKnowAnswer(false);
            mTxtCertainty.setText(R.string.question_assessment_i_dont_know);
            mBtnAction.setEnabled(true);
         }

      }
      // Otherwise initial selection for regular answer
      else {
         // A new regular answer replaces any earlier selection and starts at partial certainty.
         selectedHolders = new ArrayList<>();
         holder.certainty = 50;
         selectedHolders.add(0, holder);
         mTxtCertainty.setText(R.string.question_i_am_partially_sure_text);
         mBtnAction.setEnabled(true);
      }
      // Redraws the answer views from the updated selection.
      setSelectedViews();
   }

   @Override
   protected void showAnswerResult() {
      // Find correct answer
      AnswerResource correctAnswer = null;
      for (AnswerResource answer : mRoundQuestion.getAnswerList()) {
         if (answer.isCorrect()) {
            correctAnswer = answer;
            break;
         }
      }

      if (correctAnswer != null) {
         // Find if selected answers contains correct answer
         AnswerViewHolder correctAnswerHolder = new AnswerViewHolder();
         correctAnswerHolder.answerId = correctAnswer.getAnswerId();

         // Holder for i dont know answer
         AnswerViewHolder dontKnowAnswer = new AnswerViewHolder();
         dontKnowAnswer.answerId = DONT_KNOW_ID;

         if (selectedHolders.contains(correctAnswerHolder)) {
            mTxtCertainty.setText(R.string.question_answer_was_correct_text);
            if (selectedHolders.get(0).certainty == 100) {
               mTxtCertainty.setTextColor(getResources().getColor(R.color.review_correct));
            } else if (selectedHolders.get(0).certainty == 50) {
               mTxtCertainty.setTextColor(
                    getResources().getColor(R.color.review_one_answer_correct));
            }
         }
         // Else if selected answers contains i dont know answer
         else if (selectedHolders.contains(dontKnowAnswer)) {
            // Do nothing...
         }

         // Otherwise correct answer was not selected
         else {
            // Quantity 1 selects the singular form of the plural resource.
            mTxtCertainty
                 .setText(mContext.getResources().getQuantityText(R.plurals.question_answer_incorrect, 1));
            if (selectedHolders.get(0).certainty == 100) {
               mTxtCertainty.setTextColor(getResources().getColor(R.color.review_incorrect));
            } else if (selectedHolders.get(0).certainty == 50) {
               mTxtCertainty.setTextColor(
                    getResources().getColor(R.color.review_one_answer_correct));
            }
         }

      } else {
         Log.w("QuestionAssessment", "Question didnt have correct answer");
      }
   }

   @Override
   protected void showQuestionOverlay() {
      // Built like the delete overlay but with the default dialog theme.
      final Dialog overlayInfo = new Dialog(mContext);
      overlayInfo.requestWindowFeature(Window.FEATURE_NO_TITLE);
      overlayInfo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      overlayInfo.setCancelable(true);
      overlayInfo.setContentView(R.layout.dialog_fragment_assessment_overlay);

      TextView titleSure = (TextView) overlayInfo
           .findViewById(R.id.overlay_question_sure_title);
      TextView descriptionSure = (TextView) overlayInfo
           .findViewById(R.id.overlay_question_assessment_description);
      TextView titlePartialySure = (TextView) overlayInfo
           .findViewById(R.id.overlay_question_partially_sure_title);
      TextView descriptionIdont = (TextView) overlayInfo
           .findViewById(R.id.overlay_question_dont_know);

      TextView gotItBtn = (TextView) overlayInfo
           .findViewById(R.id.overlay_module_actions_got_it);

      Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/edo.ttf");

      titleSure.setTypeface(tf);
      descriptionSure.setTypeface(tf);
      titlePartialySure.setTypeface(tf);
      descriptionIdont.setTypeface(tf);

      // Special text for I dont know
      Spannable wordtoSpan = new SpannableString(descriptionIdont.getText());
      wordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.overlay_got_it)),
                         15, descriptionIdont.getText().length(),
                         Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

      descriptionIdont.setText(wordtoSpan);

      gotItBtn.setTypeface(tf);
      gotItBtn.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Only this button clears the first-question flag, which stops the overlay on later
            // taps.
            Preferences.setFirstAssessmentQuestion(mContext, false);
            overlayInfo.dismiss();
         }
      });
      overlayInfo.show();
   }

   @Override
   protected void addDontKnowAnswer(LayoutInflater inflater) {
      PublishedAnswerResource answer = new PublishedAnswerResource();
      answer.id = DONT_KNOW_ID;
      answer.setSelf("");
      answer.setAnswerRc(getString(R.string.question_assessment_i_dont_know));
      answer.setCorrect(false);

      AnswerResource iDontKnowAnswer = new AnswerResource();
      iDontKnowAnswer.setAnswerId(DONT_KNOW_ID);
      iDontKnowAnswer.setPublishedAnswerUri("");
      iDontKnowAnswer.setSelf("");

      View answerView = inflater.inflate(R.layout.answer_item, mAnswersContainer, false);
      // The fragment itself is the click listener for this row.
      answerView.setOnClickListener(this);

      bindView(answerView, mContext, answer, iDontKnowAnswer);
      mAnswersContainer.addView(answerView);
      mAnswerViews.add(answerView);
   }
}
