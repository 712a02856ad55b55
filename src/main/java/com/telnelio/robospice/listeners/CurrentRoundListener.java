/*
 * Handles the result of fetching the current round. On failure it shows a short download-error
 * toast and logs the exception message. On success it logs the round's self link and passes the
 * round to the round manager's deleteAndCreate. The module and assignment keys are kept in
 * protected fields for subclasses to use, and because the class is abstract a subclass is needed
 * to create a listener.
 */
package com.telnelio.robospice.listeners;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.telnelio.R;
import com.telnelio.data.manager.DisplayAssignmentManager;
import com.telnelio.data.manager.RoundManager;
import com.telnelio.data.rest.RoundResource;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public abstract class CurrentRoundListener implements
		RequestListener<RoundResource> {

	protected Context mContext;
	protected String mModuleKey;
	protected String mAssignmentKey;

	public CurrentRoundListener(Context context, String moduleKey,
			String assignmentKey) {
		mContext = context;
		mModuleKey = moduleKey;
		mAssignmentKey = assignmentKey;
	}

	@Override
	public void onRequestFailure(SpiceException exception) {
		Toast.makeText(mContext, R.string.error_download, Toast.LENGTH_SHORT)
				.show();
		Log.e("getCurrentRound", exception.getMessage());
	}

	@Override
	public void onRequestSuccess(RoundResource result) {
		// The self link is logged as it was received, before the round is handed to the manager.
		Log.i("getCurrentRound", result.getSelf());

		DisplayAssignmentManager dmgr = new DisplayAssignmentManager(mContext);

		RoundManager rmgr = new RoundManager(mContext);
		rmgr.deleteAndCreate(result);
	}
}
