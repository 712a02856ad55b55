/*
 * Shows one assignment's progress as a pie chart with a legend. The assignment id comes from the
 * fragment arguments in onCreate. Once the activity exists, LoadDataTask reads the assignment from
 * the database off the main thread. Its onPostExecute then fills a five-slot count array, picks
 * drawables for normal or color-blind mode, sets the legend images, hands both arrays to the
 * PieChart and tags an analytics event. On the first visit it also shows a one-time help overlay,
 * and switchViewMode flips the stored color-blind preference and reruns the same task so chart and
 * legend are redrawn.
 */
package com.telnelio.fragment;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnelio.R;
import com.telnelio.api.core.BaseFragment;
import com.telnelio.data.entity.Assignment;
import com.telnelio.data.entity.Curriculum;
import com.telnelio.data.entity.Module;
import com.telnelio.data.entity.Registration;
import com.telnelio.data.util.AssignmentDBUtil;
import com.telnelio.data.util.CurriculumDBUtil;
import com.telnelio.data.util.ModuleDBUtil;
import com.telnelio.data.util.RegistrationDBUtil;
import com.telnelio.utils.Constants;
import com.telnelio.utils.EventTracker;
import com.telnelio.utils.Preferences;
import com.telnelio.view.PieChart;

import org.holoeverywhere.app.Dialog;

/**
 * Displays the overall progress of the Module
 */
public class OverallProgressFragment extends BaseFragment {

