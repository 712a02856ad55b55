package com.telnelio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnelio.R;
import com.telnelio.data.rest.DisplayAssignmentResource;
import com.telnelio.data.rest.DisplayAssignmentResource.AssignmentStatus;
import com.telnelio.data.rest.DisplayAssignmentResource.AssignmentType;
import com.telnelio.data.rest.DisplayCurriculumResource;

/**
 * A class for populating the assignment tags for a module
 */
public class AssignmentTagView extends RelativeLayout {
	private TextView mMasteredTv;
	private CharSequence mMasteredDefaultText;
	private LayoutInflater mInflater;
	private TextView mAssessmentTv;
	private TextView mInProgressTv;
	private TextView mAssessmentCompletedTv;
	private ImageView mDownloadedIv;

	/**
	 * {@inheritDoc}
	 */
	public AssignmentTagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInflater = LayoutInflater.from(context);
		init();
	}

	/**
	 * {@inheritDoc}
	 */
	public AssignmentTagView(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
		init();
	}

	/** Initializes the text tags to be used in the view */
	public void init() {
		mInflater.inflate(R.layout.assignment_tag_view, this, true);

		mMasteredTv = (TextView) findViewById(R.id.module_mastered);
		mMasteredDefaultText = mMasteredTv.getText();
		mAssessmentTv = (TextView) findViewById(R.id.module_assessment);
		mInProgressTv = (TextView) findViewById(R.id.module_in_progress);
		mAssessmentCompletedTv = (TextView) findViewById(R.id.assessment_completed);
		
		mDownloadedIv = (ImageView) findViewById(R.id.module_downloaded);
	}

	/**
	 * Set the passed module and set visibility on the different assignment
	 * labels, based on the state of the assignment type and its completion
	 * state.
	 */
	public void setAssignment(DisplayAssignmentResource assign) {
		if (assign == null) {
			return;
		}
		// the module of the assignment
		DisplayCurriculumResource module = assign.getModule();
		
		// sanity check
		if (assign != null) {
			// assessments show the assessment tag instead of the mastered one
			if (assign.isAssessment()) {
				// Assessments show the assessment tag, never the mastered one. The completed tag
				// follows completion.
				mAssessmentTv.setVisibility(VISIBLE);
				mMasteredTv.setVisibility(GONE);
				mAssessmentCompletedTv.setVisibility(assign.isComplete() ? VISIBLE
						: GONE);				
			} else {
				mAssessmentTv.setVisibility(GONE);
				mMasteredTv.setVisibility(assign.isComplete() ? VISIBLE : GONE);
				mMasteredTv.setText(mMasteredDefaultText);
				mAssessmentCompletedTv.setVisibility(GONE);
				
				// Displays 'module completed' for a TimedAssessment type assignment that is not in progress
				try {
					// Any exception in these checks is printed and the tags keep the visibility
					// set just above.
					if(assign.getAssignmentType().equals(AssignmentType.TimedAssessment)
							&& module.getAssignments().size() > 0
							&& assign.getAssignmentStatus() != AssignmentStatus.IN_PROGRESS) {						
						mMasteredTv.setVisibility(VISIBLE);
						mMasteredTv.setText(getResources().getString(R.string.module_completed));
					}
					
					// Hide the label when there is only one assignment and it is a timed assessment
					// that is not started
					if(assign.getAssignmentType().equals(AssignmentType.TimedAssessment)
							&& module.getAssignments().size() == 1
							&& assign.getAssignmentStatus() == AssignmentStatus.NOT_STARTED) {						
						// This check runs after the one above, so it wins. A lone timed assessment
						// that has not started ends up with no mastered tag.
						mMasteredTv.setVisibility(GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
			// The in-progress tag is set the same way for both assessments and other assignments.
			mInProgressTv.setVisibility(assign.isInProgress() ? VISIBLE : GONE);
		}
		
		// Set the downloaded opacity
		boolean downloaded = module.isDownloaded();
		// The downloaded icon is always shown. It is only dimmed to 15% opacity when the module is
		// not downloaded.
		if(downloaded) {
			mDownloadedIv.setAlpha(1f);
		} else {
			mDownloadedIv.setAlpha(0.15f);
		}
	}
}
