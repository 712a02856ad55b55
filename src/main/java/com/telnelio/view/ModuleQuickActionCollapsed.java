/*
 * Shows one assignment as a collapsed list row: its title, a set of action buttons picked from the
 * assignment's status and type, and a download progress panel that replaces the buttons while a
 * module downloads. Button clicks reload the assignment from the database and pass it to a
 * ModuleQuickActionListener. bindView must run before the other methods, because it creates the
 * Handler that the progress callbacks post to and it stores the assignment they all read.
 * startProgressTracking registers this view with the ProgressObserver singleton under the module
 * id and polls a DownloadTimerTask every 500 ms. The subscriber callbacks onProgress and
 * onDownloadFinish update and then close the panel, and detaching from the window stops the
 * polling until reattachment restarts it.
 */
package com.telnelio.view;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnelio.R;
import com.telnelio.data.entity.Assignment;
import com.telnelio.data.util.AssignmentDBUtil;
import com.telnelio.service.ModuleDownloadReceiver;
import com.telnelio.utils.DownloadTimerTask;
import com.telnelio.utils.Preferences;
import com.telnelio.utils.ProgressObserver;
import com.telnelio.utils.StringUtils;

import java.math.BigInteger;
import java.util.Timer;
import java.util.TimerTask;

//The component for collapsed view of assignment list
public class ModuleQuickActionCollapsed extends FrameLayout implements
        View.OnClickListener, ProgressObserver.ProgressSubscriber {

    /**
     * Callbacks the hosting screen implements. The click methods receive the assignment as just
     * reloaded in onClick. onDeleteClick comes from a long press on the title and gets the stored
     * assignment plus this view. onCancelClick fires only after the user confirms the cancel
     * dialog.
     */
    public interface ModuleQuickActionListener {
        public void onLearnClick(final Assignment assignment);

        public void onReviewClick(final Assignment assignment);

        public void onRefreshClick(final Assignment assignment);

        public void onAssesmentClick(final Assignment assignment);

        public void onResultsClick(final Assignment assignment);

        public void onCancelClick(final Assignment assignment);

        public void onDeleteClick(
                final Assignment assignment,
                final ModuleQuickActionCollapsed moduleQuickActionDelegate);
    }

    private TextView mModuleTitle;
    private ModuleActionButton mLearnButton;
    private ModuleImageActionButton mAssessmentButton;
    private ModuleImageActionButton mRefreshButton;
    private ImageButton mReviewButton;
    private ImageButton mResultsButton;
    private TextView mModuleMastered;
    private ImageView mModuleActionDivider;
    private View mModuleActions;
    private View mDownloadProgress;
    private TextView mDownloadProgressSize;
    private TextView mDownloadProgressValue;
    private ProgressBar mDownloadProgressBar;
    private ImageButton mDownloadProgressCancel;

    // Timer for progress tracking
    private Timer mProgressTimer;
    /**
     * Paired with mProgressTimer: both are replaced on every startProgressTracking and cancelled
     * together. A cancelled java.util.Timer cannot schedule again, which is why a new Timer is
     * created for each start.
     */
    private TimerTask mProgressTimerTask;
    // Handler to post UI updates on the thread that bound this view
    private Handler handler;

    /**
     * Set by bindView and replaced in onClick by a fresh database copy; its module id is the key
     * used to register and unregister with ProgressObserver.
     */
    private Assignment mAssignment;
    private ModuleQuickActionListener mModuleQuickActionListener;
    private Context mContext;
    private RelativeLayout mLayout;
    /**
     * Changed only through setDownloadStatus. onAttachedToWindow reads it to decide whether to
     * resume polling, and onProgress ignores ticks while it is false.
     */
    private boolean mIsDownloading;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling here keeps the timer from ticking for a view that is off screen;
        // onAttachedToWindow restarts it if the download flag is still set.
        stopProgressTimer();
        // stop receiving progress updates when this view is detached
        ProgressObserver.getInstance().removeSubscriber(mAssignment.getModuleId());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // resume the progress updates that a detach stopped
        if (mAssignment != null && mIsDownloading) {
            startProgressTracking();
        }
    }

    /**
     * Cancels the timer and its task, each only if one was created, so calling it before any start
     * or twice in a row does nothing.
     */
    private void stopProgressTimer() {
        if (mProgressTimer != null) {
            mProgressTimer.cancel();
        }
        if (mProgressTimerTask != null) {
            mProgressTimerTask.cancel();
        }
    }

    /**
     * Inflates the row layout into this FrameLayout, looks up the child views, loads the bundled
     * font for the learn button and routes all six buttons to onClick. The long-click listener
     * reads the listener and the assignment only when it fires, so both must be set before the
     * user can long-press.
     */
    public ModuleQuickActionCollapsed(final Context context) {
        super(context);
        this.mContext = context;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.module_quick_action_collapsed, this);

        mModuleTitle = (TextView) findViewById(R.id.module_title);
        mModuleActions = findViewById(R.id.module_actions);
        mLearnButton = (ModuleActionButton) findViewById(R.id.learnButton);
        mAssessmentButton = (ModuleImageActionButton) findViewById(R.id.assessmentButton);
        mResultsButton = (ImageButton) findViewById(R.id.resultsButton);
        mRefreshButton = (ModuleImageActionButton) findViewById(R.id.refreshButton);
        mReviewButton = (ImageButton) findViewById(R.id.reviewButton);
        mModuleMastered = (TextView) findViewById(R.id.module_mastered);
        mModuleActionDivider = (ImageView) findViewById(R.id.module_action_divider);
        mDownloadProgress = findViewById(R.id.download_progress);
        mDownloadProgressSize = (TextView) findViewById(R.id.download_progress_size);
        mDownloadProgressValue = (TextView) findViewById(R.id.download_progress_value);
        mDownloadProgressBar = (ProgressBar) findViewById(R.id.download_progress_bar);
        mDownloadProgressCancel = (ImageButton) findViewById(R.id.download_progress_cancel);
        mLayout = (RelativeLayout) findViewById(R.id.module_layout);

        // Set the custom font
        Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/edo.ttf");
        mLearnButton.setTypeface(typeFace);

        mLearnButton.setOnClickListener(this);
        mRefreshButton.setOnClickListener(this);
        mReviewButton.setOnClickListener(this);
        mAssessmentButton.setOnClickListener(this);
        mResultsButton.setOnClickListener(this);
        mDownloadProgressCancel.setOnClickListener(this);
        mModuleTitle.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true marks the long press as handled.
                mModuleQuickActionListener.onDeleteClick(mAssignment,
                        ModuleQuickActionCollapsed.this);
                return true;
            }
        });
        mContext = context;
    }

    /**
     * Takes a color resource id, not a color value, and resolves it through the resources before
     * painting the inner layout.
     */
    public void setBackground(final int background) {
        mLayout.setBackgroundColor(mContext.getResources().getColor(background));
    }

    public void setModuleQuickActionListener(final ModuleQuickActionListener moduleQuickActionListener) {
        this.mModuleQuickActionListener = moduleQuickActionListener;
    }

    /**
     * Rebinds a row that may be recycled for a different assignment. onProgress and
     * onDownloadFinish post to the handler created here, so they depend on this method having run
     * first.
     */
    public void bindView(final Assignment assignment) {
        handler = new Handler();
        // When the row was showing a different module, its timer and subscription are dropped and
        // the size and percent text are cleared, so the old module's progress does not appear on
        // the new row.
        if (mAssignment != null && !String.valueOf(mAssignment.getModuleId())
                .equals(String.valueOf(assignment.getModuleId()))) {
            stopProgressTimer();
            ProgressObserver.getInstance().removeSubscriber(mAssignment.getModuleId());
            mDownloadProgressSize.setText("");
            mDownloadProgressValue.setText("");
        }
        this.mAssignment = assignment;
        this.mModuleTitle.setText(mAssignment.curriculumName);
        this.mLearnButton.setStatus(mAssignment.status);
        this.mAssessmentButton.setStatus(mAssignment.status);
        this.mRefreshButton.setStatus(mAssignment.status);
        // state 3 means the module is being downloaded
        setDownloadStatus(mAssignment.state == 3);
        // The assignment carries a flag asking this bind to resume tracking. It shows the
        // indeterminate bar and restarts polling, and clearing the flag stops later binds of the
        // same object from restarting it again.
        if (assignment.getResumeDownloadTracking()) {
            onDownloadStart();
            startProgressTracking();
            // set downloadtracking flag to false;
            assignment.setResumeDownloadTracking(false);
        }

        // Not started or in progress shows Assessment alone for assessments, Refresh and Review
        // with the mastered label and divider for refreshers, and Learn otherwise. Completed shows
        // Results for assessments and Refresh and Review with the label and divider for all other
        // types. Any other status shows Learn only. Every branch sets all seven views, so a
        // recycled row keeps nothing from its last binding.
        switch (mAssignment.status) {
            case NOT_STARTED:
            case IN_PROGRESS:
                switch (assignment.assignmentType) {
                    case ASSESSMENT:
                        mModuleMastered.setVisibility(View.GONE);
                        mLearnButton.setVisibility(View.GONE);
                        mRefreshButton.setVisibility(View.GONE);
                        mReviewButton.setVisibility(View.GONE);
                        mAssessmentButton.setVisibility(View.VISIBLE);
                        mResultsButton.setVisibility(View.GONE);
                        mModuleActionDivider.setVisibility(View.GONE);
                        break;
                    case REFRESHER:
                        mModuleMastered.setVisibility(View.VISIBLE);
                        mLearnButton.setVisibility(View.GONE);
                        mRefreshButton.setVisibility(View.VISIBLE);
                        mReviewButton.setVisibility(View.VISIBLE);
                        mAssessmentButton.setVisibility(View.GONE);
                        mResultsButton.setVisibility(View.GONE);
                        mModuleActionDivider.setVisibility(View.VISIBLE);
                        break;
                    default:
                        mModuleMastered.setVisibility(View.GONE);
                        mLearnButton.setVisibility(View.VISIBLE);
                        mRefreshButton.setVisibility(View.GONE);
                        mReviewButton.setVisibility(View.GONE);
                        mAssessmentButton.setVisibility(View.GONE);
                        mResultsButton.setVisibility(View.GONE);
                        mModuleActionDivider.setVisibility(View.GONE);
                        break;
                }
                break;
            case COMPLETED:
                switch (assignment.assignmentType) {
                    case REFRESHER:
                        mModuleMastered.setVisibility(View.VISIBLE);
                        mLearnButton.setVisibility(View.GONE);
                        mRefreshButton.setVisibility(View.VISIBLE);
                        mReviewButton.setVisibility(View.VISIBLE);
                        mAssessmentButton.setVisibility(View.GONE);
                        mResultsButton.setVisibility(View.GONE);
                        mModuleActionDivider.setVisibility(View.VISIBLE);
                        break;
                    case ASSESSMENT:
                        mModuleMastered.setVisibility(View.GONE);
                        mLearnButton.setVisibility(View.GONE);
                        mRefreshButton.setVisibility(View.GONE);
                        mReviewButton.setVisibility(View.GONE);
                        mAssessmentButton.setVisibility(View.GONE);
                        mResultsButton.setVisibility(View.VISIBLE);
                        mModuleActionDivider.setVisibility(View.GONE);
                        break;
                    default:
                        mModuleMastered.setVisibility(View.VISIBLE);
                        mLearnButton.setVisibility(View.GONE);
                        mRefreshButton.setVisibility(View.VISIBLE);
                        mReviewButton.setVisibility(View.VISIBLE);
                        mAssessmentButton.setVisibility(View.GONE);
                        mResultsButton.setVisibility(View.GONE);
                        mModuleActionDivider.setVisibility(View.VISIBLE);
                        break;
                }
                break;
            default:
                mModuleMastered.setVisibility(View.GONE);
                mLearnButton.setVisibility(View.VISIBLE);
                mRefreshButton.setVisibility(View.GONE);
                mAssessmentButton.setVisibility(View.GONE);
                mReviewButton.setVisibility(View.GONE);
                mResultsButton.setVisibility(View.GONE);
                mModuleActionDivider.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * The action buttons become INVISIBLE rather than GONE, so they keep their layout space while
     * the progress panel shows. Leaving download mode hides the panel entirely.
     */
    public void setDownloadStatus(boolean isDownloading) {
        if (isDownloading) {
            mModuleActions.setVisibility(View.INVISIBLE);
            mDownloadProgress.setVisibility(View.VISIBLE);
        } else {
            mModuleActions.setVisibility(View.VISIBLE);
            mDownloadProgress.setVisibility(View.GONE);
        }

        this.mIsDownloading = isDownloading;
    }

    /**
     * Reloading by assignment id before dispatching hands the listener the current database state,
     * such as a download state changed since bindView. The subscriber is registered with the fresh
     * module id before any action, so a download the listener starts can report to this row.
     */
    @Override
    public void onClick(final View v) {
        // get the updated assignment object
        mAssignment = AssignmentDBUtil.get(mContext, mAssignment.assignmentId);

        ProgressObserver.getInstance().putSubscriber(mAssignment.getModuleId(), this);

        if (v.getId() == mLearnButton.getId()) {
            mModuleQuickActionListener.onLearnClick(mAssignment);
        } else if (v.getId() == mReviewButton.getId()) {
            mModuleQuickActionListener.onReviewClick(mAssignment);
        } else if (v.getId() == mRefreshButton.getId()) {
            mModuleQuickActionListener.onRefreshClick(mAssignment);
        } else if (v.getId() == mAssessmentButton.getId()) {
            mModuleQuickActionListener.onAssesmentClick(mAssignment);
        } else if (v.getId() == mResultsButton.getId()) {
            mModuleQuickActionListener.onResultsClick(mAssignment);
        } else if (v.getId() == mDownloadProgressCancel.getId()) {
            cancelDownload();
        }
    }

    /**
     * Only the Yes button acts. It asks ModuleDownloadReceiver to cancel by assignment id, resets
     * the stored state, closes the panel and then notifies the listener. The state check reads
     * mAssignment as it was reloaded by the click that opened this dialog.
     */
    public void cancelDownload() {
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);

        alert.setTitle(R.string.assignment_cancel_download_title);
        alert.setMessage(R.string.assignment_cancel_download_message);
        alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int whichButton) {
                ModuleDownloadReceiver.cancel(mContext, mAssignment.assignmentId);
                // reset a downloading module (state 3) back to state 1
                if (mAssignment.state == 3) {
                    AssignmentDBUtil.updateDownloadState(mContext, mAssignment.moduleId,
                            1);
                }
                onDownloadFinish();
                mModuleQuickActionListener.onCancelClick(mAssignment);
            }
        });

        alert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                // canceled.
            }
        });

        alert.show();
    }

    /**
     * Shows the panel with an indeterminate bar; the first onProgress switches the bar to
     * determinate.
     */
    @Override
    public void onDownloadStart() {
        setDownloadStatus(true);
        mDownloadProgressBar.setIndeterminate(true);
    }

    /**
     * Reads the download id stored for this assignment, stops any earlier timer so only one polls
     * this row, then runs a DownloadTimerTask at once and every 500 ms on the Timer's background
     * thread.
     */
    @Override
    public void startProgressTracking() {
        ProgressObserver.getInstance().putSubscriber(mAssignment.getModuleId(), this);

        long downloadId = Preferences.getDownloadId(mContext, mAssignment.assignmentId);
        stopProgressTimer();
        mProgressTimer = new Timer();
        DownloadManager dm = (DownloadManager) mContext
                .getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        mProgressTimerTask = new DownloadTimerTask(dm, downloadId, mAssignment.moduleId);
        mProgressTimer.schedule(mProgressTimerTask, 0, 500);
    }

    @Override
    public void onProgress(final int total, final int downloaded) {
        // Called from the timer thread, so all UI work is posted to the handler. BigInteger keeps
        // downloaded * 100 from overflowing int. For example, 30,000,000 * 100 = 3,000,000,000,
        // which is past the int maximum. Division truncates: 999 of 1000 shows 99%. A total of 0
        // shows 0%.
        handler.post(new Runnable() {
            public void run() {
                // update the UI
                BigInteger progress = total == 0 ? BigInteger.ZERO
                        : (BigInteger.valueOf(downloaded).multiply(BigInteger
                        .valueOf(100))).divide(BigInteger
                        .valueOf(total));
                // Builds text such as "<downloaded> / <total>", each side formatted by
                // StringUtils.humanReadableByteCount.
                String strSize = new StringBuilder(
                        String.valueOf(
                                StringUtils.humanReadableByteCount(
                                        downloaded))).append(
                        " / ")
                        .append(StringUtils.humanReadableByteCount(
                                total)).toString();
                String strProgress = progress + "%";
                Log.i("progress", strProgress);
                // A tick queued after onDownloadFinish has cleared the flag is dropped here, so
                // the finished panel is not refilled with stale numbers.
                if (mIsDownloading) {
                    mDownloadProgressSize.setText(strSize);
                    mDownloadProgressValue.setText(strProgress);
                    mDownloadProgressBar.setIndeterminate(false);
                    mDownloadProgressBar.setProgress(progress.intValue());
                }
            }
        });
    }

    /**
     * All work is posted to the handler, so any thread may call this. It cancels the timer and
     * task like stopProgressTimer, unregisters the row, restores the action buttons and clears the
     * progress text.
     */
    @Override
    public void onDownloadFinish() {

        handler.post(new Runnable() {
            public void run() {
                if (mProgressTimer != null) {
                    mProgressTimer.cancel();
                }
                if (mProgressTimerTask != null) {
                    mProgressTimerTask.cancel();
                }
                ProgressObserver.getInstance().removeSubscriber(mAssignment.getModuleId());

                setDownloadStatus(false);

                mDownloadProgressSize.setText("");
                mDownloadProgressValue.setText("");
            }
        });
    }
}
