/*
 * Lists a module's questions for review. Each row shows the question text, the number of answer
 * attempts, and the correct answers in a WebView that can be expanded or collapsed. getView
 * creates rows through newView and fills them through bindView, which rereads each question from
 * PublishedQuestionManager by its self URI. Expansion state is kept per question in
 * mCollapsedToggle; toggleItem flips the tapped row, collapses every other known row and refreshes
 * the list with animation turned off. Tapping a row opens the explanation screen for that
 * question, built from the course, curriculum, chapter, module and assignment keys given to the
 * constructor.
 */
package com.telnelio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnelio.R;
import com.telnelio.data.manager.PublishedQuestionManager;
import com.telnelio.data.rest.PublishedAnswerResource;
import com.telnelio.data.rest.PublishedQuestionResource;
import com.telnelio.logic.IntentFactory;
import com.telnelio.utils.FileUtils;
import com.telnelio.utils.HtmlUtil;
import com.telnelio.utils.StringUtils;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;

public class ModuleReviewAdapter extends BaseAdapter {

    private Context mContext;

    private String mCourseKey;
    private String mCurriculumKey;
    private String mChapterKey;
    private String mModuleKey;
    private String mAssignmentKey;
    private boolean mustAnimate;

    private ArrayList<PublishedQuestionResource> mQuestions;
    /**
     * Maps a question's self URI to true when it is collapsed; bindView adds each question as
     * collapsed the first time it is shown.
     */
    private HashMap<String, Boolean> mCollapsedToggle;

    public ModuleReviewAdapter(Context context, String courseKey,
                               String curriculumKey, String chapterKey, String moduleKey,
                               String assignmentKey, ArrayList<PublishedQuestionResource> questions) {
        mContext = context;
        mCourseKey = courseKey;
        mCurriculumKey = curriculumKey;
        mChapterKey = chapterKey;
        mModuleKey = moduleKey;
        mAssignmentKey = assignmentKey;
        mQuestions = questions;
        mCollapsedToggle = new HashMap<String, Boolean>();
        mustAnimate = true;
    }

    public void setMustAnimate(boolean value) {
        mustAnimate = value;
    }

    public void bindView(View view, int index) {

        ViewHolder holder = (ViewHolder) view.getTag();

        PublishedQuestionResource question;

        PublishedQuestionManager publishedQuestionManager = new PublishedQuestionManager(
                mContext);
        // The list entry only supplies the URI; the question shown here, with its answer history
        // and correct answers, is the stored copy read at this point.
        question = publishedQuestionManager.readByPublishedQuestionUri(mQuestions.get(index).getSelf());

        if (mCollapsedToggle.get(question.getSelf()) == null) {
            mCollapsedToggle.put(question.getSelf(), true);
        }

        // Kept on the holder so the click listeners, created once per row in newView, act on the
        // question the row shows now.
        holder.id = question.getSelf();

        // Object replacement characters (U+FFFC) left after stripping HTML become spaces.
        holder.questionTextView.setText(StringUtils.stripHtml(
                question.getQuestionParsed(mContext)).replace('\uFFFC', ' '));

        // Answer HTML is rebuilt from empty on each bind. Correct answers whose parsed text is the
        // string "null" are skipped, and the rest are joined with no separator.
        holder.answerText = "";
        for (PublishedAnswerResource answer : question.getCorrectAnswers()) {
            if (!answer.getAnswerParsed(mContext).equals("null"))
                holder.answerText += answer.getAnswerParsed(mContext);
        }
        holder.answerText = HtmlUtil.addHtmlHeader(mContext, holder.answerText);

        // The module's resource directory is used as the base URL, so relative references in the
        // answer HTML resolve to files in it. If the URL cannot be formed, the error is logged and
        // the base stays null.
        String assetUrl = null;
        try {
            assetUrl = FileUtils.getResourceDirectory(mContext, mModuleKey)
                    .toURI().toURL().toString();
        } catch (MalformedURLException e) {
            Log.e(TAG, e.getMessage());
        }
        holder.answerWebview.loadDataWithBaseURL(assetUrl, holder.answerText, "text/html", "UTF-8", null);

        // Shown by default here, then overridden below by the stored collapsed state.
        holder.answerContainer.setVisibility(View.VISIBLE);
        holder.answerWebview.setVisibility(View.VISIBLE);
        setBackground(true, holder);

        holder.attempts.setText(String.valueOf(question.getAnswerHistory()
                .size()));

        // The map holds true for collapsed, so a collapsed row hides the answer, shows the expand
        // icon and drops the white border.
        if (mCollapsedToggle.get(question.getSelf())) {// Collapsed items hide the answer
            holder.answerWebview.setVisibility(View.GONE);
            holder.answerContainer.setVisibility(View.GONE);
            holder.expandButton.setImageResource(R.drawable.icon_exapand);
            setBackground(false, holder);
        } else {
            holder.answerContainer.setVisibility(View.VISIBLE);
            holder.answerWebview.setVisibility(View.VISIBLE);
            holder.expandButton.setImageResource(R.drawable.icon_collapse);
            setBackground(true, holder);
        }
    }

