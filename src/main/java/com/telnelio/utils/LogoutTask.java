/*
 * Logs the user out in two stages. On a background thread the event is tagged and the session
 * ended; on the UI thread preferences are cleared, the login screen is started and the activity is
 * finished.
 */
package com.telnelio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.telnelio.logic.IntentFactory;
import com.telnelio.model.UserSession;

public class LogoutTask extends AsyncTask<Void, Integer, Void> {

	/**
	 * Must be an Activity, because onPostExecute casts it in order to finish it.
	 */
	Context mContext;

	public LogoutTask(Context context) {
		this.mContext = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected Void doInBackground(Void... params) {
		EventTracker.tagEvent(mContext, "Completed Learning Session");

		UserSession.logout(mContext);

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		Preferences.logout(mContext);
		Intent intent = IntentFactory.getInstance().getLoginIntent(mContext);
		mContext.startActivity(intent);
		((Activity) mContext).finish();
	}
}
