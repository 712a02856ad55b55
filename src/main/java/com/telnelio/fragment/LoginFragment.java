/*
 * Drives a login screen: the login button is enabled once both fields hold at least three
 * characters, and a tap or the keyboard's done action sends a user-context request through the
 * base API fragment. The callbacks running, handleResponse and handleError react to that request.
 * On success a session starts from the first stored user context for the entered username, and the
 * courses screen replaces this activity. On failure the buttons are re-enabled and a dialog or
 * field errors are shown. The front form and a back info card swap with a flip animation, and
 * doLogin leaves getUserContextsARI, mUsername and mPassword for the response handlers to read.
 */
package com.telnelio.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telnelio.R;
import com.telnelio.activity.FullscreenWebviewActivity;
import com.telnelio.activity.LoginActivity;
import com.telnelio.api.core.ApiRequest;
import com.telnelio.api.core.ApiRequestFactory;
import com.telnelio.api.core.ApiRequestInvokerManager;
import com.telnelio.api.core.ApiResponseListener;
import com.telnelio.api.core.BaseApiFragment;
import com.telnelio.data.entity.UserContext;
import com.telnelio.data.util.UserContextDBUtil;
import com.telnelio.logic.IntentFactory;
import com.telnelio.model.UserSession;
import com.telnelio.utils.ConfigUtils;
import com.telnelio.utils.Constants;
import com.telnelio.utils.EventTracker;
import com.telnelio.utils.FlipAnimation;
import com.telnelio.utils.OldPreferences;

import java.util.List;

import org.holoeverywhere.widget.Switch;

