/*
 * Introduction screen shown before a round of questions: it plays a bundled video with media
 * controls and offers a continue button. The button's label depends on the round number read from
 * storage, unless a label was already placed in mContinueButtonText. Clicking the button opens the
 * question screen with the course, curriculum, chapter, module and assignment keys and the round
 * id from the arguments, then closes this activity.
 */
package com.telnelio.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.VideoView;

import com.telnelio.R;
import com.telnelio.data.manager.RoundManager;
import com.telnelio.data.rest.RoundResource;
import com.telnelio.logic.IntentFactory;

public class AvatarMessageFragment extends BaseFragment implements View.OnClickListener {

	@SuppressWarnings("unused")
	public static final String TAG = AvatarMessageFragment.class.getSimpleName();

	private RoundResource mRound;

	private String mCourseKey;
	private String mCurriculumKey;
	private String mChapterKey;
	private String mModuleKey;
	private String mAssignmentKey;

	private Long mRoundId;

	protected Button mContinueButton;
	protected Integer mContinueButtonText;
	protected Integer mContent;
	
	private VideoView mVideoView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mCourseKey = mArguments.getString("EXTRA_COURSE_KEY");
		mCurriculumKey = mArguments.getString("EXTRA_CURRICULUM_KEY");
		mChapterKey = mArguments.getString("EXTRA_CHAPTER_KEY");
		mModuleKey = mArguments.getString("EXTRA_MODULE_KEY");
		mAssignmentKey = mArguments.getString("EXTRA_ASSIGNMENT_KEY");
		// Bundle.getLong returns 0 when the key is absent, so a missing round id becomes 0 rather
		// than null.
		mRoundId = mArguments.getLong("EXTRA_ROUND_ID");
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_learning_girl, container,
				false);
		mContinueButton = (Button) v.findViewById(R.id.learning_girl_continue);
		mVideoView = (VideoView) v.findViewById(R.id.video_view);

		mContinueButton.setOnClickListener(this);
		
		MediaController mediaController = new MediaController(mContext);
        mediaController.setAnchorView(mVideoView);
        mVideoView.setMediaController(mediaController);
        // The URI points at the raw resource kfvid3 inside this app's own package. Playback starts
        // as soon as the view is created.
        mVideoView.setVideoURI(Uri.parse("android.resource://" + getActivity().getPackageName() + "/raw/kfvid3"));
        mVideoView.start(); 
		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The round is loaded by its id here because its round number decides the button label
		// below.
		mRound = new RoundManager(mContext).readByRoundId(mRoundId);

		// When no label was preset, round numbers below 2 (for example round 1) get the first-set
		// label and all later rounds get the next-set label.
		if (mContinueButtonText == null) {
			if (mRound.getRoundNumber() < 2) {
				setContinueButtonText(R.string.begin_first_question_set);
			} else {
				setContinueButtonText(R.string.begin_next_question_set);
			}
		} else {
			setContinueButtonText(mContinueButtonText);
		}

	}

	@Override
	public void onClick(View v) {
		startActivity(IntentFactory.getInstance().getQuestionIntent(mContext,
				mCourseKey, mCurriculumKey, mChapterKey, mModuleKey,
				mAssignmentKey, mRoundId, false));
		// The activity is finished right after starting the question screen, so pressing back does
		// not return to this video.
		getActivity().finish();
	}

	private void setContinueButtonText(Integer resId) {

		String button = mContext.getResources().getString(resId);

		mContinueButton.setText(button);

	}

}
