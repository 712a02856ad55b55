/*
 * Loads one stored question off the main thread and shows its more-info HTML in a web view.
 * onCreate takes the question id from the fragment arguments, onCreateView binds the web view, and
 * onActivityCreated starts the load, so the view already exists when the task's result arrives. A
 * missing question shows an error toast and closes the hosting activity. A found one is wrapped in
 * a small HTML page whose base URL is the module's resource directory.
 */
package com.telnelio.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.telnelio.R;
import com.telnelio.api.core.BaseFragment;
import com.telnelio.data.entity.Question;
import com.telnelio.data.util.QuestionDBUtil;
import com.telnelio.fragment.dialog.ImageOverlay;
import com.telnelio.utils.FileUtils;

import java.net.MalformedURLException;

public class ReviewModuleAdditionalLearningFragment extends BaseFragment {

	public final static String TAG = ReviewModuleAdditionalLearningFragment.class.getSimpleName();
	
	private String mQuestionId;
	
	private WebView mExplanation;
	
	@Override
  	public void onCreate(Bundle savedInstanceState) {
  		super.onCreate(savedInstanceState);
  		// Bundle.getString gives null when the key is absent; the value is passed unchanged to the
  		// lookup.
  		mQuestionId = mArguments.getString("EXTRA_QUESTION_ID");
  	}
	
	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		View v = layoutInflater.inflate(R.layout.fragment_review_module_additional_learning, container, false);
		mExplanation = (WebView) v.findViewById(R.id.review_assignment_additional_learning_webview);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LoadQuestionTask task = new LoadQuestionTask();
        task.execute(mQuestionId);
	}
	
	private class LoadQuestionTask extends AsyncTask<String, Void, Question> {
	    @Override
	    protected Question doInBackground(String... arg0) {
	        // Runs on a worker thread; the id handed to execute arrives as arg0[0].
	        return QuestionDBUtil.get(mContext, arg0[0]);
	    }
	    
	    @Override         
	    protected void onPostExecute(Question result) {
	    	
	    	// If the activity is already gone when a null result arrives, neither branch runs and
	    	// nothing is shown.
	    	if(result == null && getActivity() != null) {
	    		
	    		Toast.makeText(mContext, R.string.generic_assignment_error, Toast.LENGTH_SHORT).show();
	    		getActivity().finish();
	    	} else if(result != null && mContext != null){
	    	
	            try {
            		// Relative image paths inside the HTML resolve against this file URL of the
            		// module's resource folder.
            		String base = FileUtils.getResourceDirectory(mContext, result.moduleId).toURI().toURL().toString();
            	
            		// Script that scales images down to fit the web view
            		String head = "<script type='text/javascript'>\n<!--\nfunction resizeImage(image) {\n var maxW = window.innerWidth - 20;\n var maxH = maxW * 2 - 20;\n if (image.width > maxW) {\n image.style.width = '90%';\n image.style.height = 'auto';\n }\n if (image.height > maxH) {\n image.style.width = 'auto';\n image.style.height = maxH + 'px';\n } \n }\n-->\n</script>";
            		// In resizeImage a 400 px wide window gives maxW 380 and maxH 740, so a wider
            		// image is set to 90% width and a taller one to 740 px high.
            		String body = String.format("<html><head>%s</head><body style='margin: 0px;'>%s</body></html>", head, result.moreInfo);
            	
            		mExplanation.loadDataWithBaseURL(base, body, "text/html", "UTF-8", null);

            		ImageOverlay.show(mContext, result.moreInfo);
            	} catch (MalformedURLException e) {
            		// Only the log entry is written; the web view keeps no content.
            		Log.e(TAG, e.getMessage());
            	}
	    	}
	    }
	}
	
}
