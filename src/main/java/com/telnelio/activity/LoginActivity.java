package com.telnelio.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.CircularProgressButton;
import com.telnelio.R;
import com.telnelio.data.manager.AuthenticationManager;
import com.telnelio.data.rest.AuthenticationResource;
import com.telnelio.data.rest.FeatureResource;
import com.telnelio.data.rest.FeaturesResourceList;
import com.telnelio.data.rest.UserContextResource;
import com.telnelio.fragment.dialog.ChangeClient;
import com.telnelio.logic.IntentFactory;
import com.telnelio.model.UserSession;
import com.telnelio.robospice.manager.KFSpiceManager;
import com.telnelio.robospice.requests.AuthenticationRequest;
import com.telnelio.robospice.requests.FeaturesRequest;
import com.telnelio.service.OnUpgradeReceiver;
import com.telnelio.utils.ConfigUtils;
import com.telnelio.utils.Constants;
import com.telnelio.utils.EventTracker;
import com.telnelio.utils.FlipAnimation;
import com.telnelio.utils.Preferences;
import com.material.widget.FloatingEditText;
import com.octo.android.robospice.UncachedSpiceService;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.List;

/**
 * Represents the {@link LoginActivity} of the app.
 *
 */
public class LoginActivity extends ShakeLoginActivity implements View.OnClickListener, TextWatcher, TextView.OnEditorActionListener {
	
	/** A tag for console logging */
	public static final String TAG = "LoginActivity";
	
	/**
	 * Delay in milliseconds used both for the delayed card flip and for opening the courses screen
	 * after login.
	 */
	private static final int DELAY = 1000;

    /** The UI element that triggers the feedback */
    protected View mFeedback;

	/** The UI element that triggers the firsttime UX */
	protected TextView mGettingStartedButton;

    /** The terms and conditions link */
	protected TextView mTerms;

    /** The privacy policy link */
	protected TextView mPrivacy;

	/** The UI element that triggers the login */
	protected CircularProgressButton mLoginButton;

	/** The field for the username */
	protected FloatingEditText mUserNameET;

	/** The field for the password */
	protected FloatingEditText mPasswordET;

    /** The front view of the UI card */
	protected View mFrontView;

    /** The back view of the UI card */
	protected TextView mBackView;
	
	/** The main activity view */
	protected View mActivityView;

    /**
     * Whether login is currently blocked.
     *
     * It is set to true while the login form is invalid or a login request
     * is in progress, else it is set to false.
     */
	protected boolean mLocked = false;

	protected String mUsername;

	protected String mPassword;

    /** The client change button */
	protected View mClientChange;
	
	/** Counter for counting errors in login */
	protected int mErrorCounter = 0;

    /** Spice manager for network requests */
	protected KFSpiceManager spiceManager = new KFSpiceManager(UncachedSpiceService.class);
	
	@Override
	public void onBackPressed() {
		// When the getting started card is showing, back flips to the login card instead of
		// leaving.
		if (isFlipped()) {
			flipCard();
		} else {
			finish();
		}
	}
	
	@Override
	protected boolean isShakeActive() {
		// Shake detection is active only in builds where dev mode is available.
		return Constants.hasDevMode(this);
	}
	
	@Override
	protected void onShake() {
		try {
			// Shaking toggles dev mode and shows or hides the client change button to match. If
			// mClientChange is null, the call throws before the preference changes, so the mode
			// stays as it was.
			if (!Preferences.getDevMode(this)) {
				mClientChange.setVisibility(View.VISIBLE);
				Preferences.setDevMode(this, true);
			} else {
				mClientChange.setVisibility(View.GONE);
				Preferences.setDevMode(this, false);
			}
		} catch (NullPointerException ex) {
			Log.e(getScreenTag(), "NullPointerException");
		}
	}

	/**
	 * @return whether the UI card is flipped (true) or not (false).
	 */
	private boolean isFlipped() {
		return mBackView.getVisibility() == View.VISIBLE;
	}
	
