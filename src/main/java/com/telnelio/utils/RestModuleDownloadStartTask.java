package com.telnelio.utils;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.telnelio.R;
import com.telnelio.data.entity.Assignment;
import com.telnelio.data.manager.PublishedCurriculumManager;
import com.telnelio.data.rest.PublishedCurriculumResource;
import com.telnelio.data.util.AssignmentDBUtil;
import com.telnelio.data.util.ModuleDBUtil;
import com.telnelio.service.ModuleDownloadReceiver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;

public class RestModuleDownloadStartTask extends AsyncTask<String, Void, Long> {

    private Context mContext;
    private String mModuleId;

    public static ModuleDownloadReceiver.ModuleDownloadListener getModuleDownloadListener() {
        return mModuleDownloadListener;
    }

    public static void setModuleDownloadListener(ModuleDownloadReceiver.ModuleDownloadListener moduleDownloadListener) {
        RestModuleDownloadStartTask.mModuleDownloadListener = moduleDownloadListener;
    }

    private static ModuleDownloadReceiver.ModuleDownloadListener mModuleDownloadListener;

    private Assignment mAssignment;
    private Exception exception;

    private static final String TAG = RestModuleDownloadStartTask.class.getSimpleName();

    private final int API_V2_ID = -2;
    private String mModuleKey;

    /**
     * Constructor that will create our download task.
     * @param context context in which task is invoked
     * @param moduleId Module id of this task.
     */
    public RestModuleDownloadStartTask(Context context, String moduleId) {
        mContext = context;
        mModuleId = moduleId;
    }


    @Override
    protected Long doInBackground(String... params) {
        long downloadId = -1L;
        String assignmentId = params[0];
        mModuleKey = params[1];
        // The forst thing to do is to get the Assignment so we can finally
        // determine the next action upon our current Assignment's download state
        mAssignment = AssignmentDBUtil.get(mContext, assignmentId);

        Random generator = new Random();
        // Get the current Published Curriculum from persistance
        PublishedCurriculumManager mgr = new PublishedCurriculumManager(mContext);
        PublishedCurriculumResource module = mgr.read(mModuleKey);

        if (module != null) {
            switch (mAssignment.state) {
                // PENDING means that we have to download the curriculum from the API
                case 1:
                    try {
                        downloadId = downloadModule(mContext, module);
                        // Save shared preferences for the current download id. We search
                        // using curriculum as key
						Preferences.putDownloadInfo(mContext, assignmentId
								, mModuleKey, generator.nextInt(Integer.MAX_VALUE)
								, Preferences.getUserId(mContext)
								, downloadId, API_V2_ID, ModuleDownloadReceiver.getListenerHash());
                        ProgressObserver.getInstance().startProgressTracking(mModuleId);
                    } catch (Exception e) {
                        e.printStackTrace();
                        this.exception = e;
                    }
                    break;
                    // DOWNLOADING means the download was already started, so we return
                    // the previously stored download id for that Curriculum
                case 3:
                    downloadId = Preferences.getDownloadId(mContext, assignmentId);
                    break;
            }
        }
        return downloadId;
    }

