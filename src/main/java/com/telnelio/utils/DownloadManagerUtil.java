/*
 * An enum singleton holds the system DownloadManager and one download id, so a download started
 * with enqueueDownload can be checked when the completion broadcast arrives. getPdfReciver returns
 * a receiver that reacts to ACTION_DOWNLOAD_COMPLETE. It queries the stored id, not the id carried
 * by the broadcast, and if that download succeeded it opens the given path in a PDF viewer.
 */
package com.telnelio.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.telnelio.R;

import java.io.File;

public enum DownloadManagerUtil {

	INSTANCE;
	
	private DownloadManager dm;
	/**
	 * Id returned by the last enqueueDownload call or set by setEnqueue; the receiver reads it
	 * when a download completes.
	 */
	private long enqueue;
	/**
	 * Stored by setDestination; the receiver opens its own path argument, not this field.
	 */
	private Uri uri;
	
	/**
	 * Gets the service lazily from the first context and reuses it afterwards; each call
	 * overwrites the stored id.
	 */
	public long enqueueDownload(Context context, DownloadManager.Request request){
		
		if(dm == null){
			dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);			
		}
		
		enqueue = dm.enqueue(request);
		
		return enqueue;
	}
	
	public void setEnqueue(long enqueue){
		this.enqueue = enqueue;
	}
	
	public long getEnqueue(){
		return this.enqueue;
	}
	
	public void setDestination(Uri uri){
		this.uri = uri;
	}
	
	public Uri getDestination(){
		return this.uri;
	}
	
	/**
	 * Inside onReceive, context refers to the context delivered with the broadcast, which shadows
	 * this parameter.
	 */
	public BroadcastReceiver getPdfReciver(final Context context, final Uri path){
		return new BroadcastReceiver() {

		    @Override
		    public void onReceive(Context context, Intent intent) {

		        String action = intent.getAction();
		        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
		            DownloadManager.Query query = new DownloadManager.Query();
		            query.setFilterById(enqueue);
		            
		            if(dm == null){
		    			dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);			
		    		}
		            
		            // The cursor is closed in the finally block even when moveToFirst finds no
		            // row, as when the download service no longer knows the id.
		            Cursor c = dm.query(query);
		            try {
		            if (c.moveToFirst()) {
		                int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
		                // Any other status, such as a failed download, leaves the receiver silent.
		                if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
		                    File file = new File(path.getPath());
		                    Intent intent2 = new Intent(Intent.ACTION_VIEW);
		                    intent2.setDataAndType(Uri.fromFile(file), "application/pdf");
		                    // NEW_TASK is needed because the receiver's context need not be an
		                    // Activity.
		                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                    // If no installed app can show a PDF, startActivity throws, and the
		                    // error is shown as a long toast and logged.
		                    try{
		                        context.startActivity(intent2);
		                    }catch (Exception e) {
		                        Toast.makeText(context, R.string.error_activity_not_found, Toast.LENGTH_LONG).show();
		                        Log.e("DownloadManager", e.getMessage());
		                    }

		                }
		            }
		            } finally {
		                c.close();
		            }

		        }
		    }
		};
	}
}
