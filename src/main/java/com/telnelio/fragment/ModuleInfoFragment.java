/*
 * Shows one assignment of a course module: its title, a description that folds open, a stacked bar
 * with mastered, in-progress and unseen counts, and learn, review and refresh buttons whose state
 * depends on the assignment's type and status. On resume it requests the user association for the
 * curriculum. UserAssociationListener matches the stored assignment in the returned chapter and
 * module tree, saves it, and redraws through updateUI and onResumeAction. Button clicks open
 * ModuleWebViewActivity, request a refresher or the current round, or download module content
 * through CurriculaRequest, PublishedCurriculumRequestListener and ModuleDownloadStartTask.
 * Download progress comes back through ProgressObserver and ModuleDownloadReceiver callbacks under
 * the key course key + "_" + module key, and the swipe spinner is switched off once
 * shouldStopProgress reports no pending request.
 */
package com.telnelio.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnelio.R;
import com.telnelio.activity.ModuleWebViewActivity;
import com.telnelio.data.manager.CourseCurriculumManager;
import com.telnelio.data.manager.CourseManager;
import com.telnelio.data.manager.DisplayAssignmentManager;
import com.telnelio.data.manager.DisplayCurriculumManager;
import com.telnelio.data.manager.PublishedCurriculumManager;
import com.telnelio.data.rest.AnswerStatusResource;
import com.telnelio.data.rest.AssignmentResource;
import com.telnelio.data.rest.CourseResource;
import com.telnelio.data.rest.DisplayAssignmentResource;
import com.telnelio.data.rest.DisplayCurriculumResource;
import com.telnelio.data.rest.PublishedCurriculumResource;
import com.telnelio.data.rest.RoundResource;
import com.telnelio.data.rest.UserAssociationResource;
import com.telnelio.logic.IntentFactory;
import com.telnelio.logic.WorkflowManager;
import com.telnelio.robospice.listeners.CurrentRoundListener;
import com.telnelio.robospice.manager.KFSpiceManager;
import com.telnelio.robospice.requests.AnswerStatusRequest;
import com.telnelio.robospice.requests.AssignmentRequest;
import com.telnelio.robospice.requests.CurrentRoundRequest;
import com.telnelio.robospice.requests.CurriculaRequest;
import com.telnelio.robospice.requests.RefreshersRequest;
import com.telnelio.robospice.requests.UserAssociationRequest;
import com.telnelio.service.ModuleDownloadReceiver;
import com.telnelio.utils.Constants;
import com.telnelio.utils.DownloadTimerTask;
import com.telnelio.utils.EventTracker;
import com.telnelio.utils.ModuleDownloadStartTask;
import com.telnelio.utils.ModuleStatusListener;
import com.telnelio.utils.Preferences;
import com.telnelio.utils.ProgressObserver;
import com.telnelio.utils.StringUtils;
import com.telnelio.view.AssignmentTagView;
import com.telnelio.view.ModuleActionButton;
import com.telnelio.view.ModuleImageActionButton;
import com.telnelio.view.ModuleInfoProgressBar;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click handler for every button, the progress subscriber for module downloads, and
 * the static download listener while resumed.
 */
public class ModuleInfoFragment extends BaseFragment implements View.OnClickListener, ProgressObserver.ProgressSubscriber, ModuleDownloadReceiver.ModuleDownloadListener {

  /**
   * Also the tag used when logging the size of a download that has just started.
   */
  public static final String TAG                         = ModuleInfoFragment.class.getSimpleName();

  /**
   * The assignment on screen. It is replaced by DAO reads in UserAssociationListener,
   * createAssignment and RefreshersListener. Most methods use it without a null check, so they
   * expect UserAssociationListener to have set it first.
   */
  private DisplayAssignmentResource mAssignment;
  private AssignmentTagView         mAssignmentTag;
  /**
   * Starts as the EXTRA_ASSIGNMENT_KEY argument and changes when createAssignment or
   * RefreshersListener stores a new assignment record.
   */
  private String                    mAssignmentKey;
  private ImageView                 mExpand;
  private ModuleInfoProgressBar     progressBar;
  private TextView                  mDescription;
  private ImageButton 				mDownloadProgressCancel;
  /**
   * Two panels that take turns: the counts and progress bar, or the empty-state text. Code that
   * shows one of them hides the other.
   */
  private View                      mModuleProgress, mEmptyProgress;
  private TextView                  mTotalMastered, mTotalProgress, mTotalQuestions, mTotalUnseen;
  private TextView                  mEmptyText;
  private RelativeLayout            mLayout;
  private TextView                  mDownloadProgressSize, mDownloadProgressValue;
  private ModuleActionButton        mButtonLearn;
  private ImageButton               mButtonReview;
  private View 						mButtonReviewText;
  private View 						mButtonRefreshText;
  private ModuleImageActionButton   mButtonRefresh;
  private ProgressBar               mDownloadProgressBar;
  private View                      mDownloadProgress;
  private LinearLayout              mButtons;
  private SwipeRefreshLayout        mRefreshLayout;
  private LinearLayout              mLayoutFragmentAssessmentReview;

  private String mCourseKey;
  private String mChapterKey;
  private String mCurriculumKey;
  /**
   * Taken from the arguments, then overwritten with the assignment's parent key in onResumeAction
   * and with the curriculum key in onModuleDownload. It is part of getHash and of every
   * ProgressObserver key.
   */
  private String mModuleKey;
  private TextView                  mTitle;
  private LinearLayout              mRefresh_Review;

  /**
   * Parsed from EXTRA_ASSIGNMENT_ACTION and left null when that argument is absent.
   */
  private Action     mAction;
  /**
   * Created by startProgressTracking and cancelled in onDownloadFinish, together with the task it
   * runs.
   */
  private Timer      mProgressTimer;
  private TimerTask  mProgressTimerTask;
  /**
   * Bound to the looper of the thread that builds the fragment. onProgress and onDownloadFinish
   * post view updates to it.
   */
  private Handler    handler   = new Handler();
  private boolean    expanded  = false;
  /**
   * Set only through setDownloadStatus. While it is false, onProgress leaves the download views
   * untouched, so progress that arrives after a finish or cancel is dropped.
   */
  private boolean    mIsDownloading;
  /**
   * Armed by onDownloadStart and cleared by the first onProgress that reports a positive total, so
   * the download-started event is tracked once for each download.
   */
  private boolean    mJustStartedDownloading;
  private DisplayCurriculumResource   mModule;
  
  /**
   * Child that reviews a completed assessment, shared with the fragment manager under
   * AssessmentReviewFragment.TAG.
   */
  private AssessmentReviewFragment fragment;