@SuppressLint("ValidFragment")
public class LoginFragment extends BaseApiFragment implements View.OnClickListener, TextWatcher,
		ApiResponseListener, TextView.OnEditorActionListener {

	private final static String LOG_TAG = LoginFragment.class.getSimpleName();
	public final static String TAG = LoginFragment.LOG_TAG;
	private View mActivityView;
	private View mFeedback;
	private EditText mUserNameET;
	private EditText mPasswordET;
	private Switch mKeepMeSignedInSwitch;
	private TextView mTerms;
	private TextView mPrivacy;
	private Button mLoginButton;
	private TextView mGettingStartedButton;
	private ProgressDialog mProgressDialog;
	private TextView mBackView;
	private View mFrontView;
	/**
	 * Id of the latest login request, set by doLogin; it stays -1 until then, and handleResponse
	 * only acts on a response whose id matches it.
	 */
	private int getUserContextsARI = -1;
	/**
	 * Counts errors that fall to the default branch of handleError across attempts; it is never
	 * reset here, so every second such error flips the card.
	 */
	private int mErrorCounter = 0;
	/**
	 * Copied from the fields in doLogin so the response handlers use the values that were sent,
	 * even if the user edits the fields in the meantime.
	 */
	private String mUsername;
	private String mPassword;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View root = inflater.inflate(R.layout.fragment_login, container, false);
		mActivityView = root.findViewById(R.id.activityView);
		mFeedback = root.findViewById(R.id.feedback);
		mUserNameET = (EditText) root.findViewById(R.id.usernameET);
		mPasswordET = (EditText) root.findViewById(R.id.passwordET);
		TextView mKeepMeSignedInLabel = (TextView) root.findViewById(R.id.rememberMeLabel);
		mKeepMeSignedInSwitch = (Switch) root.findViewById(R.id.rememberMe);
		mLoginButton = (Button) root.findViewById(R.id.loginButton);
		mTerms = (TextView) root.findViewById(R.id.terms);
		mPrivacy = (TextView) root.findViewById(R.id.privacy);
		mGettingStartedButton = (TextView) root.findViewById(R.id.footer);
		mFrontView = root.findViewById(R.id.frontView);
		mBackView = (TextView) root.findViewById(R.id.backView);
		// Set the typeface
		Typeface tf = Typeface.createFromAsset(mContext.getAssets(),"fonts/KeepCalm_Medium.ttf"); 
		mUserNameET.setTypeface(tf);
		mPasswordET.setTypeface(tf);
		mLoginButton.setTypeface(tf);
		mKeepMeSignedInLabel.setTypeface(tf);
		mGettingStartedButton.setTypeface(tf);
		mTerms.setTypeface(tf);
		mPrivacy.setTypeface(tf);
		mBackView.setTypeface(tf);
		// Add listeners
		mUserNameET.addTextChangedListener(this);
		mPasswordET.addTextChangedListener(this);
		mPasswordET.setOnEditorActionListener(this);
		// By default, remember me for the user
		mKeepMeSignedInSwitch.setChecked(true);
		// Set feedback visibility
		if(!Constants.hasFeedback(mContext)){
			mFeedback.setVisibility(View.GONE);
		}
		// Set onClickListener
		mFeedback.setOnClickListener(this);
		mLoginButton.setOnClickListener(this);
		mTerms.setOnClickListener(this);
		mPrivacy.setOnClickListener(this);
		mGettingStartedButton.setOnClickListener(this);
		// login_info is HTML; LinkMovementMethod makes its links tappable on the back card.
		mBackView.setText(Html.fromHtml(getString(R.string.login_info)));
		mBackView.setMovementMethod(LinkMovementMethod.getInstance());
		return root;
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity against the fields; any click, matched or not, ends by
		// hiding the soft keyboard.
		if(v == mFeedback) {
			((LoginActivity)getActivity()).takeScreenShot();
		}
		else if (v == mLoginButton) {
			// The buttons stay disabled until handleError re-enables them; on success the activity
			// finishes instead.
			disableButtons();
			doLogin();
		}
		else if (v == mGettingStartedButton) {
			flipCard();
		}
		else if (v == mTerms) {
			sendToBrowser(getString(R.string.url_terms_and_conditions), getString(R.string.settings_terms));
		}
		else if (v == mPrivacy) {
			sendToBrowser(getString(R.string.url_privacy_policy), getString(R.string.settings_privacy_policy));
		}

		hideKeyboard(v);
	}

	/**
	 * The front view's visibility picks the direction: if the front is already hidden the
	 * animation is reversed, so the same call flips the card back; isFlipped reads the back view
	 * for the same state.
	 */
	public void flipCard() {
		FlipAnimation flipAnimation = new
		FlipAnimation(mFrontView, mBackView);
		if (mFrontView.getVisibility() == View.GONE)
		{ 
			flipAnimation.reverse(); 
		}
		mActivityView.startAnimation(flipAnimation);
	}

	/**
	 * Both fields need at least three characters; for example, user "ann" with password "ab" gives
	 * false and keeps login disabled.
	 */
	private boolean isFormValid() {
		return mUserNameET.getText().length() >= 3
				&& mPasswordET.getText().length() >= 3;
	}

	/**
	 * Opens the in-app full-screen web view rather than an external browser, passing the URL and
	 * title in extras.
	 */
	private void sendToBrowser(String url, String title) {
		Intent iWebBrowserIntent = new Intent(mContext, FullscreenWebviewActivity.class);
		iWebBrowserIntent.putExtra("EXTRA_WEBVIEW_URL_KEY", url);
		iWebBrowserIntent.putExtra("EXTRA_WEBVIEW_TITLE_KEY", title);
		iWebBrowserIntent.putExtra("EXTRA_WEBVIEW_OVERVIEW", true);
		startActivity(iWebBrowserIntent);
	}

	private void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	@Override
	public void afterTextChanged(Editable arg0) {
		// Both fields share this watcher, so the button follows form validity on every keystroke
		// in either field.
		mLoginButton.setEnabled( isFormValid() );
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		//unused
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		//unused
	}

	/**
	 * Disabling the footer as well keeps the card from flipping while a request is pending.
	 */
	private void disableButtons() {
		mGettingStartedButton.setEnabled(false);
		mLoginButton.setEnabled(false);
	}

	private void enableButtons() {
		mGettingStartedButton.setEnabled(true);
		mLoginButton.setEnabled(true);
	}

	/**
	 * Reads the account key from configuration and the typed credentials, builds the user-context
	 * request and records its id before invoking it, so handleResponse can recognize the reply.
	 */
	private void doLogin() {
		String accountId = ConfigUtils.getAccountKey(mContext);
		mUsername = mUserNameET.getText().toString();
		mPassword = mPasswordET.getText().toString();
		ApiRequest<?> loginRequest = ApiRequestFactory.getUserContextsApiRequest(accountId, mUsername, mPassword);
		getUserContextsARI = loginRequest.getId();
		// Execute
		invokeApiRequest(loginRequest);
	}

	public boolean isFlipped() {
		return mBackView.getVisibility() == View.VISIBLE;
	}

	@Override
	public void running(int apiRequestId) {
		// A new non-cancelable dialog is created only when none is showing, so repeated running
		// calls do not stack dialogs.
		if(mProgressDialog == null || !mProgressDialog.isShowing()) {
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setMessage(getString(R.string.login_progress));
			mProgressDialog.show();
		}
	}

	@Override
	protected void handleResponse(int apiRequestId, Bundle data) {
		if(mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// Remember me
		OldPreferences.setRememberMeStatus(mContext, mKeepMeSignedInSwitch.isChecked());
		// Acknowledge the response
		ApiRequestInvokerManager.getInstance().ack(apiRequestId, this);    

		// A response with any other id only dismisses the dialog, stores the remember-me flag and
		// is acknowledged.
		if(apiRequestId == getUserContextsARI) {
			// We now have all user context-s in the database
			List<UserContext> userContexts = UserContextDBUtil.getAll(mContext, mUsername, true);
			// Pick first in list as default user
			// TODO change this, we need to check password as well
			UserContext userContext = UserContextDBUtil.get(mContext, userContexts.get(0).userId);
			// The api user context has no password set, so save for later
			userContext.credential.password = mPassword;
			// The session starts with the stored context plus the typed password before the
			// courses screen opens; finishing the activity takes the login screen off the back
			// stack.
			UserSession session = new UserSession(mContext);
			session.login(userContext);
			EventTracker.tagEvent(mContext, "Started Session");
			// Go directly to the courses activity
			Intent intent = IntentFactory.getInstance().getCoursesIntent(mContext);
			startActivity(intent);
			getActivity().finish();
		}
	}

	@Override
	protected void handleError(int apiRequestId, int errorCode, Bundle data) {
		// Logged before mErrorCounter is incremented, so the reported counter is the number of
		// earlier credential errors.
		EventTracker.tagEvent(mContext,
				"Login Error",
				"Username", mUsername,
				"ErrorCode", String.valueOf(errorCode),
				"ErrorCounter", String.valueOf(mErrorCounter));
		if(mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		enableButtons();
		// Create message
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		// -3 and -2 each get a dialog; any other code is handled as a credential error on the
		// form.
		switch(errorCode) {
		case -3:
			// The message comes from the extra_data entry; OK opens this app's store page through
			// the market scheme and falls back to the web address if no activity handles that
			// scheme.
			String error = data.getString("extra_data");
			alert.setMessage(error).setCancelable(false);
			alert.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
					} catch (ActivityNotFoundException anfe) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
					}
				}
			});
			alert.create().show();
			break;
		case -2:
			// Retry runs doLogin again, which rereads the fields, so it submits whatever the
			// fields hold at that moment.
			alert.setMessage(R.string.error_server_message)
			.setTitle(getResources().getString(R.string.error_server_title))
			.setPositiveButton(R.string.retry_button, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
					disableButtons();
					doLogin();
					dialog.dismiss();
				}
			});
			alert.setNeutralButton(R.string.dialog_report_problem, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
					// Report problem opens a chooser for a plain-text email to the feedback
					// address, with the application name and the feedback label as subject and an
					// empty body.
					String address[] = new String [] {getString(R.string.FeedbackEmailTo)};
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.putExtra(Intent.EXTRA_EMAIL, address);
					intent.putExtra(Intent.EXTRA_SUBJECT, new StringBuilder().append(ConfigUtils.getApplicationName( mContext )).append(" ")
							.append(getResources().getString(R.string.feedback)).toString());
					intent.putExtra(Intent.EXTRA_TEXT, "");
					intent.setType("text/plain");
					startActivity(Intent.createChooser(intent, "Send Email"));
					dialog.dismiss();
				}
			});
			alert.create().show();
			break;
		default:
			// Prompt user to re-enter username and password
			mUserNameET.setError(getResources().getString(R.string.error_login));
			mPasswordET.setError(getResources().getString(R.string.error_login));
			// Each even count flips the card: the second error shows the back card and the fourth
			// turns it over again.
			mErrorCounter++;
			if(mErrorCounter % 2 == 0) {
				flipCard();
			}
			break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Acts only when the form is valid and the button is enabled, so a pending request blocks
		// a second submission from the keyboard.
		if(isFormValid() && mLoginButton.isEnabled()) {
			// Accepts the done action or any key-down event, such as enter on a hardware keyboard.
			if ((actionId == EditorInfo.IME_ACTION_DONE) || (event != null && event.getAction() == KeyEvent.ACTION_DOWN)) {
				disableButtons();
				doLogin();
			}
		}
		// Returning false lets the TextView still apply its default handling for the action.
		return false;
	}
}