    public static final String TAG = OverallProgressFragment.class.getSimpleName();
    /**
     * Read once in onCreate; every LoadDataTask run and the tracking lookup in onPostExecute use
     * this same id.
     */
    private String mAssignmentId;
    /**
     * Assigned in onCreateView; onPostExecute draws into it, so the task must not be started
     * before the view exists.
     */
    private PieChart mChart;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mArguments comes from BaseFragment; the key must match the one the launching code puts
        // in the bundle.
        mAssignmentId = mArguments.getString("EXTRA_ASSIGNMENT_ID");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_overall_progress, container, false);
        mChart = (PieChart) root.findViewById(R.id.progress);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Started here rather than in onCreate so that mChart and the view hierarchy already exist
        // when onPostExecute runs on the main thread.
        LoadDataTask task = new LoadDataTask();
        task.execute(new String[] { mAssignmentId });
    }

    public void showOverlay() {
        // Builds a title-less, cancelable help dialog; ColorDrawable(0) is a fully transparent
        // background, so only the layout's own content covers the screen.
        final Dialog dialog = new Dialog(mContext, R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setCancelable(true);

        dialog.setContentView(R.layout.dialog_fragment_overall_progress_overlay);

        TextView tapAnywhere = (TextView) dialog.findViewById(R.id.tap_anywhere);
        TextView descriptionTw = (TextView) dialog.findViewById(R.id.description);

        // The font is loaded from the app's assets each time the overlay is built, and both text
        // views share it.
        Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/edo.ttf");
        tapAnywhere.setTypeface(typeFace);
        descriptionTw.setTypeface(typeFace);

        // Without feedback, only the right padding of the circle and arrow images is replaced by
        // the no-feedback dimensions; left, top and bottom are read back and kept as laid out.
        if (!Constants.hasFeedback(mContext)) {
            ImageView circleIv = (ImageView) dialog.findViewById(R.id.circle);
            circleIv.setPadding(
                    circleIv.getPaddingLeft(),
                    circleIv.getPaddingTop(),
                    (int) mContext.getResources().getDimension(R.dimen.padding_circle_overlay_no_feedback),
                    circleIv.getPaddingBottom());

            ImageView arrowIv = (ImageView) dialog.findViewById(R.id.arrow);
            arrowIv.setPadding(
                    arrowIv.getPaddingLeft(),
                    arrowIv.getPaddingTop(),
                    (int) mContext.getResources().getDimension(R.dimen.padding_arrow_overlay_no_feedback),
                    arrowIv.getPaddingBottom());
        }

        RelativeLayout overlay = (RelativeLayout) dialog.findViewById(R.id.overlay);
        // A tap anywhere on the overlay root dismisses it; the back key also closes it because the
        // dialog is cancelable.
        overlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }

        });

        dialog.show();
    }

    /**
     * Runs the database read in doInBackground and does all view work in onPostExecute, which runs
     * on the main thread.
     */
    private class LoadDataTask extends AsyncTask<String, Void, Assignment> {

        @Override
        protected Assignment doInBackground(String... params) {
            // params[0] is the single id passed to execute.
            return AssignmentDBUtil.get(mContext, params[0]);
        }

        @Override
        @SuppressLint("ResourceAsColor")
        protected void onPostExecute(Assignment assignment) {
            // The task can finish after the fragment's view has been destroyed; getView() is then
            // null and the whole update, including tracking, is skipped.
            final View rootView = getView();
            if (rootView == null) {
                return;
            }

            // The flag is cleared right after showing, so the overlay appears on the first load
            // only and not on later reloads from switchViewMode.
            if (Preferences.isFirstTimeInOverallProgress(mContext)) {
                showOverlay();
                Preferences.setFirstTimeInOverallProgress(mContext, false);
            }

            // The mode is read from preferences at run time, so a reload started by switchViewMode
            // picks up the flipped value.
            int[] colors = loadColors(Preferences.isColorBlindMode(mContext));

            // Populate progress data
            int[] progress = new int[5];
            // Slot order matches the drawables from loadColors: 0 correct, 1 nearing completion, 2
            // in progress, 3 incorrect, 4 not seen yet.
            progress[2] = assignment.inProgressCount;
            progress[3] = assignment.inCorrectCount;
            progress[4] = assignment.unseenCount;

            // If twice correct is required populate correct count & once correct count,
            // otherwise populate correct count only
            if (assignment.algorithmRequiresTwiceCorrect == 1) {
                progress[0] = assignment.twiceCorrectCount;
                progress[1] = assignment.onceCorrectCount;
            } else {
                progress[0] = assignment.onceCorrectCount;
                // When one correct answer is enough, slot 1 gets -1 and its legend row is hidden.
                // For example, once-correct 5, in progress 3, incorrect 1 and unseen 2 give {5,
                // -1, 3, 1, 2}.
                progress[1] = -1;
                rootView.findViewById(R.id.nearing_completion_row).setVisibility(View.GONE);
            }

            ImageView masteredReferenceIV = (ImageView) rootView.findViewById(R.id.mastered_reference);
            // The mastered legend image uses the _cb drawable in both modes; only the other four
            // legend entries change with the mode.
            setBackground(masteredReferenceIV, R.drawable.ref_pie_mastered_cb);

            // The legend switches between the plain and _cb drawables by the same preference that
            // chose the chart drawables in loadColors.
            if (!Preferences.isColorBlindMode(mContext)) {
                // Set legend
                ImageView nearingCompletionReferenceIV = (ImageView) getView().findViewById(R.id.nearing_completion_reference);
                setBackground(nearingCompletionReferenceIV, R.drawable.ref_pie_nearingcompletion);

                ImageView inProgressReferenceIV = (ImageView) rootView.findViewById(R.id.in_progress_reference);
                setBackground(inProgressReferenceIV, R.drawable.ref_pie_inprogress);

                ImageView incorrectReferenceIV = (ImageView) rootView.findViewById(R.id.incorrect_reference);
                setBackground(incorrectReferenceIV, R.drawable.ref_pie_incorrect);

                ImageView unseenReferenceIV = (ImageView) rootView.findViewById(R.id.unseen_reference);
                setBackground(unseenReferenceIV, R.drawable.ref_pie_notseenyet);
            } else {
                // Set legend
                ImageView nearingCompletionReferenceIV = (ImageView) getView().findViewById(R.id.nearing_completion_reference);
                setBackground(nearingCompletionReferenceIV, R.drawable.ref_pie_nearingcompletion_cb);

                ImageView inProgressReferenceIV = (ImageView) rootView.findViewById(R.id.in_progress_reference);
                setBackground(inProgressReferenceIV, R.drawable.ref_pie_inprogress_cb);

                ImageView incorrectReferenceIV = (ImageView) rootView.findViewById(R.id.incorrect_reference);
                setBackground(incorrectReferenceIV, R.drawable.ref_pie_incorrect_cb);

                ImageView unseenReferenceIV = (ImageView) rootView.findViewById(R.id.unseen_reference);
                setBackground(unseenReferenceIV, R.drawable.ref_pie_notseenyet_cb);
            }

            // Counts and drawables are passed together and share the same five-slot order.
            mChart.setProgress(progress, colors);

            // Track the opening of the progress chart
            Assignment assignmentDB = AssignmentDBUtil.get(mContext, mAssignmentId);
            // Tracking walks assignment -> module -> the module's curriculum row, then its parent
            // chapter and the registration under its rootId.
            Module moduleDB = ModuleDBUtil.get(mContext, assignmentDB.moduleId);
            // moduleDB.moduleId is the key of the module's curriculum row; its parent id gives the
            // chapter and its rootId the registration whose name is reported.
            Curriculum moduleCurriculum = CurriculumDBUtil.get(mContext, moduleDB.moduleId);
            Curriculum chapter = CurriculumDBUtil.get(mContext, moduleCurriculum.getParentId());
            Registration registration = RegistrationDBUtil.get(mContext, moduleCurriculum.rootId);
            // Attributes are passed as alternating name and value strings; the round number is
            // turned into text by concatenating it with an empty string.
            EventTracker.tagEvent(mContext, "Opened Progress Chart",
                    "Assignment Type", assignmentDB.assignmentType.toString(),
                    "Assigment Status", assignmentDB.status.toString(),
                    "Curricula Name", registration.getName(),
                    "Chapter Name", chapter.getName(),
                    "Module Name", moduleDB.name,
                    "Round Number", assignmentDB.round + "");
        }


    }

    /**
     * Returns five drawable resource ids in progress-slot order. The color-blind set pairs a
     * correct pattern with tile drawables for the other four slots.
     */
    private int[] loadColors(boolean shouldLoadCBColors) {
        int[] colors = null;

        if (shouldLoadCBColors) {
            colors = new int[] {
                    R.drawable.pttrn_pie_correct_cb,
                    R.drawable.tile_nearingcompletion_piechart,
                    R.drawable.tile_inprogress_piechart,
                    R.drawable.tile_incorrect_piechart,
                    R.drawable.tile_notyetseen_piechart
            };
        } else {
            colors = new int[] {
                    R.drawable.pttrn_pie_correct,
                    R.drawable.pttrn_pie_nearingcompletion,
                    R.drawable.pttrn_pie_inprogress,
                    R.drawable.pttrn_pie_incorrect,
                    R.drawable.pttrn_pie_notseenyet
            };
        }

        return colors;
    }

    /**
     * The flipped mode is written before the task starts because onPostExecute reads the
     * preference rather than taking the mode as a parameter. Each call reloads the assignment from
     * the database.
     */
    public void switchViewMode() {
        boolean isColorBlindMode = Preferences.isColorBlindMode(mContext);
        Preferences.setColorBlindMode(mContext, !isColorBlindMode);

        LoadDataTask task = new LoadDataTask();
        task.execute(new String[] { mAssignmentId });
    }

    /**
     * View.setBackground exists only from API 16 (Jelly Bean), so older devices go through
     * setBackgroundDrawable; the version check is why the NewApi lint warning is suppressed.
     */
    @SuppressLint("NewApi")
    public void setBackground(ImageView iv, int drawable) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            iv.setBackgroundDrawable(mContext.getResources().getDrawable(drawable));
        } else {
            iv.setBackground(mContext.getResources().getDrawable(drawable));
        }
    }

}