  @Override
  public final String getHash() {
    // Course key and module key joined by an underscore, for example "c1" and "m7" give "c1_m7".
    // ProgressObserver subscribers and notifications in this class use the same format.
    return mCourseKey + "_" + mModuleKey;
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // These argument names must match the extras the caller puts in; onLearnClick and
    // onReviewClick send the same names to ModuleWebViewActivity.
    mCourseKey = mArguments.getString("EXTRA_COURSE_KEY");
    mCurriculumKey = mArguments.getString("EXTRA_CURRICULUM_KEY");
    mChapterKey = mArguments.getString("EXTRA_CHAPTER_KEY");
    mAssignmentKey = mArguments.getString("EXTRA_ASSIGNMENT_KEY");
    mModuleKey = mArguments.getString("EXTRA_MODULE_KEY");
    Log.d("ALEX **** ","ASSIGNMENT KEY ******* "+mAssignmentKey);  
    String actionString = mArguments.getString("EXTRA_ASSIGNMENT_ACTION");
    // Action.valueOf throws IllegalArgumentException for any string other than LEARN, REFRESH or
    // REVIEW, so only enum names may be passed here.
    if (actionString != null) {
      mAction = Action.valueOf(actionString);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_module_info, container, false);

    mEmptyProgress = view.findViewById(R.id.module_info_empty);
    mModuleProgress = view.findViewById(R.id.module_info_progress);
    mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
    mRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
    // Pull-to-refresh is switched off; the layout serves only as a spinner that startRefreshing
    // turns on and off.
    mRefreshLayout.setEnabled(false);

    progressBar = (ModuleInfoProgressBar) view.findViewById(R.id.description_progress);
    mTotalQuestions = (TextView) view.findViewById(R.id.total_questions);
    mTotalMastered = (TextView) view.findViewById(R.id.total_mastered);
    mTotalProgress = (TextView) view.findViewById(R.id.total_in_progress);
    mTotalUnseen = (TextView) view.findViewById(R.id.total_not_yet_seen);
    mEmptyText = (TextView) view.findViewById(R.id.module_info_empty_text);
    mTitle = (TextView) view.findViewById(R.id.module_title);
    mExpand = (ImageView) view.findViewById(R.id.expand_icon);
    mDescription = (TextView) view.findViewById(R.id.module_description);
    mLayout = (RelativeLayout) view.findViewById(R.id.module_layout);
    mRefresh_Review=(LinearLayout) view.findViewById(R.id.review_refresh_layout);

    mButtons = (LinearLayout) view.findViewById(R.id.buttons);
    mButtonLearn = (ModuleActionButton) view.findViewById(R.id.learn_button);
   
    // The font is loaded from assets each time the view is created and is applied only to the
    // learn button.
    Typeface myTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/edo.ttf");
    mButtonLearn.setTypeface(myTypeface);
    mButtonReview = (ImageButton) view.findViewById(R.id.review_button);
    mButtonReviewText = view.findViewById(R.id.review_text);
    mButtonRefresh = (ModuleImageActionButton) view.findViewById(R.id.refresh_button);
    mButtonRefreshText = view.findViewById(R.id.refresh_text);
    mDownloadProgressBar = (ProgressBar) view.findViewById(R.id.download_progress_bar);
    mDownloadProgress = view.findViewById(R.id.download_progress);
    mDownloadProgressSize = (TextView) view.findViewById(R.id.download_progress_size);
    mDownloadProgressValue = (TextView) view.findViewById(R.id.download_progress_value);
    mDownloadProgressCancel = (ImageButton) view.findViewById(R.id.download_progress_cancel);
    mAssignmentTag = (AssignmentTagView) view.findViewById(R.id.assignment_tag_view);
    mLayoutFragmentAssessmentReview = (LinearLayout) view.findViewById(R.id.fragmentAssessmentReviewLayout);

    // The same primary-colour filter goes on both drawables, so the bar looks the same when
    // indeterminate after onDownloadStart and when determinate once onProgress has sizes.
    int color = getResources().getColor(R.color.color_primary);
    PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);

    mDownloadProgressBar.getIndeterminateDrawable().setColorFilter(filter);
    mDownloadProgressBar.getProgressDrawable().setColorFilter(filter);

    // All four buttons go to the one onClick, which dispatches by view id. The header layout gets
    // the same listener later, in showDescription, and only when there is a description to show.
    mButtonLearn.setOnClickListener(this);
    mButtonReview.setOnClickListener(this);
    mButtonRefresh.setOnClickListener(this);
    mDownloadProgressCancel.setOnClickListener(this);

    return view;
  }

  /**
   * Queues the answer-status request, starts every queued request and shows the spinner.
   * AnswerStatusListener writes to mAssignment, so call this only after mAssignment is set.
   */
  public void setData() {
    fetchAnswerStatus();
    startRequests();
    startRefreshing(true);
  }

  @Override
  public void onResume() {
     // Hides the buttons and starts the user-association request on every resume. Its success path
     // redraws the screen through updateUI.
     fetchUserAssociation();
    super.onResume();
  }

  /**
   * Rebuilds the whole screen from mAssignment and then stops the spinner. When mAssignment is
   * null, only the spinner is stopped.
   */
  public void onResumeAction() {
    
    if (mAssignment != null) {
      // The module key and module come from the assignment, so later downloads and intents use the
      // assignment's parent module.
      mModuleKey = mAssignment.getParentKey();
      mModule = mAssignment.getModule();
      mTitle.setText(mAssignment.getModule().getName());
      showDescription();
      if(mAssignment.isAssessment() && mAssignment.isComplete())
      {
       
        // Looks up the review child by tag first, so repeated resumes reuse one
        // AssessmentReviewFragment instead of adding another copy. A new child gets the same
        // arguments as this fragment.
        fragment = (AssessmentReviewFragment) getActivity().getSupportFragmentManager().findFragmentByTag(AssessmentReviewFragment.TAG);
        if (fragment == null) {
          fragment = new AssessmentReviewFragment();
          fragment.setArguments(mArguments);
         
          FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
          transaction.add(R.id.fragmentAssessmentReviewLayout, fragment, AssessmentReviewFragment.TAG);
          transaction.commit();
        }
        
      }
      
      mAssignmentTag.setAssignment(mAssignment);

      // Show the empty state if no question has been answered
      if (mAssignment.getNumCompletedLearningUnits() > 0 ||
          mAssignment.getQuestionsProgress() > 0) {
        // Progress exists here, but a completed assessment still hides the counts panel, because
        // its results are shown by the review child.
        mEmptyProgress.setVisibility(View.GONE);
        
       
          if (mAssignment.isAssessment() && mAssignment.isComplete()){
        	mModuleProgress.setVisibility(View.GONE); 
          }
          else {
             mModuleProgress.setVisibility(View.VISIBLE);
            }
          showProgress();
      }   
      
      else {
        // With nothing completed and no questions in progress, for example 0 and 0, the empty
        // panel shows. Its text depends on whether the assignment is already in progress.
        mEmptyProgress.setVisibility(View.VISIBLE);
        mModuleProgress.setVisibility(View.GONE);
        if (mAssignment.isInProgress()) {
          mEmptyText.setText(getResources().getString(R.string.module_info_not_answered));
        } else {
          mEmptyText.setText(getResources().getString(R.string.module_info_not_started));
        }
      }
      // Runs only when mAssignment is set; the button rules depend on the assignment's type and
      // status.
      showActionButtons();
    }
    
     startRefreshing(false);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Both static listeners are cleared so download callbacks stop reaching a paused fragment.
    // PublishedCurriculumRequestListener registers them again before it starts a download task.
    ModuleDownloadStartTask.setModuleDownloadListener(null);
    ModuleDownloadReceiver.setModuleDownloadListener(null);
  }

