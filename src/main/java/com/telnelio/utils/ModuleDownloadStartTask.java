/*
 * Starts or inspects the download of one curriculum module off the main thread. doInBackground
 * reads the module record by course and module key. A NotDownloaded module goes to downloadModule,
 * which either enqueues a DownloadManager request or, if the file is already on disk, marks the
 * module Downloaded at once. The download details are then saved to Preferences, and progress
 * tracking begins under the ProgressObserver key courseKey_moduleKey. onPostExecute acts only when
 * downloadModule recorded an exception: it resets the module and reports an error through the
 * static listener.
 */
package com.telnelio.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.telnelio.R;
import com.telnelio.data.manager.DisplayCurriculumManager;
import com.telnelio.data.rest.DisplayCurriculumResource;
import com.telnelio.fragment.ModuleInfoFragment;
import com.telnelio.service.ModuleDownloadReceiver;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

/**
 * Module download task
 */
@SuppressWarnings({"UnusedDeclaration"})
public class ModuleDownloadStartTask extends AsyncTask<String, Void, Long> {

    private static final String TAG = ModuleDownloadStartTask.class.getSimpleName();

    // Shared by every task instance and called without a null check on failure and when the file
    // already exists, so it must be set before such a task runs.
    private static ModuleDownloadReceiver.ModuleDownloadListener mModuleDownloadListener;

    private Context mContext;
    private String mCurriculumKey;
    private String mChapterKey;
    private String mModuleKey;
    private String mAssignmentKey;
    private ModuleInfoFragment.Action mAction;
    // Set only in downloadModule's catch blocks and read in onPostExecute to tell whether the
    // start failed.
    private Exception mException;
    private DisplayCurriculumResource mModule;
    private String mCourseKey;

    public static ModuleDownloadReceiver.ModuleDownloadListener getModuleDownloadListener() {
        return mModuleDownloadListener;
    }

    public static void setModuleDownloadListener(ModuleDownloadReceiver.ModuleDownloadListener moduleDownloadListener) {
        mModuleDownloadListener = moduleDownloadListener;
    }

    public ModuleDownloadStartTask(Context context, String curriculumKey, String chapterKey, String moduleKey, ModuleInfoFragment.Action action, String courseKey) {
        mContext = context;
        mCurriculumKey = curriculumKey;
        mChapterKey = chapterKey;
        mModuleKey = moduleKey;
        mAction = action;
        mCourseKey = courseKey;
    }

