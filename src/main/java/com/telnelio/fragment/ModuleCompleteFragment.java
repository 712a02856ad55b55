/*
 * Shows a module-complete screen with one button that hands the learner's position (course,
 * curriculum, chapter, module, assignment and round) to WorkflowManager as an answered question,
 * then closes the host activity. onCreate takes the keys from the host activity's intent,
 * onCreateView wires the button, and onClick uses the stored keys.
 */
package com.telnelio.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.telnelio.R;
import com.telnelio.logic.WorkflowManager;

public class ModuleCompleteFragment extends BaseFragment implements View.OnClickListener
{
    public static final  String TAG = "ModuleCompleteFragment";

    private String mCourseKey;
    private String mCurriculumKey;
    private String mModuleKey;
    private String mChapterKey;
    private String mAssignmentKey;
    private Long mRoundId;

    private Button mContinueButton;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getActivity().getIntent();

        if (intent == null)
        {
            getActivity().finish();
            return;
        }

        Bundle extra = intent.getExtras();
        // If any extra is missing, the activity is closed. Bundle.getLong returns 0 for an absent
        // key, so a round id of 0 counts as missing, and a round passed as 0 also ends the screen
        // here.
        if(extra == null ||
                extra.getString("EXTRA_COURSE_KEY") == null ||
                extra.getString("EXTRA_CURRICULUM_KEY") == null ||
                extra.getString("EXTRA_CHAPTER_KEY") == null ||
                extra.getString("EXTRA_MODULE_KEY") == null ||
                extra.getString("EXTRA_ASSIGNMENT_KEY") == null ||
                extra.getLong("EXTRA_ROUND_ID") == 0)
        {
            getActivity().finish();
            return;
        }

        // The fields are assigned only after every check has passed; after either early return
        // they stay null.
        mCourseKey = extra.getString("EXTRA_COURSE_KEY");
        mCurriculumKey = extra.getString("EXTRA_CURRICULUM_KEY");
        mChapterKey = extra.getString("EXTRA_CHAPTER_KEY");
        mModuleKey = extra.getString("EXTRA_MODULE_KEY");
        mAssignmentKey = extra.getString("EXTRA_ASSIGNMENT_KEY");
        mRoundId = extra.getLong("EXTRA_ROUND_ID");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_module_complete, container, false);

        // The label set next replaces whatever text the layout gives this button.
        mContinueButton = (Button) rootView.findViewById(R.id.learning_girl_continue);
        String completeReviewButtonText = mContext.getResources().getString(R.string.module_complete_review);
        mContinueButton.setText(completeReviewButtonText);
        mContinueButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View view)
    {
        // The workflow chooses and opens the next screen. Finishing afterwards takes this activity
        // off the back stack, so pressing back does not return to it.
        new WorkflowManager(mContext).onQuestionAnswered(mCourseKey, mCurriculumKey, mChapterKey, mModuleKey, mAssignmentKey, mRoundId).navigate(mContext);
        getActivity().finish();
    }
}