@Override
  public void onDownloadStart() {
    // Swaps the buttons for the download panel. The bar stays indeterminate until onProgress
    // reports sizes.
    setDownloadStatus(true);
    mDownloadProgressBar.setIndeterminate(true);
    mJustStartedDownloading = true;
  }

  private void showDescription() {
    // The HTML is stripped first. The description is used only when the remaining text is not
    // empty and differs from the module name; otherwise the expand icon is hidden and the header
    // does not respond to clicks.
    String descriptionText = StringUtils.stripHtml(mModule.getDescriptionRc());
    if (!StringUtils.isNullOrEmpty(descriptionText)
        && !descriptionText.equals(mModule.getName())) {
      mDescription.setText(descriptionText);
      mDescription.setMovementMethod(new ScrollingMovementMethod());
     
      mLayout.setOnClickListener(this);
      
    } else {
     mExpand.setVisibility(View.GONE);
    }
  }

  /**
   * Fills the four counters and the stacked bar. The bar gets three segments in the order
   * mastered, in progress, not yet seen, for example 4, 3 and 3 for a module of 10 units. The
   * total is shown on its own and is not checked against the segments' sum.
   */
  private void showProgress() {
    int totalQuestions = mAssignment.getNumLearningUnits();

    int mastered = mAssignment.getNumCompletedLearningUnits();
    int inProgress = mAssignment.getQuestionsInProgress();
    int notYetSeen = mAssignment.getLearningUnitsUnseen();

    mTotalQuestions.setText("" + String.valueOf(totalQuestions));
    mTotalMastered.setText(String.valueOf(mastered));
    mTotalProgress.setText(String.valueOf(inProgress));
    mTotalUnseen.setText(String.valueOf(notYetSeen));

    // The two arrays are parallel: segment i uses the pattern at index i.
    int[] progress = { mastered, inProgress, notYetSeen };
    int[] backgrounds = { R.drawable.pattern_orange,
        R.drawable.pattern_stripes, R.drawable.pattern_gray };

    progressBar.setProgress(progress, backgrounds);
  }

  /**
   * Sets the learn and refresh buttons from the assignment and its status first, then shows or
   * hides buttons by assignment type. A type with no case here keeps only those first two
   * settings.
   */
  private void showActionButtons() {
    mButtonLearn.setStatus(mAssignment);
    mButtonRefresh.setStatus(mAssignment.getAssignmentStatus());

    switch (mAssignment.getAssignmentType()) {
      case Assessment:
        // Assessments never show the refresh and review row. A completed assessment also hides the
        // learn button and shows the review container filled by onResumeAction.
        mRefresh_Review.setVisibility(View.GONE);
        switch (mAssignment.getAssignmentStatus()) {

          case COMPLETED:
          	mButtonLearn.setVisibility(View.GONE);
          	mLayoutFragmentAssessmentReview.setVisibility(View.VISIBLE);
            break;

          case IN_PROGRESS:
          case NOT_STARTED:
            mButtonLearn.setEnabled(true);
            break;
          default:
            break;
        }
        break;
      case Learning:
      case Refresher:
        mRefresh_Review.setVisibility(View.VISIBLE);
        switch (mAssignment.getAssignmentStatus()) {
          case COMPLETED:
            // A completed learning or refresher assignment can no longer be learned, but can be
            // refreshed or reviewed. Only in this case are the enabled icons tinted with the
            // primary colour.
            mButtonLearn.setEnabled(false);
            mButtonRefresh.setEnabled(true);
            mButtonRefresh.setImageResource(R.drawable.icon_refresh);
            mButtonRefreshText.setEnabled(true);
            mButtonReview.setEnabled(true);
            mButtonReview.setImageResource(R.drawable.icon_review);
            mButtonReviewText.setEnabled(true);
            int color = getResources().getColor(R.color.color_primary);
            PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            mButtonReview.setColorFilter(filter);
            mButtonRefresh.setColorFilter(filter);
            break;

          case IN_PROGRESS:
          // Until completion, refresh and review are disabled and show their disabled icons; the
          // default case below does the same.
          case NOT_STARTED:
            mButtonLearn.setEnabled(true);
            mButtonRefresh.setEnabled(false);
            mButtonRefresh.setImageResource(R.drawable.icon_refresh_disabled);
            mButtonRefreshText.setEnabled(false);
            mButtonReview.setEnabled(false);
            mButtonReview.setImageResource(R.drawable.icon_review_disabled);
            mButtonReviewText.setEnabled(false);
            break;

          default:
            mButtonLearn.setEnabled(true);
            mButtonRefresh.setEnabled(false);
            mButtonRefresh.setImageResource(R.drawable.icon_refresh_disabled);
            mButtonRefreshText.setEnabled(false);
            mButtonReview.setEnabled(false);
            mButtonReview.setImageResource(R.drawable.icon_review_disabled);
            mButtonReviewText.setEnabled(false);
            break;
        }
        break;
        
      case TimedAssessment:
      {
          // Timed assessments show the review button, but never refresh, and hide both progress
          // panels. INVISIBLE keeps the empty panel's space, while GONE removes the counts panel
          // from the layout.
          mRefresh_Review.setVisibility(View.VISIBLE);      	
           mButtonRefresh.setVisibility(View.GONE);
           mButtonRefreshText.setVisibility(View.GONE);
           mEmptyProgress.setVisibility(View.INVISIBLE);
           mModuleProgress.setVisibility(View.GONE);
           ((TextView)mButtonReviewText).setText(getResources().getString(R.string.title_review_set));
           
          // The label says start only for a not-started assignment in a module with exactly one
          // assignment. assignmentsCountInModule is 0 until UserAssociationListener sets it, so
          // before then a not-started assignment is labelled retake. In progress gives continue;
          // every other status gives retake.
          if(mAssignment.getAssignmentStatus().equals(DisplayAssignmentResource.AssignmentStatus.NOT_STARTED) && assignmentsCountInModule==1 )
           {
              mButtonLearn.setText(getResources().getString(R.string.module_start));
           }
           else if(mAssignment.getAssignmentStatus().equals(DisplayAssignmentResource.AssignmentStatus.IN_PROGRESS ))
           {           
        	  mButtonLearn.setText(getResources().getString(R.string.assignment_action_button_learn_continue));           
           }
           else
           {
              mButtonLearn.setText(getResources().getString(R.string.module_retake));
           }
           
           
           switch (mAssignment.getAssignmentStatus()) {
          
             case COMPLETED:
               // Review of the results is enabled only after the timed assessment is completed;
               // the learn button keeps whatever state setStatus gave it.
               mButtonReview.setEnabled(true);
               mButtonReview.setImageResource(R.drawable.icon_review);
               mButtonReviewText.setEnabled(true);
               int color = getResources().getColor(R.color.color_primary);
               PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
               mButtonReview.setColorFilter(filter);
               break;
               
             case IN_PROGRESS:
             case NOT_STARTED:
               mButtonLearn.setEnabled(true);
               mButtonReview.setEnabled(false);
               mButtonReview.setImageResource(R.drawable.icon_review_disabled);
               mButtonReviewText.setEnabled(false);
               break;
   
             default:
               mButtonLearn.setEnabled(true); 
               mButtonReview.setEnabled(false);
               mButtonReview.setImageResource(R.drawable.icon_review_disabled);
               mButtonReviewText.setEnabled(false);
               break;
           }
           
     }
     break;
   }
  }

  /**
   * Switches between the button row and the download panel and records the state that onProgress
   * checks.
   */
  private void setDownloadStatus(boolean download) {
    if (download) {
      mButtons.setVisibility(View.GONE);
      mDownloadProgress.setVisibility(View.VISIBLE);
    } else {
      mButtons.setVisibility(View.VISIBLE);
      mDownloadProgress.setVisibility(View.GONE);
    }
    mIsDownloading = download;
  }

  @SuppressLint("NewApi")
  public void setBackground(ImageView v, int res) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
      v.setBackgroundDrawable(mContext.getResources().getDrawable(res));
    } else {
      v.setBackground(mContext.getResources().getDrawable(res));
    }
  }

  @Override
  public void onProgress(final int total, final int downloaded) {
    if (mJustStartedDownloading && total > 0) {
      Log.i(TAG, StringUtils.humanReadableByteCount(total));
      trackDownloadStartedEvent(total);
      mJustStartedDownloading = false;
    }

    handler.post(new Runnable() {

      public void run() {

        // BigInteger keeps downloaded * 100 from overflowing an int: 30,000,000 bytes times 100 is
        // 3,000,000,000, above Integer.MAX_VALUE. For example, 512 of 2048 bytes gives 25. A total
        // of 0 gives 0% instead of dividing by zero.
        BigInteger bigTotal = BigInteger.valueOf(total);
        BigInteger bigDownloaded = BigInteger.valueOf(downloaded);
        BigInteger percent = bigTotal.signum() == 0 ? BigInteger.ZERO
            : bigDownloaded.multiply(BigInteger.valueOf(100)).divide(bigTotal);

        String sizeString = StringUtils
            .humanReadableByteCount(downloaded) + " / "
            + StringUtils.humanReadableByteCount(total);
        String percentStringFull = percent + "%";

        // Views are updated only while the download panel is active.
        if (mIsDownloading) {
          mDownloadProgressSize.setText(sizeString);
          mDownloadProgressValue.setText(percentStringFull);
          mDownloadProgressBar.setIndeterminate(false);
          mDownloadProgressBar.setProgress(percent.intValue());
        }
      }
    });
  }

  @Override
  public void onDownloadFinish() {
    handler.post(new Runnable() {

      @Override
      public void run() {
        if (mProgressTimer != null) {
          mProgressTimer.cancel();
        }
        if (mProgressTimerTask != null) {
          mProgressTimerTask.cancel();
        }
        ProgressObserver.getInstance().removeSubscriber(mCourseKey + "_"
            + mModuleKey);
        Preferences.removeAssignmentAction(mContext, mModuleKey);
        setDownloadStatus(false);
        mDownloadProgressSize.setText("");
        mDownloadProgressValue.setText("");
      }
    });

  }

  @Override
  public void startProgressTracking() {
    long downloadId = Preferences.getDownloadId(mContext, mModuleKey);

    mProgressTimer = new Timer();
    DownloadManager mManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
    mProgressTimerTask = new DownloadTimerTask(mManager, downloadId, mCourseKey, mModuleKey);
    mProgressTimer.schedule(mProgressTimerTask, 0, 500);
  }

  @Override
  public void onClick(View v) {
    ProgressObserver.getInstance().putSubscriber(mCourseKey + "_" + mModuleKey, this);

    if (v.getId() == R.id.learn_button) {
      onLearnClick();
    } else if (v.getId() == R.id.review_button) {
      onReviewClick();
    } else if (v.getId() == R.id.refresh_button) {
      onRefreshClick();
    } else if (v.getId() == R.id.download_progress_cancel) {
      confirmCancelDownload();
    } else if (v.getId() == R.id.module_layout) {
      // The header click folds or unfolds the description and swaps the icon to match, then flips
      // the flag.
      if (expanded) {
        mDescription.setVisibility(View.GONE);
        mExpand.setImageResource(R.drawable.icon_exapand);
      } else {
        mDescription.setVisibility(View.VISIBLE);
        mExpand.setImageResource(R.drawable.icon_collapse);
      } 
      expanded = !expanded;
    }
  }

  private void fetchCurriculaRequest(final Action action) {
    // When the module content is missing locally, queues a CurriculaRequest keyed by the module's
    // curriculum key; its listener stores the result and starts the download. When the content is
    // already there, REVIEW opens the review screen, an unfinished assignment requests the current
    // round, a finished non-assessment requests a refresher, and a finished Assessment does
    // nothing.
    if (!mModule.isDownloaded()) {
      // Check connection Type
      ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
      // If not on Wi-Fi and the alert is enabled, ask before downloading
      if (activeNetInfo != null && activeNetInfo.getType() != ConnectivityManager.TYPE_WIFI && Preferences.get3gAlert(mContext)) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.warning);
        builder.setMessage(getString(R.string.warning_connection_type));
        builder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Acknowledge that module is being downloaded
            Preferences.putDownloadingModule(mContext, mModuleKey);
            // The request key is the curriculum key, the same key
            // PublishedCurriculumRequestListener removes when it completes.
            addRequest(mModule.getCurricKey(), new RequestListenerObject(new CurriculaRequest(mContext, mModule.getCurricKey(), true, true), new PublishedCurriculumRequestListener(action, mModule.getCurricKey())));
            startRequests();
            startRefreshing(true);
            ProgressObserver.getInstance().notifyStart(mCourseKey + "_" + mModuleKey);
          }
        });
        // Cancelling the dialog does nothing: no request is queued and no downloading mark is
        // stored.
        builder.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
          }
        });
        builder.show();
      } else {
        // Mark that module is being downloaded
        Preferences.putDownloadingModule(mContext, mModuleKey);
        addRequest(mModule.getCurricKey(),
            new RequestListenerObject(new CurriculaRequest(mContext,
                mModule.getCurricKey(), true, true),
                new PublishedCurriculumRequestListener(action,
                    mModule.getCurricKey())));
        // On this path a cancelled request clears the downloading mark and resets the download
        // panel through onDownloadFinish. The dialog path above starts its requests without this
        // callback.
        startRequests(new OnCancelRequest() {

          @Override
          public void onCancel() {
            Preferences.removeDownloadingModule(mContext, mModuleKey);
            onDownloadFinish();
          }
        });
        startRefreshing(true);
        ProgressObserver.getInstance().notifyStart(mCourseKey + "_"	+ mModuleKey);
      }
    } else {
      if (action.equals(Action.REVIEW)) {
        Preferences.removeAssignmentAction(mContext, mModuleKey);
        Intent intent = IntentFactory.getInstance()
            .getReviewModuleIntent(
                mContext, mCourseKey, mCurriculumKey, mChapterKey, mModuleKey, mAssignmentKey);
        startActivity(intent);
      } else {
    	  // An unfinished assignment goes on to the current round. A finished one gets a new
    	  // refresher, except a plain Assessment, which is left as it is.
    	  if(!mAssignment.isComplete())
    		  fetchCurrentRound(mModuleKey, mAssignmentKey);
        else if (mAssignment.getAssignmentType() != DisplayAssignmentResource.AssignmentType.Assessment) {
          createRefresher();
        }
      }
    }
  }

  private void onLearnClick() {
    // Clears any stored action, opens the learning screen with the same extras this fragment reads
    // in onCreate plus the assignment type name, and finishes the host activity.
    Preferences.removeAssignmentAction(mContext, mModuleKey);

    Intent intent = new Intent(mContext, ModuleWebViewActivity.class);
    intent.putExtra("EXTRA_COURSE_KEY", mCourseKey);
    intent.putExtra("EXTRA_CURRICULUM_KEY", mCurriculumKey);
    intent.putExtra("EXTRA_CHAPTER_KEY", mChapterKey);
    intent.putExtra("EXTRA_MODULE_KEY", mModuleKey);
    intent.putExtra("EXTRA_ASSIGNMENT_KEY", mAssignmentKey);
    intent.putExtra("EXTRA_ASSIGNMENT_TYPE", mAssignment.getAssignmentType()
        .name());
    startActivity(intent);
    getActivity().finish();

    // finish() does not detach the fragment at once, so getActivity() still returns the host here.
    // A ModuleWebViewFragment is added only when none is already tagged; its arguments use their
    // own key names, not the EXTRA_ names.
    ModuleWebViewFragment fragment = (ModuleWebViewFragment) getActivity().getSupportFragmentManager().findFragmentByTag(ModuleWebViewFragment.TAG);
    if (fragment  == null) {
      fragment = new ModuleWebViewFragment();
      Bundle args = new Bundle();
      args.putString("CourseKey", mCourseKey);
      args.putString("AssignmentKey", mAssignmentKey);
      args.putString("ModuleKey", mModuleKey);
      args.putString("AssignmentType", mAssignment.getAssignmentType().name());
      fragment.setArguments(args);
      
      FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
      transaction.add(R.id.fragment_container, fragment, ModuleWebViewFragment.TAG);
      transaction.commit();
    }
  }

  private void onReviewClick() {
    // Updates the module's last access time before opening the review screen.
    Preferences.removeAssignmentAction(mContext, mModuleKey);
    DisplayCurriculumManager dao = new DisplayCurriculumManager(mContext);
    dao.updateLastAccess(mCourseKey, mModuleKey);

    Intent intent = new Intent(mContext, ModuleWebViewActivity.class);
    intent.putExtra("EXTRA_COURSE_KEY", mCourseKey);
    intent.putExtra("EXTRA_CURRICULUM_KEY", mCurriculumKey);
    intent.putExtra("EXTRA_CHAPTER_KEY", mChapterKey);
    intent.putExtra("EXTRA_MODULE_KEY", mModuleKey);
    intent.putExtra("EXTRA_ASSIGNMENT_KEY", mAssignmentKey);
    
    // Timed assessments open in results mode with their own type name; every other type is sent as
    // "Learning", whatever its actual type.
    if(mAssignment.getAssignmentType() == DisplayAssignmentResource.AssignmentType.TimedAssessment)
    {
    	intent.putExtra("EXTRA_ASSIGNMENT_TYPE", "TimedAssessment");
    	intent.putExtra("EXTRA_RESULTS", true);    	
    }
    else
    	intent.putExtra("EXTRA_ASSIGNMENT_TYPE", "Learning");
    
    startActivity(intent);
    getActivity().finish();
  }

  private void onRefreshClick() {
    // Records the access, then follows the same refresher path that fetchCurriculaRequest uses for
    // completed modules.
    Preferences.removeAssignmentAction(mContext, mModuleKey);
    DisplayCurriculumManager dao = new DisplayCurriculumManager(mContext);
    dao.updateLastAccess(mCourseKey, mModuleKey);

    createRefresher();
  }

  private void createRefresher() {
    // Reads the key that the DAO returns for the current assignment key and requests a refresher
    // for it. RefreshersListener then creates a local record and starts learning.
    DisplayAssignmentManager dao = new DisplayAssignmentManager(mContext);
    String key = dao.readLearning(mAssignmentKey);

    // "Refresher" is both the request key and the listener key, so the listener removes exactly
    // this request.
    addRequest("Refresher", new RequestListenerObject(new RefreshersRequest(	null, mContext, key, false), new RefreshersListener("Refresher")));
    startRequests();
    startRefreshing(true);
  }

  private void confirmCancelDownload() {
    // Asks before cancelling. Yes cancels through the receiver, reads the module again from the
    // database, resets its status to NotDownloaded if it is still marked as downloading, and
    // restores the buttons. No does nothing.
    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
    builder.setTitle(R.string.assignment_cancel_download_title);
    builder.setMessage(R.string.assignment_cancel_download_message);
    builder.setPositiveButton(R.string.yes,
        new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            ModuleDownloadReceiver.cancel(mContext, mCurriculumKey, mAssignmentKey, mModuleKey);
            DisplayCurriculumManager dao = new DisplayCurriculumManager(mContext);
            mModule = dao.read(mCourseKey, mModuleKey);

            if (mModule.isDownloading()) {
              dao.updateStatus(mCourseKey, mModuleKey, DisplayCurriculumResource.CurriculumStatus.NotDownloaded);
            }
            onDownloadFinish();
          }
        });
    builder.setNegativeButton(R.string.no,
        new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
          }
        });
    builder.show();
  }

  @Override
  public void onModuleDownload(DisplayCurriculumResource curriculum) {
    ModuleStatusListener moduleStatusListener = (ModuleStatusListener) getActivity();
    if (moduleStatusListener != null) {
      moduleStatusListener.onModuleStatusChanged(curriculum);
      mModuleKey = curriculum.getCurricKey();

      // The action stored for this module decides the next step: REVIEW opens the review screen,
      // LEARN does nothing, and REFRESH has no case.
      Action action = Preferences.getAssignmentAction(mContext, mModuleKey);

      switch (action) {
        case LEARN:
          break;

        case REVIEW:
          Intent intent = IntentFactory.getInstance()
              .getReviewModuleIntent(
                  mContext, mCourseKey, mCurriculumKey, mChapterKey, mModuleKey, mAssignmentKey);
          startActivity(intent);
          break;
      }
    }
  }

  @Override
  public void onDownloadFailure(int messageRes) {
    // Shows the given string resource as a long toast; the request listeners below call it on
    // failure.
    Toast.makeText(mContext, messageRes, Toast.LENGTH_LONG).show();
  }

  private void setModuleDownloadListener() {
    // Registers this fragment with both static download hooks; onPause clears them again.
    ModuleDownloadStartTask.setModuleDownloadListener(this);
    ModuleDownloadReceiver.setModuleDownloadListener(this);
  }

  private void fetchAssignment() {
    // Only queues the request; the caller must start it with startRequests. The key string is
    // passed to the listener as well, so its removal matches.
    addRequest("Assingment", new RequestListenerObject(new AssignmentRequest(null, mContext, mAssignmentKey, false), new AssignmentListener("Assingment")));
  }

  private void fetchAnswerStatus() {
    // Only queues the request; setData starts it. AnswerStatusListener removes it by the same key.
    addRequest("AnswerStatus", new RequestListenerObject(new AnswerStatusRequest(null, mContext, mAssignmentKey, false), new AnswerStatusListener("AnswerStatus")));
  }

  private void fetchCurrentRound(String moduleKey, String assignmentKey) {
    // Keyed by the assignment key, which RoundListener removes when the request completes. Queued
    // requests start at once and the spinner shows.
    addRequest(assignmentKey,
        new RequestListenerObject(new CurrentRoundRequest(null, mContext, assignmentKey, true, false),
            new RoundListener(mContext, mModuleKey, assignmentKey)));
    startRequests();
    startRefreshing(true);
  }

  private void startRefreshing(boolean start) {
    // Moves the spinner's end position 24 dp down from the top on every call, converted to pixels
    // for the screen, for example 48 px at density 2, then turns it on or off.
    mRefreshLayout.setProgressViewOffset(
        false,
        0,
        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
            this.getResources().getDisplayMetrics()));
    mRefreshLayout.setRefreshing(start);
  }

  /**
   * Offline handler for the user-association request. A cancel stops the spinner and shows the
   * same failure toast as a failed request; a download start needs no action here.
   */
  private class CurriculaNoInternet implements KFSpiceManager.OnNetworkOffline {

    @Override
    public void onDownloadStart() {
    }

    @Override
    public void onCancel() {
      startRefreshing(false);
      Toast.makeText(mContext, R.string.pull_to_refresh_fail, Toast.LENGTH_SHORT).show();
    }
  }

  private class UserAssociationListener implements RequestListener<UserAssociationResource> {

    @Override
    public void onRequestSuccess(UserAssociationResource userAssociation) {
      mButtons.setVisibility(View.VISIBLE);

      DisplayCurriculumResource curriculum = userAssociation.getDisplayCurriculum();
      DisplayAssignmentManager assignmentDao = new DisplayAssignmentManager(mContext);
      mAssignment = assignmentDao.read(mCourseKey, mAssignmentKey);
      Boolean assignmentFound = false;

      List<DisplayCurriculumResource> chapters = curriculum.getChildren();

      for (int i = 0; i < chapters.size(); i++) {

        DisplayCurriculumResource chapter = chapters.get(i);

        if (chapter.getCurricKey()
            .equalsIgnoreCase(mAssignment.getModule().getParentKey())) {
          List<DisplayCurriculumResource> modules = chapter.getChildren();

          for (int m = 0; m < modules.size(); m++) {

            if (modules.get(m).getCurricKey().equalsIgnoreCase(mAssignment.getParentKey())) {
              List<DisplayAssignmentResource> assignmentList = modules.get(m).getAssignments();
              // Sorting works on a copy, so the module's own assignment list keeps its order.
              List<DisplayAssignmentResource> assignmentListCopy = new ArrayList<DisplayAssignmentResource>();
              assignmentListCopy.addAll(assignmentList);
              
              // Counts every assignment in the matched module; showActionButtons reads this for
              // the timed-assessment label.
              assignmentsCountInModule = assignmentList.size();

              // A timed assessment always shows the newest assignment in its module, even if the
              // stored one is older.
              if (mAssignment.getAssignmentType() == DisplayAssignmentResource.AssignmentType.TimedAssessment) {
                  
                if(assignmentListCopy.size() > 1 )
                  {
                	  // Sorts oldest to newest by creation time in the "yyyy-MM-dd HH:mm:ss Z"
                	  // format that getDate parses, so the last element is the newest.
                	  Collections.sort(assignmentListCopy, new Comparator<DisplayAssignmentResource>() {
                		
				        @Override
				        public int compare(DisplayAssignmentResource o1, DisplayAssignmentResource o2) {
				          Date d1 = getDate(o1.getCreatedTimestamp());
				          Date d2 = getDate(o2.getCreatedTimestamp());
				        
				          return d1.compareTo(d2);
				        }
				      });
                	
                  }
                
                // If the stored assignment is already the newest, its record is updated in place.
                if (mAssignment.getAssignmentKey().equalsIgnoreCase(assignmentListCopy.get(assignmentListCopy.size()-1).getAssignmentKey())) {
                    assignmentFound = true;
                    setAssignment(assignmentListCopy.get(assignmentListCopy.size()-1), assignmentDao);
                    updateUI();
                    break;
                }
                else

                {
                  // A newer assignment exists, so a new local record is created from it and
                  // becomes the one on screen.
                  assignmentFound = true;
                  createAssignment(assignmentListCopy.get(assignmentListCopy.size()-1), assignmentDao);
                  updateUI();
                  break;
                }

              } 
              
              else{
              
              // Scans from the end, so if a key appeared twice the later entry would be used.
              for (int a = assignmentList.size() - 1; a >= 0; a--) {

                DisplayAssignmentResource assignment = assignmentList.get(a);
                
                if (assignment.getAssignmentKey().equalsIgnoreCase(mAssignmentKey)) {
                  assignmentFound = true;
                  setAssignment(assignment, assignmentDao);
                  updateUI();
                  break;
                }
            }
            }
              if (assignmentFound)
                break;
            }
          }
          if (assignmentFound)
            break;
        }
      }
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
      // Stops the spinner that fetchUserAssociation started and tells the user the refresh failed.
      startRefreshing(false);
      Toast.makeText(mContext, R.string.pull_to_refresh_fail, Toast.LENGTH_SHORT).show();
      Log.e("error cvs", spiceException.getMessage());
    }
  }

  /**
   * Number of assignments in the matched module, 0 until UserAssociationListener succeeds.
   */
  int assignmentsCountInModule =0; 
  
  /**
   * Copies the key, status, type, completion algorithm, unit counts and per-category counts of
   * result into mAssignment, keeping its database id, and updates the stored row.
   */
  public void setAssignment(DisplayAssignmentResource result,
		DisplayAssignmentManager assignmentDao) {
	  mAssignment.setAssignmentKey(result.getAssignmentKey());
	  mAssignment.setAssignmentStatus(result.getAssignmentStatus());
	  mAssignment.setAssignmentType(result.getAssignmentType());
	  mAssignment.resetLearningUnitsProgress();
	  mAssignment.setCompletionAlgorithmType(result.getCompletionAlgorithmType());
	  mAssignment.setNumCompletedLearningUnits(result.getNumCompletedLearningUnits());
	  mAssignment.setNumLearningUnits(result.getNumLearningUnits());
	  mAssignment.setLearningUnitsProficient(result.getLearningUnitsProficient());
	  mAssignment.setLearningUnits(result.getLearningUnitsCorrect1x().intValue(),
	              result.getLearningUnitsInformed().intValue(),
	              result.getLearningUnitsMastered().intValue(),
	              result.getLearningUnitsMisinformed().intValue(),
	              result.getLearningUnitsNotSure().intValue(),
	              result.getLearningUnitsUninformed().intValue(),
	              result.getLearningUnitsUnseen().intValue());
	  assignmentDao.update(mAssignment);
  }
  
