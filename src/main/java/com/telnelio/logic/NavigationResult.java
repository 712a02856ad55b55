package com.telnelio.logic;

import android.content.Context;
import android.content.Intent;

public class NavigationResult {

	private boolean mIsMoving;
	private String mMessage;
	private Intent mIntent;
	
	public NavigationResult(boolean isMoving, String message, Intent intent) {
		mIsMoving = isMoving;
		mMessage = message;
		mIntent = intent;
	}
	
	public boolean isMoving() {
		
		return mIsMoving;
	}
	
	public String getMessage() {
		
		return mMessage;
	}
	
	public Intent getIntent() {
		
		return mIntent;
	}
	
	/**
	 * A null context or a result with no intent does nothing. Otherwise the stored intent is
	 * started as given, including when isMoving is false.
	 */
	public void navigate(Context context) {
		
		if (context != null && mIntent != null) {
			context.startActivity(mIntent);
		}
	}
}
