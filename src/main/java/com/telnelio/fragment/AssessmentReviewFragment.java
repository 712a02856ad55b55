/*
 * Shows how an assignment's answers split between sure, partly sure, incorrect and unanswered as a
 * bar chart, with the overall correct percentage in the title. onCreateView first looks for a
 * stored review for the assignment key. If one is found it draws the chart at once. Otherwise it
 * sends an authenticated request through the spice manager. The result listener stores the review,
 * swaps the progress bar for the chart and draws it. A failure or a cancel from the offline
 * listener finishes the hosting activity instead.
 */
package com.telnelio.fragment;

import android.os.Bundle;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telnelio.R;
import com.telnelio.data.manager.AssessmentReviewManager;
import com.telnelio.data.rest.AssessmentReviewResource;
import com.telnelio.robospice.manager.KFSpiceManager;
import com.telnelio.robospice.requests.AssessmentReviewRequest;
import com.telnelio.utils.MathUtil;
import com.telnelio.view.AssessmentChart;
import com.telnelio.view.Bar;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class AssessmentReviewFragment extends BaseFragment {

	public static final String TAG = AssessmentReviewFragment.class.getSimpleName();

	private String mAssignmentKey;

	private AssessmentReviewRequest mAssessmentReviewRequest;

	private ProgressBar progressBar;
	private AssessmentChart chart;
	private TextView title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This key is used both to look up the stored review and to build the network request.
		mAssignmentKey = mArguments.getString("EXTRA_ASSIGNMENT_KEY");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_assessment_review, container, false);
		progressBar = (ProgressBar) v.findViewById(R.id.assessment_chart_progressbar);
		title = (TextView) v.findViewById(R.id.title_text);

		chart = (AssessmentChart) v.findViewById(R.id.assessment_chart);

		// Load data
		AssessmentReviewManager manager = new AssessmentReviewManager(mContext);
		// A null result means nothing is stored for this key, so the network fetch below runs. A
		// stored review is drawn without any request.
		AssessmentReviewResource assessmentReview = manager.read(mAssignmentKey);

		if (assessmentReview != null) {
			initChart(assessmentReview);
		} else {
			mAssessmentReviewRequest = new AssessmentReviewRequest(mContext, mAssignmentKey);
			// The request is kept in a field so that NoInternetListener.onCancel can cancel it.
			// Each listener path clears it once the request ends.
			mSpiceManager.authenticatedExecute(mContext, mAssessmentReviewRequest, new AssessmentReviewListener(), new NoInternetListener());

		}

		return v;
	}

	/**
	 * Gives the count as a percentage of all questions: for example, 3 of 12 gives 300 / 12 =
	 * 25.0. Because the division is in float, a total of zero gives NaN or Infinity instead of
	 * throwing.
	 */
	private float calculatePercentage(AssessmentReviewResource chartInfo, float assessmentCount) {
		return (assessmentCount * 100) / chartInfo.getTotalQuestionCount();
	}

	private void initChart(AssessmentReviewResource chartInfo) {

		float sureCorrectCount = chartInfo.getSureCorrectCount();
		float partSureCorrectCount = chartInfo.getPartSureCorrectCount();
		float sureIncorrectCount = chartInfo.getSureIncorrectCount();
		float partSureIncorrectCount = chartInfo.getPartSureIncorrectCount();
		float noAnswerCount = chartInfo.getNoAnswerCount();

		//Calculate chart percentages
		float sureCorrectPercent = calculatePercentage(chartInfo, sureCorrectCount);
		float partSureCorrectPercent = calculatePercentage(chartInfo, partSureCorrectCount);
		float sureIncorrectPercent = calculatePercentage(chartInfo, sureIncorrectCount);
		float partSureIncorrectPercent = calculatePercentage(chartInfo, partSureIncorrectCount);
		float noAnswerPercent= calculatePercentage(chartInfo, noAnswerCount);

		// The result is read below by keys 0 to 4 in this same argument order, so this call and
		// the get calls must stay matched.
		SparseIntArray roundedPercents = MathUtil.largestRemainder(sureCorrectPercent, partSureCorrectPercent, sureIncorrectPercent, partSureIncorrectPercent, noAnswerPercent);

		//Add the series
		chart.addSerie( new Bar(roundedPercents.get(0), roundedPercents.get(1), R.color.sure_correct, R.color.partially_sure_correct, 
				R.string.assessment_review_sure, R.string.assessment_review_partially_sure, R.string.assessment_review_correct, mContext) );

		chart.addSerie( new Bar(roundedPercents.get(2), roundedPercents.get(3), R.color.sure_incorrect, R.color.partially_sure_incorrect , 
				R.string.assessment_review_sure, R.string.assessment_review_partially_sure, R.string.assessment_review_incorrect, mContext) );
		chart.addSerie( new Bar(roundedPercents.get(4), R.color.dont_know, R.string.assessment_review_dont_know, mContext) );
		
		// The title sums the unrounded correct percentages and then rounds once. For example, 33.4
		// + 33.4 = 66.8 is shown as "67% " followed by the correct label.
		title.setText(Math.round(sureCorrectPercent + partSureCorrectPercent) + "% " + getResources().getString(R.string.assessment_review_correct));

	}

	private class AssessmentReviewListener implements RequestListener<AssessmentReviewResource> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {

			Toast.makeText(mContext, R.string.error_try_again_message, Toast.LENGTH_SHORT).show();

			// The activity is closed on failure rather than leaving the progress bar shown with no
			// chart.
			getActivity().finish();
			
			Log.e(AssessmentReviewListener.class.getSimpleName(), spiceException.getMessage());

			mAssessmentReviewRequest = null;
		}

		@Override
		public void onRequestSuccess(AssessmentReviewResource assessmentReview) {
			// The field is cleared first so that a later onCancel does not try to cancel a request
			// that has already completed.
			mAssessmentReviewRequest = null;

			Log.i(AssessmentReviewListener.class.getSimpleName(), assessmentReview.getAssignmentKey());

			// Save to db
			AssessmentReviewManager manager = new AssessmentReviewManager(mContext);
			// Once stored, the next onCreateView for this key finds the review through
			// manager.read and skips the network.
			manager.create (assessmentReview);

			chart.setVisibility(View.VISIBLE);
			// The progress bar was made visible by NoInternetListener.onDownloadStart, so it is
			// hidden here once data arrives.
			progressBar.setVisibility(View.GONE);
			
			initChart(assessmentReview);

		}
	}

	private class NoInternetListener implements KFSpiceManager.OnNetworkOffline {

		@Override
		public void onDownloadStart() {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onCancel() {
			// If the request has been cancelled then the resource request is invalid
			if (mAssessmentReviewRequest != null) {
				mAssessmentReviewRequest.cancel();
				mAssessmentReviewRequest = null;
			}
			getActivity().finish();

		}
	}
}