/**
 * Fills mAssignment from result as setAssignment does, but sets the id to -1 and inserts a new
 * row. It then reads the row back by course and new key, so mAssignment and mAssignmentKey follow
 * the stored record, and shows the empty panel until onResumeAction redraws.
 */
public void createAssignment(DisplayAssignmentResource result,
		DisplayAssignmentManager assignmentDao) {
	  mAssignment.id = -1;
	  mAssignment.setAssignmentKey(result.getAssignmentKey());
	  mAssignment.setAssignmentStatus(result.getAssignmentStatus());
	  mAssignment.setAssignmentType(result.getAssignmentType());
	  mAssignment.resetLearningUnitsProgress();
	  mAssignment.setCompletionAlgorithmType(result.getCompletionAlgorithmType());
	  mAssignment.setNumCompletedLearningUnits(result.getNumCompletedLearningUnits());
	  mAssignment.setNumLearningUnits(result.getNumLearningUnits());
	  mAssignment.setLearningUnitsProficient(result.getLearningUnitsProficient());
	  mAssignment.setLearningUnits(result.getLearningUnitsCorrect1x().intValue(),
	              result.getLearningUnitsInformed().intValue(),
	              result.getLearningUnitsMastered().intValue(),
	              result.getLearningUnitsMisinformed().intValue(),
	              result.getLearningUnitsNotSure().intValue(),
	              result.getLearningUnitsUninformed().intValue(),
	              result.getLearningUnitsUnseen().intValue());
	  assignmentDao.create(mAssignment);
	  mAssignment = assignmentDao.read(mCourseKey, result.getAssignmentKey());
	  mAssignmentKey = mAssignment.getAssignmentKey();
	  mEmptyProgress.setVisibility(View.VISIBLE);
      mModuleProgress.setVisibility(View.GONE);
}

