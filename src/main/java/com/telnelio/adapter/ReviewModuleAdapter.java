/*
 * Lists reviewed questions. Each row shows the question as plain text and a result progress bar,
 * and when expanded it also shows the correct answer rendered as HTML in a WebView. getView reuses
 * a row from newView and fills it through bindView, which reads and seeds the per-question
 * collapsed state in mCollapsedToggle. The expand button calls toggleItem, which rewrites that map
 * and refreshes the list, so rows are redrawn from the map rather than changed in place. Clicking
 * a row opens the explanation screen for the assignment and that row's question.
 */
package com.telnelio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnelio.R;
import com.telnelio.data.entity.Answer;
import com.telnelio.data.entity.Question;
import com.telnelio.logic.IntentFactory;
import com.telnelio.utils.FileUtils;
import com.telnelio.utils.StringUtils;
import com.telnelio.view.ReviewModuleProgress;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.List;

public class ReviewModuleAdapter extends BaseAdapter {
	/**
	 * Caches a row's child views plus the question id and position last bound to it, so a recycled
	 * row and its click listeners refer to the current question.
	 */
	private class ViewHolder {
		private LinearLayout layout;
		private TextView questionTextView;
		private WebView answerWebview;
		private RelativeLayout answerBorder;
		private String id;
		private int pos;
		private ImageView expandButton;
		private ReviewModuleProgress progress;
		private View answerContainer;
		private ImageView answerDivider;
		private String answerText;
	}