	private void focusUsername() {
		mUserNameET.requestFocus();
	}
	
	/**
	 * Initialize the UI widgets
	 */
	protected void initializeUIElements() {
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/KeepCalm_Medium.ttf");
		mUserNameET.setTypeface(tf);
		mPasswordET.setTypeface(tf);
		mLoginButton.setTypeface(tf);
		mGettingStartedButton.setTypeface(tf);
		mTerms.setTypeface(tf);
		mPrivacy.setTypeface(tf);
		mLoginButton.morphEnabledDisabled();
		// In indeterminate mode, progress 50 shows the spinner, 100 the complete text, -1 the
		// error text and 0 the idle text.
		mLoginButton.setIndeterminateProgressMode(true);
		mLoginButton.setIdleText(getResources().getString(R.string.login_sign_in));
		mLoginButton.setCompleteText(getResources().getString(R.string.login_done));
		mLoginButton.setErrorText(getResources().getString(R.string.login_error));
		
		focusUsername();
		mUserNameET.setCursorVisible(true);
		mPasswordET.setCursorVisible(true);
		
		mUserNameET.addTextChangedListener(this);
		mPasswordET.addTextChangedListener(this);
		// Only the password field submits from the keyboard; the username field has no editor
		// action listener.
		mPasswordET.setOnEditorActionListener(this);
	
		if (!Constants.hasFeedback(this)) {
			mFeedback.setVisibility(View.GONE);	
		}
		
		if(!Constants.showPrivacyPolicy(this)){
			mPrivacy.setVisibility(View.GONE);
		}
		
		if(!Constants.showTermsConditions(this)){
			mTerms.setVisibility(View.GONE);
		}

		try {
			if (!Preferences.getDevMode(this)) {
				mClientChange.setVisibility(View.GONE);
			} else {
				mClientChange.setVisibility(View.VISIBLE);
			}	
		} catch (NullPointerException ex) {
			Log.e(getScreenTag(), "NullPointerException");
		}
		
		mFeedback.setOnClickListener(this);
		
		try {
			mClientChange.setOnClickListener(this);
		} catch (NullPointerException ex) {
			Log.e(getScreenTag(), "NullPointerException");
		}
		
		mLoginButton.setOnClickListener(this);
		mTerms.setOnClickListener(this);
		mPrivacy.setOnClickListener(this);
		mGettingStartedButton.setOnClickListener(this);
		
		// LinkMovementMethod is needed for links in the HTML text to respond to taps.
		mBackView.setText(Html.fromHtml(getString(R.string.login_info)));
		mBackView.setMovementMethod(LinkMovementMethod.getInstance());
	}

    /**
     * Check if there is a previous active session.
     *
     * If there is a previous active session, then start CoursesActivity
     * without needing to prompt for credentials.
     */
    private void checkPreviousSession(){

        String userId = Preferences.getUserId(this);
        Log.d("OnUpgradeReceiver", "UserId: " + userId);
        if(userId != null){
            // A stored user id triggers one revalidation with the stored credentials; clearing it
            // afterwards makes this happen only once.
            OnUpgradeReceiver.userValidation(this, Preferences.getCredentialName(this),
                    Preferences.getCredentialPassword(this));
            Preferences.setUserId(this, null);
        }

        String sessionKey = Preferences.getSessionKey(this);
        Log.d("OnUpgradeReceiver", "SessionKey present: " + (sessionKey != null));
        // With a session key already stored, login is skipped entirely and this activity finishes
        // after starting the courses screen.
        if (sessionKey != null) {
            Intent coursesIntent = IntentFactory.getInstance().getCoursesIntent(this);
            startActivity(coursesIntent);
            finish();
        }
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        checkPreviousSession();
	}



	@Override
	public void onStart() {
		super.onStart();
		// Network requests can only run between onStart and onStop, while the spice manager is
		// started.
		spiceManager.start(this);
	}