    @SuppressLint("NewApi")
    private void setBackground(boolean show, ViewHolder holder) {
        // setBackground exists only from Jelly Bean (API 16), so older versions use
        // setBackgroundDrawable; both branches apply the same padding and fill.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            if (show) {
                // If space is not defined the border don't appear
                holder.answerBorder.setPadding(10, 10, 10, 10);
                holder.answerBorder.setBackgroundDrawable(mContext
                        .getResources().getDrawable(R.color.solid_white));
            } else {
                // A hidden answer loses both its padding and its white fill, so no empty border is
                // left behind.
                holder.answerBorder.setPadding(0, 0, 0, 0);
                holder.answerBorder.setBackgroundDrawable(null);
            }
        } else {
            if (show) {
                // If space is not defined the border don't appear
                holder.answerBorder.setPadding(10, 10, 10, 10);
                holder.answerBorder.setBackground(mContext.getResources()
                        .getDrawable(R.color.solid_white));
            } else {
                holder.answerBorder.setPadding(0, 0, 0, 0);
                holder.answerBorder.setBackground(null);
            }
        }
    }

    public View newView(ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.fragment_module_review_item,
                viewGroup, false);

        // Declared final so the anonymous listeners can capture it; they read holder.id when
        // clicked, not when they are created.
        final ViewHolder holder = new ViewHolder();

        holder.questionTextView = (TextView) view
                .findViewById(R.id.module_review_questionwebview);
        holder.answerWebview = (WebView) view
                .findViewById(R.id.module_review_answer_webview);

        holder.layout = (LinearLayout) view.findViewById(R.id.item_layout);
        holder.layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = IntentFactory.getInstance()
                        .getReviewModuleExplanationIntent(mContext, mCourseKey,
                                mCurriculumKey, mChapterKey, mModuleKey,
                                mAssignmentKey, holder.id);
                mContext.startActivity(intent);
            }
        });

        holder.expandButton = (ImageView) view
                .findViewById(R.id.module_review_expandimageview);
        holder.expandButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleItem(holder);
            }
        });

        holder.attempts = (TextView) view.findViewById(R.id.attempts_number);

        holder.answerContainer = view.findViewById(R.id.answer_container);

        holder.answerBorder = (RelativeLayout) view
                .findViewById(R.id.answer_border);

        view.setTag(holder);

        return view;
    }

    private void toggleItem(ViewHolder holder) {
        // The state is read from what is on screen: a visible answer means this tap collapses it.
        boolean isAnswerVisible = holder.answerWebview.getVisibility() == View.VISIBLE;

        // Only keys already in the map, meaning questions bound at least once, are updated. Every
        // other question is set to collapsed, so at most one answer is expanded at a time.
        for (String key : mCollapsedToggle.keySet()) {
            if (key.equals(holder.id)) {
                mCollapsedToggle.put(key, isAnswerVisible);
            } else {
                mCollapsedToggle.put(key, true);
            }
        }

        // Turning animation off stops the refresh from replaying the slide-in on every row;
        // nothing in this adapter turns it back on.
        setMustAnimate(false);
        notifyDataSetChanged();
    }

    private class ViewHolder {
        private TextView questionTextView;
        private WebView answerWebview;
        private String answerText;
        private View answerContainer;
        private RelativeLayout answerBorder;
        private ImageView expandButton;
        private String id;
        private TextView attempts;
        private LinearLayout layout;
    }

    @Override
    public int getCount() {
        // With a null question list the adapter reports no rows.
        if (mQuestions != null)
            return mQuestions.size();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return mQuestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when none is recycled; bindView runs on every call.
            convertView = newView(parent);
        }
        bindView(convertView, position);

        if (mustAnimate) {
            Animation cardAnimation = AnimationUtils.loadAnimation(mContext,
                    R.anim.push_bottom_top);
            // Each card's animation starts 50 ms per position later, for example 150 ms for
            // position 3.
            cardAnimation.setStartOffset(position * 50);
            convertView.startAnimation(cardAnimation);
        }

        return convertView;
    }

    public static final String TAG = "ModuleReviewAdapter";

}