	private Html.ImageGetter imgGetter = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String source) {
			Drawable img = mContext.getResources().getDrawable(R.color.transparent);
			img.setBounds(0, 0, 0, 0);
			return img;
		}
	};
	private Context mContext;
	private String mAssignmentId;
	private List<Question> mQuestions;
	private String mQuestionId;
	/**
	 * Maps question id to a collapsed flag. A question gets true on its first bind, and after
	 * toggleItem at most one known question is false, that is, expanded.
	 */
	private HashMap<String,Boolean> mCollapsedToggle;
	
	public ReviewModuleAdapter (Context context, String assignmentId, List<Question> questions) {
		mContext = context;
		mAssignmentId = assignmentId;
		mQuestions = questions;
		mCollapsedToggle = new HashMap<String, Boolean>();
	}

	public void bindView (View view, Question roundQuestion, int position) {
		final ViewHolder holder = (ViewHolder)view.getTag();

		// Seeding the entry here keeps the unboxing get further down from ever seeing null.
		if (mCollapsedToggle.get(roundQuestion.questionId) == null) {
			boolean collapsed = true;
			mCollapsedToggle.put(roundQuestion.questionId, collapsed);
		}

		mQuestionId = roundQuestion.questionId;
		
		holder.id = mQuestionId;
		holder.pos = position;
		
		String basePath = null;
		try {
			// The module's resource directory, as a file URL, becomes the WebView base URL, so
			// relative paths in the answer HTML resolve against it.
			basePath = FileUtils.getResourceDirectory(mContext, roundQuestion.moduleId).toURI().toURL().toString();
			// Any U+FFFC object replacement characters left in the stripped text are shown as
			// spaces.
			holder.questionTextView.setText(StringUtils.stripHtml(roundQuestion.question).replace('\uFFFC', ' '));
		} catch (MalformedURLException e) {
			basePath = null;
		}
		
		// set text view of correct answer
		holder.answerText = null;
		// Blanking first stops a recycled row from showing the previous question's answer when
		// this question has none marked correct.
		holder.answerWebview.loadUrl("about:blank");
		if (roundQuestion.answers != null) {
			for (Answer answer : roundQuestion.answers) {
				if (answer.isCorrect) {
					holder.answerText = answer.text;
					holder.answerContainer.setVisibility(View.VISIBLE);
					holder.answerWebview.setVisibility(View.VISIBLE);
					holder.answerDivider.setVisibility(View.VISIBLE);
					setBackground(true, holder);
					
					StringBuilder html = new StringBuilder();
					
					html.append("<html>");
					html.append("<head>");
					// resizeImage caps an image at the window width less 20, and its height at
					// twice that width less 20. With innerWidth 320, maxW is 300 and maxH is 580,
					// so a 400-wide image is set to 90% width.
					html.append("<script type='text/javascript'>\n" +
							"<!--\n" +
							"function resizeImage(image) {\n" +
							" var maxW = window.innerWidth - 20;\n" +
							" var maxH = maxW * 2 - 20;\n" +
							" if (image.width > maxW) {\n" +
							" image.style.width = '90%';\n" +
							" image.style.height = 'auto';\n" +
							" }\n" +
							" if (image.height > maxH) {\n" +
							" image.style.width = 'auto';\n" +
							" image.style.height = maxH + 'px';\n" +
							" } \n" +
							" }\n" +
							"-->\n" +
							"</script>");
					html.append("</head>");
					html.append("<body style='margin: 0px;'>");

					html.append(answer.text);
					html.append("</body>");
					html.append("</html>");
					holder.answerWebview.loadDataWithBaseURL(basePath, html.toString(), "text/html", "UTF-8", null);
					break;
				}
			}
		}
		
		// set progress bar
		holder.progress.setProgress(roundQuestion.rawResultSequence);
		
		// check to see if the view was collapsed/expanded
		if (mCollapsedToggle.get(roundQuestion.questionId)) {
			// These settings override the visibility set in the answer loop above, so the toggle
			// state alone decides whether the answer shows.
			holder.answerWebview.setVisibility(View.GONE);
			holder.answerDivider.setVisibility(View.GONE);
			holder.answerContainer.setVisibility(View.GONE);
			holder.expandButton.setImageResource(R.drawable.btn_arrow_down);
			setBackground(false, holder);
		} else {
			holder.answerContainer.setVisibility(View.VISIBLE);
			holder.answerWebview.setVisibility(View.VISIBLE);
			holder.answerDivider.setVisibility(View.VISIBLE);
			holder.expandButton.setImageResource(R.drawable.btn_arrow_up);
			setBackground(true, holder);
		}
	}
	
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void setBackground(boolean hasBackground, ViewHolder holder) {
		// View.setBackground exists only from API 16 (Jelly Bean), so older devices use the
		// deprecated setBackgroundDrawable. Both branches pad the border by 10 px when the answer
		// background is on and remove the padding when it is off.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			// old way
			if (hasBackground) {
				holder.answerBorder.setPadding(10, 10, 10, 10);
				holder.answerBorder.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.answer_background));
			} else {
				holder.answerBorder.setPadding(0, 0, 0, 0);
				holder.answerBorder.setBackgroundDrawable(null);
			}
		} else {
			// new way
			if (hasBackground) {
				holder.answerBorder.setPadding(10, 10, 10, 10);
				holder.answerBorder.setBackground(mContext.getResources().getDrawable(R.color.answer_background));
			} else {
				holder.answerBorder.setPadding(0, 0, 0, 0);
				holder.answerBorder.setBackground(null);
			}
		}
	}
	
	public View newView (ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Inflating with the parent but without attaching lets the list add the row itself, while
		// the layout params still come from the parent.
		final View view = inflater.inflate(R.layout.fragment_review_module_item, parent, false);
		final ViewHolder holder = new ViewHolder();
		
		holder.questionTextView = (TextView) view.findViewById(R.id.review_assignment_questionwebview);
		holder.answerWebview = (WebView) view.findViewById(R.id.review_assignment_answer_webview);
		holder.layout = (LinearLayout) view.findViewById(R.id.item_layout);
		// A row click opens the explanation screen at this question.
		holder.layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// holder.id is read at click time, so the intent carries the question currently
				// bound to this row.
				Intent explanationIntent = IntentFactory.getInstance().getReviewModuleExplanationIntent(mContext, null, null, null, null, mAssignmentId, 
						holder.id);
				mContext.startActivity(explanationIntent);
			}
		});
		holder.expandButton = (ImageView) view.findViewById(R.id.review_assignment_expandimageview);
		holder.expandButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggleItem(holder);
			}
		});
		holder.progress = (ReviewModuleProgress) view.findViewById(R.id.review_assignment_progress);
		holder.answerContainer = view.findViewById(R.id.answer_container);
		holder.answerBorder = (RelativeLayout) view.findViewById(R.id.answer_border);
		holder.answerDivider = (ImageView) view.findViewById(R.id.answer_divider);

		view.setTag(holder);
		
		return view;
	}
	
	private void toggleItem(ViewHolder holder) {
		boolean visibility = false;
		if (holder.answerWebview.getVisibility() == View.VISIBLE) {
			visibility = true;
		}
		
		for (String key : mCollapsedToggle.keySet()) {
			if (key.equals(holder.id)) {
				// The clicked question becomes collapsed if its answer was visible and expanded
				// otherwise. Every other question is collapsed, and notifyDataSetChanged rebinds
				// the rows from the map.
				mCollapsedToggle.put(key, visibility);
			} else {
				mCollapsedToggle.put(key, true);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null question list counts as empty.
		return mQuestions != null ? mQuestions.size() : 0;
	}

	@Override
	public Object getItem(int pos) {
		return mQuestions.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		View v = convertView;
		// A null convertView means no row is available to reuse, so a new one with its ViewHolder
		// is built.
		if (v == null) {
			v = newView(parent);
		}
		bindView(v, mQuestions.get(pos), pos);
		return v;
	}

}