    @Override
    protected void onPostExecute(Long downloadId) {
        super.onPostExecute(downloadId);
        if (exception != null) {
            ProgressObserver.getInstance().notifyFinish(mModuleId);
            // If some exception is cached during downloading we should change the Assignment state to PENDING
            AssignmentDBUtil.updateDownloadState(mContext, mModuleKey, 1);

            int errorMsg = R.string.error_download;
            if(exception.getClass().equals(SecurityException.class))
                errorMsg = R.string.download_extsd_error;
            mModuleDownloadListener.onDownloadFailure(errorMsg);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        ProgressObserver.getInstance().notifyFinish(mModuleId);
    }

    /**
     * Enqueues the download of the module resources and returns its download id.
     */
    @SuppressLint({"InlinedApi", "NewApi"})
    private long downloadModule(Context context, PublishedCurriculumResource module){
        long downloadId = -1L;
        URLConnection conexion = null;
        InputStream input = null;
        OutputStream output = null;
        boolean outputOpened  = false;
        boolean inputOpened = false;

        // First set the state as DOWNLOADING
        AssignmentDBUtil.updateDownloadState(context, mModuleKey, 3);
         try {
            // Get the URI for this module
            String url = new StringBuilder(String.valueOf(ConfigUtils.getApiV2(context)))
                    .append(String.format("/curricula/%s/resources", mModuleKey)).toString();

                // We connect manually in order to retrieve the content length which can
                // sometimes be -1 before any bytes have been read
                URL objUrl = new URL(url);

                Uri downloadUri = Uri.parse(objUrl.toExternalForm());
                // Get the Folder where this ZIP file will be stored. It will be the same
                // that will be used for store this module's elements
                File resourceDirectory = FileUtils.getResourceDirectory(context, mModuleKey);
                // Get the file name from the download URL
                File resourceFile = new File(resourceDirectory,
                        url.substring(objUrl.toString().lastIndexOf("/") + 1));
                Uri destinationUri = Uri.fromFile(resourceFile);

                //Start downloading the resonurce
                // Build the Download request
                DownloadManager dm = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request downloadRequest = new DownloadManager.Request(downloadUri);
                downloadRequest.addRequestHeader("Authorization", ConfigUtils.getAuthorizationKey(context));
                downloadRequest.addRequestHeader("amp-session", Preferences.getSessionKey(context));
                downloadRequest.setDestinationUri(destinationUri);
                downloadRequest.setTitle(module.getName());
                downloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                downloadId = dm.enqueue(downloadRequest);

                conexion = objUrl.openConnection();
                conexion.setRequestProperty("Authorization", ConfigUtils.getAuthorizationKey(context));
                conexion.setRequestProperty("amp-session", Preferences.getSessionKey(context));
                conexion.connect();
                // This will be useful so we can calculate download progress
                // We are trying for a potentially valid content length if the header value returned is negative 1
                int lenghtOfFile = conexion.getContentLength();
                if (lenghtOfFile < 0) {
                    boolean lengthSet = false;
                    int contentLengthRetries = 0;
                    while (!lengthSet && contentLengthRetries < 2) {
                        lenghtOfFile = conexion.getContentLength();
                        contentLengthRetries++;
                        if (lenghtOfFile >= 0) {
                            lengthSet = true;
                        }
                    }
                }
                Log.i(TAG, StringUtils.humanReadableByteCount(lenghtOfFile));
            // Track Download Started event
            trackDownloadStartedEvent(context, lenghtOfFile);
        } catch (SecurityException e) {
            Log.e(TAG, e.getMessage());
            this.exception = e;
        } catch (MalformedURLException e) {
            Log.e(TAG, e.getMessage());
            this.exception = e;
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            this.exception = e;
            if (downloadId != -1L) {
                ((DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE)).remove(downloadId);
            }
        } finally {
                if (conexion instanceof HttpURLConnection) {
                    ((HttpURLConnection) conexion).disconnect();
                }
                try {
                    if (outputOpened) {
                        output.close();
                    }
                    if (inputOpened) {
                        input.close();
                    }
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        return downloadId;
    }

    /**
     * This method will invoke tracking of the Download Started event
     */
    private void trackDownloadStartedEvent(Context context, int totalBytes) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        EventTracker.tagEvent(context, "Started Module Download",
                "Assignment Type", mAssignment.assignmentType.toString(),
				"Assigment Status", mAssignment.status.toString(),
				"ConnectionType", activeNetwork != null ? activeNetwork.getTypeName() : "NO CONNECTION",
				"Module Size", EventTracker.bucketModuleSize.getBucket(totalBytes/Constants.BYTES_PER_MB),
				"Total Storage used", EventTracker.bucketTotalStorage.getBucket((ModuleDBUtil.getTotalSize(mContext) + totalBytes)/Constants.BYTES_PER_MB));
    }
}
