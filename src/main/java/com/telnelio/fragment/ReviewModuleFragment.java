/*
 * Lists every stored question of one module. The module id comes from the arguments.
 * onActivityCreated first attaches an adapter over an empty list, so the list view has an adapter
 * while the background task runs QuestionDBUtil.getAll. onPostExecute then swaps in an adapter
 * over the loaded questions.
 */
package com.telnelio.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telnelio.R;
import com.telnelio.adapter.ReviewModuleAdapter;
import com.telnelio.api.core.BaseFragment;
import com.telnelio.data.entity.Question;
import com.telnelio.data.util.QuestionDBUtil;

import java.util.ArrayList;
import java.util.List;

public class ReviewModuleFragment extends BaseFragment {

	public final static String TAG = ReviewModuleFragment.class.getSimpleName();
	
	private ListView mListView;
	
	private String mModuleId;
	private ReviewModuleAdapter mAdapter;
	
	@Override
  	public void onCreate(Bundle savedInstanceState) {
  		super.onCreate(savedInstanceState);
  		mModuleId = mArguments.getString("EXTRA_MODULE_ID");
  	}
	
	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = layoutInflater.inflate(R.layout.fragment_review_module, container, false);
		mListView = (ListView) view.findViewById(R.id.list_review_assignment);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Empty placeholder that is shown until the query finishes.
		mAdapter = new ReviewModuleAdapter(mContext, mModuleId, new ArrayList<Question>());
		mListView.setAdapter(mAdapter);
		
		FetchQuestionsTask task = new FetchQuestionsTask();
        task.execute(mModuleId);
	}
	
	private class FetchQuestionsTask extends AsyncTask<String, Void, List<Question>> {

		@Override
		protected List<Question> doInBackground(String... params) {
			String moduleId = params[0];
			
			return QuestionDBUtil.getAll(mContext, moduleId);
		}
        
        @Override
        protected void onPostExecute(List<Question> result) {
                // A fresh adapter replaces the placeholder rather than the old one being filled,
                // and the returned list is passed in unchanged.
                mAdapter = new ReviewModuleAdapter(mContext, mModuleId, result);
                mListView.setAdapter(mAdapter);
        }
		
	};
	
}
