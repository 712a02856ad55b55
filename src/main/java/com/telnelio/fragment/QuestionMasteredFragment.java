/*
 * Shown after a question is mastered; onCreate reads the course, curriculum, chapter, module and
 * assignment keys, the round id and the last-question flag from the hosting activity's intent. If
 * any key or the round id is missing, the activity closes. The view reuses the module-complete
 * layout with mastered texts. The continue button either ends the round through WorkflowManager or
 * opens the next question, and this screen closes either way.
 */
package com.telnelio.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telnelio.R;
import com.telnelio.logic.IntentFactory;
import com.telnelio.logic.WorkflowManager;

/**
 * Fragment shown when a question has been mastered
 */
public class QuestionMasteredFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = QuestionMasteredFragment.class.getSimpleName();

    private String mCourseKey;
    private String mCurriculumKey;
    private String mChapterKey;
    private String mModuleKey;
    private String mAssignmentKey;
    /**
     * Must be non-zero; onCreate treats 0 as absent.
     */
    private long mRoundId;
    /**
     * False when the extra is missing, so the screen then offers the next question.
     */
    private boolean mIsLastQuestion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getActivity().getIntent();
        // Without an intent there are no keys to continue with, so the activity is closed;
        // returning here leaves every field unset.
        if (intent == null) {
            getActivity().finish();
            return;
        }
        Bundle bundle = intent.getExtras();
        // getLong returns 0 for a missing extra, so a round id of 0 counts as missing.
        if (bundle == null || bundle.getString("EXTRA_COURSE_KEY") == null
                || bundle.getString("EXTRA_CURRICULUM_KEY") == null || bundle.getString("EXTRA_CHAPTER_KEY") == null
                || bundle.getString("EXTRA_MODULE_KEY") == null || bundle.getString("EXTRA_ASSIGNMENT_KEY") == null
                || bundle.getLong("EXTRA_ROUND_ID") == 0) {
            getActivity().finish();
            return;
        }

        mCourseKey = bundle.getString("EXTRA_COURSE_KEY");
        mCurriculumKey = bundle.getString("EXTRA_CURRICULUM_KEY");
        mChapterKey = bundle.getString("EXTRA_CHAPTER_KEY");
        mModuleKey = bundle.getString("EXTRA_MODULE_KEY");
        mAssignmentKey = bundle.getString("EXTRA_ASSIGNMENT_KEY");
        mRoundId = bundle.getLong("EXTRA_ROUND_ID");
        mIsLastQuestion = bundle.getBoolean("EXTRA_LAST_QUESTION");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The module-complete layout is reused; only its texts are replaced.
        View v = inflater.inflate(R.layout.fragment_module_complete, container, false);


        TextView title = (TextView) v.findViewById(R.id.congratulations_textview);
        TextView text = (TextView) v.findViewById(R.id.description_textview);
        Button continueBtn = (Button) v.findViewById(R.id.learning_girl_continue);

        title.setText(R.string.question_mastered_title);
        text.setText(R.string.question_mastered_description);

        // The button label matches the choice onClick will make.
        if (mIsLastQuestion) {
            continueBtn.setText(R.string.question_finish_round);
        } else {
            continueBtn.setText(R.string.question_next_question_text);
        }
        continueBtn.setOnClickListener(this);

        return v;
    }

    @Override
    public void onClick(View view) {

        // On the last question the same keys go to WorkflowManager, which returns the navigation
        // for after the round. Otherwise the question screen is started again for the same round,
        // with false as its final argument.
        if (mIsLastQuestion) {
            //means we finished the round
            new WorkflowManager(mContext).onQuestionAnswered(mCourseKey, mCurriculumKey,
                    mChapterKey, mModuleKey, mAssignmentKey, mRoundId).navigate(mContext);
        } else {
            //go to next question
            startActivity(IntentFactory.getInstance().getQuestionIntent(mContext,
                    mCourseKey, mCurriculumKey, mChapterKey, mModuleKey, mAssignmentKey, mRoundId, false));

        }
        // Closes the host in both cases, so back navigation does not return to this screen.
        getActivity().finish();
    }
}