/**
 * Redraws through onResumeAction, which also stops the spinner.
 */
public void updateUI() {
  
  onResumeAction();
 
}

/**
 * Returns null for a null string or one that does not match "yyyy-MM-dd HH:mm:ss Z" after
 * trimming; a parse failure is printed, not thrown. A new formatter is built on each call.
 */
Date getDate(String dateString) {
    if (dateString == null) {
      return null;
    }

	    dateString = dateString.trim();

	    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
	    Date date = null;
	    try {
	      date = simpleDateFormat.parse(dateString);
	    } catch (ParseException e) {
	      e.printStackTrace();
	    }
    return date;
 }

  /**
   * Handles the current-round response. After the base class has processed the round, it removes
   * the request, stops the spinner if nothing is pending, reports the finish to ProgressObserver
   * and hands the round id to WorkflowManager to navigate.
   */
  private class RoundListener extends CurrentRoundListener {
    private String key;

    public RoundListener(Context context, String moduleKey, String key) {
      super(context, moduleKey, key);
      this.key = key;
    }

    @Override
    public void onRequestSuccess(RoundResource round) {
      super.onRequestSuccess(round);
      // Removal comes first, so shouldStopProgress no longer counts this request.
      ModuleInfoFragment.this.removeRequest(key);
      if (ModuleInfoFragment.this.shouldStopProgress()) {
        ModuleInfoFragment.this.startRefreshing(false);
      }
      ProgressObserver.getInstance().notifyFinish(ModuleInfoFragment.this.mCourseKey + "_" + mModuleKey);
      new WorkflowManager(mContext)
          .onLearnClicked(ModuleInfoFragment.this.mCourseKey, ModuleInfoFragment.this.mCurriculumKey,
              ModuleInfoFragment.this.mChapterKey, mModuleKey, mAssignmentKey, round.getRoundId())
          .navigate(mContext);
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
      // When the session has expired, this listener leaves the request and the spinner as they
      // are; otherwise it cleans up as on success and shows a download error.
      if (!ModuleInfoFragment.this.isSessionExpired(spiceException)) {
        ModuleInfoFragment.this.removeRequest(key);
        if (ModuleInfoFragment.this.shouldStopProgress()) {
          ModuleInfoFragment.this.startRefreshing(false);
        }
        ProgressObserver.getInstance().notifyFinish(ModuleInfoFragment.this.mCourseKey + "_" + mModuleKey);
        Log.e("RoundListener", spiceException.getMessage());

        ModuleInfoFragment.this.onDownloadFailure(R.string.error_download);
      }
    }
  }

  /**
   * Runs when the published curriculum for a module arrives. The inner mAction hides the
   * fragment's field, so the action given to the constructor is the one passed to the download
   * task.
   */
  private class PublishedCurriculumRequestListener implements RequestListener<PublishedCurriculumResource> {
    private String    key;
    private Action    mAction;

    public PublishedCurriculumRequestListener(Action action, String key) {
      mAction = action;
      this.key = key;
    }

    @Override
    public void onRequestSuccess(PublishedCurriculumResource pubCurr) {
      removeRequest(key);
      
      PublishedCurriculumManager dbHelper = new PublishedCurriculumManager(mContext);
      // The published curriculum is linked to this chapter and course, then replaces the stored
      // copy for the course.
      pubCurr.setParentKey(mChapterKey);
      pubCurr.setCourseKey(mCourseKey);
      dbHelper.deleteAndCreate(pubCurr, mCourseKey);

      DisplayCurriculumManager dao = new DisplayCurriculumManager(mContext);
      DisplayCurriculumResource module = dao.read(mCourseKey, pubCurr.getKey());
      
      // Reads the module by the published key. If it still has no content, the download listeners
      // are registered before the task runs so its callbacks reach this fragment; otherwise the
      // flow goes straight to the current round.
      if (!module.isDownloaded()) {
        ModuleDownloadStartTask downloadTask = new ModuleDownloadStartTask(mContext, mCurriculumKey, mChapterKey, mModuleKey, mAction, mCourseKey);
        setModuleDownloadListener();
        downloadTask.execute(mAssignmentKey);
        Preferences.removeDownloadingModule(mContext, mModuleKey);
        if (shouldStopProgress()) {
          startRefreshing(false);
        }
      } else {
        fetchCurrentRound(mModuleKey, mAssignmentKey);
      }
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
      // Unless the session has expired, clears the downloading mark, ends the progress display,
      // shows the download error and stops the spinner when nothing is pending.
      if (!isSessionExpired(spiceException)) {
        Preferences.removeDownloadingModule(mContext, mModuleKey);
        ProgressObserver.getInstance().notifyFinish(mCourseKey + "_" + mModuleKey);
        Log.e("PublishedCurriculumRequestListener", spiceException.getMessage());

        onDownloadFailure(R.string.error_download);
        removeRequest(key);
        if (shouldStopProgress()) {
          startRefreshing(false);
        }
      }
    }
  }

  /**
   * Refreshes only the assignment status from the server, saves it, and redraws the tag and
   * buttons.
   */
  private class AssignmentListener implements RequestListener<AssignmentResource> {

    private String key;

    public AssignmentListener(String key) {
      this.key = key;
    }

    @Override
    public void onRequestSuccess(AssignmentResource assignmentResource) {
      mAssignment.setAssignmentStatus(assignmentResource.getAssignmentStatus());
      removeRequest(key);
      DisplayAssignmentManager assignmentDao = new DisplayAssignmentManager(mContext);
      assignmentDao.update(mAssignment);
      mAssignmentTag.setAssignment(mAssignment);

      showActionButtons();

      if (shouldStopProgress()) {
        startRefreshing(false);
      }
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
      if (!isSessionExpired(spiceException)) {
        removeRequest(key);
        if (shouldStopProgress()) {
          startRefreshing(false);
        }
      }
      // Logged on every failure, including an expired session, where the request is kept.
      Log.e("AssignmentListener", spiceException.getMessage());
    }
  }

  /**
   * Applies answer statistics to mAssignment, saves them and chooses the panel to show.
   */
  private class AnswerStatusListener implements RequestListener<AnswerStatusResource> {

    private String key;

    public AnswerStatusListener(String key) {
      this.key = key;
    }

    @Override
    public void onRequestSuccess(AnswerStatusResource answerStatusResource) {
      removeRequest(key);
      DisplayAssignmentManager assignmentDao = new DisplayAssignmentManager(mContext);
      mAssignment.setLearningUnits(answerStatusResource);
      assignmentDao.update(mAssignment);

      // Here the empty state depends on mastered units plus questions in progress, for example 0 +
      // 0. onResumeAction uses completed units instead of mastered.
      if (mAssignment.getLearningUnitsMastered() + mAssignment.getQuestionsProgress() == 0) {
        mEmptyProgress.setVisibility(View.VISIBLE);
        mModuleProgress.setVisibility(View.GONE);
        if (mAssignment.isInProgress()) {
        	mEmptyText.setText(getResources().getString(R.string.module_info_not_answered)); 
        } else {
        	mEmptyText.setText(getResources().getString(R.string.module_info_not_started));
        }
      } else {
        mEmptyProgress.setVisibility(View.GONE);
        
        // As in onResumeAction, a completed assessment keeps the counts panel hidden even with
        // progress.
        if (mAssignment.isAssessment() && mAssignment.isComplete())
           mModuleProgress.setVisibility(View.GONE); 
        else {
          mModuleProgress.setVisibility(View.VISIBLE);
         }
      showProgress();
      }
      
    // Stops the spinner whichever panel was chosen, once no other request is pending.
    if (shouldStopProgress()) {
        startRefreshing(false);
      }
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
      if (!isSessionExpired(spiceException)) {
        removeRequest(key);
        if (shouldStopProgress()) {
          startRefreshing(false);
        }
      }
    }
  }

  /**
   * Receives a newly created refresher assignment and turns it into a new local record.
   */
  private class RefreshersListener implements RequestListener<AssignmentResource> {
    private String key;

    public RefreshersListener(String key) {
      this.key = key;
    }

    @Override
    public void onRequestSuccess(AssignmentResource result) {
      removeRequest(key);
      // This is the same object as mAssignment, so these changes overwrite the in-memory copy of
      // the current assignment before it is inserted as a new row with id -1.
      DisplayAssignmentResource assignment = mAssignment;
      assignment.id = -1;
      assignment.setAssignmentKey(result.getAssignmentKey());
      assignment.setAssignmentStatus(result.getAssignmentStatus());
      assignment.setAssignmentType(result.getAssignmentType());
      assignment.resetLearningUnitsProgress();
      DisplayAssignmentManager assignmentDao = new DisplayAssignmentManager(
          mContext);
      assignmentDao.create(assignment);
      // Reads the stored row back, so mAssignment and mAssignmentKey point to the refresher before
      // onLearnClick sends them on.
      mAssignment = assignmentDao.read(mCourseKey, assignment.getAssignmentKey());
      mAssignmentKey = assignment.getAssignmentKey();
      mEmptyProgress.setVisibility(View.VISIBLE);
      mModuleProgress.setVisibility(View.GONE);
      // Opens learning for the refresher and finishes the host activity.
      onLearnClick();
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
      // Unless the session has expired, removes the request, stops the spinner if idle, ends the
      // progress display and shows a download error.
      if (!isSessionExpired(spiceException)) {
        removeRequest(key);
        if (shouldStopProgress()) {
          startRefreshing(false);
        }
        ProgressObserver.getInstance().notifyFinish(mCourseKey + "_" + mModuleKey);
        Log.e("RefreshersListener", spiceException.getMessage());

        onDownloadFailure(R.string.error_download);
      }
    }
  }

  private void trackDownloadStartedEvent(int moduleSize) {
    // Collects course, curriculum, chapter, module and assignment names from the local database
    // and sends one event. The chapter is the parent of mModule.
    ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

    DisplayAssignmentManager assignmentManager = new DisplayAssignmentManager(	mContext);
    PublishedCurriculumManager pubCurrManager = new PublishedCurriculumManager(	mContext);
    DisplayCurriculumManager displayCurrManager = new DisplayCurriculumManager(	mContext);
    CourseManager courseManager = new CourseManager(mContext);

    CourseResource course = courseManager.read(mCourseKey);

    PublishedCurriculumResource pubCurr = pubCurrManager.read(mCourseKey, mCurriculumKey);
    DisplayCurriculumResource chapter = displayCurrManager.read(mCourseKey, mModule.getParentKey());
    DisplayAssignmentResource assignment = assignmentManager.read(mCourseKey, mAssignmentKey);

    // The storage figure adds the new module's size to the total size already recorded, before
    // either is bucketed.
    Long totalOccupied = displayCurrManager.getTotalSize() + moduleSize;

    // Both sizes are divided by Constants.BYTES_PER_MB before bucketing. The connection is the
    // camel-cased network type name, or "NO CONNECTION" when there is no active network.
    EventTracker.tagEvent(	mContext,
							"Module Download Started",
							"Assignment Type", assignment.getAssignmentType().toString(),
							"Assigment Status",	EventTracker.getEnumValue(assignment.getAssignmentStatus()),
							"Course Name", course.getName(), 
							"Curricula Name", pubCurr.getName(),
							"Chapter Name", chapter.getName(), 
							"Module Name", mModule.getName(), 
							"Connection Type", activeNetInfo != null ? StringUtils.camelCase(activeNetInfo.getTypeName()) : "NO CONNECTION",
							"Module Size", EventTracker.bucketModuleSize.getBucket(moduleSize / Constants.BYTES_PER_MB),
							"Storage Used",	EventTracker.bucketTotalStorage.getBucket(totalOccupied / Constants.BYTES_PER_MB));
  }

  public void fetchUserAssociation() {
	 
      mButtons.setVisibility(View.GONE);
      
    CourseCurriculumManager manager = new CourseCurriculumManager(mContext);

    String key = manager.readByCurriculumKey(mCurriculumKey, mCourseKey).getKey();

    UserAssociationRequest request = new UserAssociationRequest(null,
                                                                mContext,
                                                                Preferences.getUserKey(mContext),
                                                                key,
                                                                false);
    // This request runs directly through the spice manager rather than the addRequest queue.
    // Success stops the spinner through updateUI and failure stops it itself, not through
    // shouldStopProgress.
    mSpiceManager.authenticatedExecute(mContext,
                                       request,
                                       new UserAssociationListener(),
                                       new CurriculaNoInternet());

    startRefreshing(true);
  }

  /**
   * Values must match the strings passed in EXTRA_ASSIGNMENT_ACTION, since onCreate parses them
   * with valueOf. The same values are stored per module and read back in onModuleDownload.
   */
  public enum Action {
    LEARN, REFRESH, REVIEW
  }
}
