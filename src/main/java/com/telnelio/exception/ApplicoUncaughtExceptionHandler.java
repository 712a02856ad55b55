/*
 * Forwards every uncaught throwable unchanged to whichever default uncaught-exception handler was
 * installed when this object was built.
 */
package com.telnelio.exception;

import android.content.Context;

import java.text.SimpleDateFormat;

public class ApplicoUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	
	@SuppressWarnings("unused")
	private static final String TAG = ApplicoUncaughtExceptionHandler.class.getSimpleName();
	
	Thread.UncaughtExceptionHandler mDefaultHandler;
	
	private Context mContext;
	private SimpleDateFormat mFormater;
	
	private boolean mToFile = true;
	
	public ApplicoUncaughtExceptionHandler(Context context, Boolean toFile) {
		this.mContext = context;
		// This must run before this object is set as the default handler, or it would capture
		// itself and the forward below would recurse.
		this.mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		this.mFormater = new SimpleDateFormat("yyyy.MM.dd_HH-mm-ss");
		mToFile = toFile;
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {		
		mDefaultHandler.uncaughtException(t, e);
	}
}