    @Override
    protected Long doInBackground(String... assignmentKeys) {
        // Only the first argument is used, so executing with no arguments throws
        // ArrayIndexOutOfBoundsException.
        mAssignmentKey = assignmentKeys[0];
        // Stays -1 when the module is missing, has some other status, or no request was enqueued.
        long id = -1;
        mModule = new DisplayCurriculumManager(mContext).read(mCourseKey, mModuleKey);
        DownloadManager downloadManager;
        if (mModule != null) {
            switch (mModule.getStatus()) {
                case Downloading:
                    // The stored id is keyed by the module's curriculum key; this branch only logs
                    // DownloadManager's status for it and enqueues nothing.
                    id = Preferences.getDownloadId(mContext, mModule.getCurricKey());
                    downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(id);
                    Cursor cursor = downloadManager.query(query);
                    if (cursor != null && cursor.moveToFirst()) {
                        int statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        int status = cursor.getInt(statusIndex);
                        Log.d("DOWNLOAD_STATUS", ModuleDownloadReceiver.getDownloadStatusText(status));
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    break;
                case NotDownloaded:
                    id = downloadModule(mModule);
                    Random rnd = new Random();
                    // Runs whether or not a request was enqueued, so -1 is stored as the id when
                    // the file already existed or enqueueing failed.
                    Preferences.putDownloadInfo(mContext, mCurriculumKey, mModuleKey, mAssignmentKey, rnd.nextInt(Integer.MAX_VALUE), Preferences.getUserKey(mContext), id, mAction, ModuleDownloadReceiver.getHash(), mChapterKey, mCourseKey);
                    // Tracking starts after an enqueue or a recorded exception, but not when an
                    // existing file was marked Downloaded (id -1, no exception).
                    if (id != -1 || mException != null) {
                        ProgressObserver.getInstance().startProgressTracking(mCourseKey + "_" + mModuleKey);
                    }
                    break;
            }
        }
        return id;
    }

    @Override
    protected void onPostExecute(Long result) {
        super.onPostExecute(result);
        // Runs on the UI thread; a successful or skipped start needs nothing more.
        if (mException == null) {
            return;
        }
        ProgressObserver.getInstance().notifyFinish(mCourseKey + "_" + mModuleKey);
        int res = R.string.error_download;
        // mModule is non-null here because mException is set only inside downloadModule, which
        // runs only for a loaded module; this undoes the Downloading status set before enqueue.
        mModule.setStatus(DisplayCurriculumResource.CurriculumStatus.NotDownloaded);
        new DisplayCurriculumManager(mContext).update(mModule);
        // The class must match exactly, so subclasses of SecurityException get the generic
        // error_download text.
        if (mException.getClass().equals(SecurityException.class)) {
            res = R.string.download_extsd_error;
        }
        mModuleDownloadListener.onDownloadFailure(res);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        ProgressObserver.getInstance().notifyFinish(mCourseKey + "_" + mModuleKey);
    }

    private long downloadModule(DisplayCurriculumResource module) {
        DisplayCurriculumManager curriculumStore = new DisplayCurriculumManager(mContext);
            long downloadId = -1;
            try {
                final String API_ENDPOINT = ConfigUtils.getApiV2(mContext);
                // For module key abc this gives <api v2 endpoint>/curricula/abc/resources, so the
                // destination file below is named resources inside the module directory.
                String curriculumResourceUrlString = API_ENDPOINT + String.format("/curricula/%s/resources", mModuleKey);
                URL curriculumResourceUrl = new URL(curriculumResourceUrlString);
                Uri resourceUri = Uri.parse(curriculumResourceUrl.toExternalForm());
                File moduleDirectory = FileUtils.getResourceDirectory(mContext, mModuleKey);
                File downloadDestinationFile = new File(moduleDirectory, curriculumResourceUrlString.substring(curriculumResourceUrl.toString().lastIndexOf("/") + 1));
                if (downloadDestinationFile.exists() == false) {
                    // Marked Downloading before enqueue so that a later task for the same module
                    // takes the inspect-only branch.
                    curriculumStore.updateStatus(mCourseKey, mModuleKey, DisplayCurriculumResource.CurriculumStatus.Downloading);
                    Uri destinationUri = Uri.fromFile(downloadDestinationFile);
                    DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
                    DownloadManager.Request request = new DownloadManager.Request(resourceUri);
                    // DownloadManager makes the HTTP request itself, so the authorization and
                    // session values must travel as request headers.
                    request.addRequestHeader("Authorization", Preferences.getAuthorization(mContext));
                    request.addRequestHeader("amp-session", Preferences.getSessionKey(mContext));
                    request.setDestinationUri(destinationUri);
                    request.setTitle(module.getName());
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                    Log.d(TAG, "URL=" + resourceUri.toString());
                    downloadId = downloadManager.enqueue(request);
                    Log.d(TAG, "" + downloadId);
                } else {
                    // The recorded size covers the whole module directory, not only the downloaded
                    // file.
                    long fileSize = FileUtils.getFileSize(moduleDirectory);
                    new DisplayCurriculumManager(mContext).updateStatus(module, DisplayCurriculumResource.CurriculumStatus.Downloaded, fileSize);
                    mModuleDownloadListener.onModuleDownload(module);
                }
            } catch (SecurityException e) {
                Log.e(TAG, e.getMessage());
                mException = e;
            } catch (MalformedURLException e) {
                Log.e(TAG, e.getMessage());
                mException = e;
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                mException = e;
            }
            return downloadId;
        }
    }