	@Override
	public void onStop() {
		spiceManager.shouldStop();
		super.onStop();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Fires on the IME done action or on any key-down event, such as a hardware Enter, but
		// only when the form is valid and no login is in progress.
		if (isFormValid() && (actionId == EditorInfo.IME_ACTION_DONE || 
				(event !=null && event.getAction() == KeyEvent.ACTION_DOWN)) && !mLocked) {
			doLogin();
		}
		// Returning false lets the default editor action handling continue.
		return false;
	}
	
	/** {@inheritDoc} */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) { }

	/** {@inheritDoc} */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

	/**
	 * @return whether the sign up form is valid (true) or not (false).
	 */
	private boolean isFormValid() {
		int usernameLength = mUserNameET.getText().length();
		int passwordLength = mPasswordET.getText().length();
		
		// Both fields need at least 3 characters, so "ab" as username or password keeps the form
		// invalid.
		return (usernameLength >= 3 && passwordLength >= 3);
	}

	@Override
	public void afterTextChanged(Editable s) {
		boolean wasEnabled = mLoginButton.isEnabled();
		boolean isFormValid = isFormValid();
		mLoginButton.setEnabled(isFormValid);
		// The button is morphed only when its enabled state actually changes, so repeated edits do
		// not re-run the morph.
		if (wasEnabled != isFormValid) {
			mLoginButton.morphEnabledDisabled();
		}
		// Any edit outside a running login resets the button from an error state to idle; every
		// edit clears the field errors left by a failed login.
		if (mLoginButton.getProgress() != 50 && mLoginButton.getProgress() != 100) {
			mLoginButton.setProgress(0);
			// Login stays locked while either field is shorter than 3 characters.
			mLocked = !isFormValid;
		}
		mUserNameET.setError(null);
		mPasswordET.setError(null);
	}

	@Override
	public void onClick(View v) {
        if (v == mFeedback) {
            takeScreenShot();
        } else if (v == mLoginButton) {
            if (!mLocked) {
                doLogin();
            }
        } else if (v == mGettingStartedButton) {
            mUserNameET.setError(null);
            mPasswordET.setError(null);
            flipCard();
        } else if (v == mTerms) {
            sendToBrowser(getString(R.string.url_terms_and_conditions),
                    getString(R.string.settings_terms));
        } else if (v == mPrivacy) {
            sendToBrowser(getString(R.string.url_privacy_policy),
                    getString(R.string.settings_privacy_policy));
        } else if (v == mClientChange) {
            ChangeClient.showInputDialog(this, false);
        }
        // The keyboard is hidden after every click, whichever view was tapped.
        hideKeyboard(v);
	}

    /**
     * Hides the software keyboard
     *
     * @param v
     */
	private void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

    /**
     *  Enables the header buttons and releases the lock that the request took
     *
     */
	protected void enableButtons(){	
		mLocked = false;
		mGettingStartedButton.setEnabled(true);
		mLoginButton.setEnabled(true);
		mLoginButton.morphEnabledDisabled();
	}

	/**
	 * Once the user submits his credentials this method is called to authenticate them.
	 */
	protected void doLogin() {
		final String accountKey = ConfigUtils.getAccountKey(this);
		// Credentials are captured here so that the listeners use the submitted values even if the
		// fields are edited while the request runs.
		mUsername = mUserNameET.getText().toString();
		mPassword = mPasswordET.getText().toString();
		final boolean requiresExternalAuthentication = ConfigUtils.isExternalAuthentication(LoginActivity.this); 
		EventTracker.tagEvent(this, "Attempted Login", "Username", mUsername);
		
		AuthenticationRequest request = new AuthenticationRequest(null, this, 
				accountKey, mUsername, mPassword, requiresExternalAuthentication);
		AuthenticationListener requestListener = new AuthenticationListener(this);
		spiceManager.execute(this, request, requestListener, new KFSpiceManager.OnNetworkOffline() {
			
			@Override
			public void onDownloadStart() {
				// The lock stops a second login from the button or keyboard while this request is
				// in flight; cancelling releases it.
				mLocked = true;
				mLoginButton.setProgress(50);
			}
			
			@Override
			public void onCancel() {
				mLocked = false;
				mLoginButton.setProgress(0);
			}
		});
	}
	
	private void sendToBrowser(String url, String title){
		Intent intent = new Intent(LoginActivity.this,
				FullscreenWebviewNosidebarActivity.class);
		intent.putExtra("EXTRA_WEBVIEW_URL_KEY", url);
		intent.putExtra("EXTRA_WEBVIEW_TITLE_KEY", title);
		intent.putExtra("EXTRA_WEBVIEW_OVERVIEW", true);
		startActivity(intent);
	}
	
	/**
	 * Performs the flipping animation of the UI card.
	 */
	protected void flipCard() {
		FlipAnimation flipAnimation = new FlipAnimation(mFrontView, mBackView);
		// A hidden front view means the card is already flipped, so the animation runs in reverse
		// back to the login side.
		if (mFrontView.getVisibility() == View.GONE) {
			EventTracker.onScreenStart(this, "Login");
			flipAnimation.reverse();
		} else {
			EventTracker.onScreenStart(this, "GettingStarted");
		}
		mActivityView.startAnimation(flipAnimation);
	}
	
	/**
	 * Delayed flip of the UI card.
	 */
	protected void delayedFlipCard(){

		Handler handler = new Handler();
		handler.postDelayed(new Runnable(){

			@Override
			public void run() {
				flipCard();
			}

		}, DELAY);
	}

	/**
	 * Inner class which handles the resource resulting from a authentication request 
	 * 
	 */
	protected class AuthenticationListener implements RequestListener<AuthenticationResource> {
		
		private Context mContext;
		
		public AuthenticationListener(Context context) {
			mContext = context;
		}

		/**
		 * Show a UI error when an invalid user credentials are submitted.
		 *
		 * Every second consecutive error flips the card to the getting started view
		 * instead of keeping the field errors.
         */
		protected void showInvalidError(String error) {
			mErrorCounter++;
			EventTracker.tagEvent(mContext, "Login Error", "Username", mUsername, "Error Message", error, "Error Counter", String.valueOf(mErrorCounter)); 
			enableButtons();
			mLoginButton.setProgress(-1);
			mUserNameET.setError(getResources().getString(R.string.error_login));
			mPasswordET.setError(getResources().getString(R.string.error_login));
			// Every second consecutive invalid login (counter at 2, 4, 6…) clears the field errors
			// and flips to the getting started card after DELAY; odd counts keep the errors and
			// refocus the username.
			if(mErrorCounter%2 == 0){
				mUserNameET.setError(null);
				mPasswordET.setError(null);
				delayedFlipCard();
			}else {
				focusUsername();
			}
		}

		/**
		 * Show a UI error when a custom error is sent for the account.
		 *
         */
		protected void showCustomError(String error) {
			EventTracker.tagEvent(mContext, "Login Error", "Username", mUsername, "Error Message", error, "Error Counter", String.valueOf(mErrorCounter)); 
			enableButtons();
			mLoginButton.setProgress(-1);
			Toast.makeText(LoginActivity.this, error, Toast.LENGTH_LONG).show();
		}

        /**
         * This method is invoked when a resource has been successfully returned from a
         * network request
         *
         * @param resource The resource returned by the request
         */
		@Override
		public void onRequestSuccess(AuthenticationResource resource) {
			if(resource.getErrorMessage() != null){
				// Only the exact text "Not authorized" counts as bad credentials and advances
				// mErrorCounter; any other server message is shown as a toast without counting.
				if(resource.getErrorMessage().equals("Not authorized")){
					showInvalidError(resource.getErrorMessage());
				}else{
					showCustomError(resource.getErrorMessage());
				}
			}else if(resource.getExternalMessage() != null){
				showCustomError(resource.getExternalMessage());
			}else{
				mLoginButton.setProgress(100);
				AuthenticationManager authenticationManager = new AuthenticationManager(mContext);
				String accountKey = ConfigUtils.getAccountKey(LoginActivity.this);
				// The stored resource is completed with the local account key, the submitted
				// username and the external flag before createOrUpdate persists it.
				resource.setAccountKey(accountKey);
				resource.setUsername(mUsername);
				resource.setExternal(ConfigUtils.isExternalAuthentication(mContext));
				authenticationManager.createOrUpdate(resource);

                // A session is only started when the server returns at least one user context; a
                // successful response with none is treated as invalid credentials.
                if(null != resource.getUserContexts() && !resource.getUserContexts().isEmpty()){

                    final UserContextResource userContext = resource.getActiveUserContext();

                    UserSession.login(LoginActivity.this, resource.getSessionKey(), mUsername, mPassword, userContext);
                    Preferences.setAuthorization(mContext, resource.getSessionKey());

                    EventTracker.tagEvent(mContext, "Started Learning Session");

                    FeaturesRequest fr = new FeaturesRequest(null, LoginActivity.this, userContext.getAccountKey(),
                            resource.getSessionKey(), false);
                    FeaturesListener listener = new FeaturesListener(mContext);
                    // The button already shows the completed state at this point; cancelling
                    // offline unlocks the form again.
                    spiceManager.authenticatedExecute(LoginActivity.this, fr, listener, new KFSpiceManager.OnNetworkOffline() {

                        @Override
                        public void onDownloadStart() {
                        }

                        @Override
                        public void onCancel() {
                            enableButtons();
                            mLoginButton.setProgress(0);
                        }
                    });

                }else{
                    // This branch is reached only when getErrorMessage() was null, so the invalid
                    // error is tagged with a null message.
                    showInvalidError(resource.getErrorMessage());
                }
			}
		}

        /**
         * This method is invoked when there has been an error launching
         * a network request
         *
         * @param spiceException
         */
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			showCustomError(spiceException.getMessage());

		}	
	}

    /**
     * Inner class which handles the resource resulting from a features request
     *
     */
	protected class FeaturesListener implements RequestListener<FeaturesResourceList> {

		private Context mContext;

		public FeaturesListener(Context context) {
			mContext = context;
		}

        /**
         * This method is invoked when there has been an error launching
         * a network request
         *
         * @param spiceException
         */
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			Throwable failure = spiceException.getCause();
			enableButtons();
			mLoginButton.setProgress(-1);
			Toast.makeText(LoginActivity.this, spiceException.getMessage(), Toast.LENGTH_LONG).show();
		}

        /**
         * This method is invoked when a resource has been successfully returned from a
         * network request
         *
         * @param featureResourceList The resource returned by the request
         */
		@Override
		public void onRequestSuccess(FeaturesResourceList featureResourceList) {
			// Check if oneAnswerPartiallySure needs to be displayed.
			boolean enabled = false;
			List<FeatureResource> items = featureResourceList.getItems();
			// The feature is on only if an item with exactly this name is present; an empty list
			// turns it off.
			for (FeatureResource item : items) {
				if("oneAnswerPartiallySure".equals(item.getName())){
					enabled = true;
					break;
				}
			}
			Preferences.setOneAnswerPartSureFeature(mContext, enabled);

			Handler handler = new Handler();
			// The courses screen opens DELAY ms later, leaving time for the completed button state
			// to show before this activity finishes.
			handler.postDelayed(new Runnable(){

				@Override
				public void run() {
					Intent intent = IntentFactory.getInstance().getCoursesIntent(mContext);
					startActivity(intent);
					finish();
				}}, DELAY);

		}
	}

    /** {@inheritDoc} */
	@Override
	public String getScreenTag(){
		return "Login";
	}
}
