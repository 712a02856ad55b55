/*
 * Reacts to the system download manager's broadcasts for module archives. A click on the download
 * notification opens the module's info screen. A finished download is unpacked into the module's
 * resource folder, recorded with its size, checked against the storage cap and tracked, and then
 * either the registered listener or a system notification is told. Each download id is linked to
 * its course, curriculum, module and assignment keys through Preferences, which is how both
 * handlers recover context from the id alone. The static listener is shared by every receiver
 * instance, and check and cancel let callers query or stop the download stored for a module.
 */
package com.telnelio.service;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.telnelio.R;
import com.telnelio.data.manager.CourseManager;
import com.telnelio.data.manager.DisplayAssignmentManager;
import com.telnelio.data.manager.DisplayCurriculumManager;
import com.telnelio.data.manager.PublishedCurriculumManager;
import com.telnelio.data.rest.CourseResource;
import com.telnelio.data.rest.DisplayAssignmentResource;
import com.telnelio.data.rest.DisplayCurriculumResource;
import com.telnelio.data.rest.PublishedCurriculumResource;
import com.telnelio.fragment.ModuleInfoFragment;
import com.telnelio.logic.IntentFactory;
import com.telnelio.utils.Constants;
import com.telnelio.utils.EventTracker;
import com.telnelio.utils.FileUtils;
import com.telnelio.utils.Preferences;
import com.telnelio.utils.ProgressObserver;
import com.telnelio.utils.StorageManager;
import com.telnelio.utils.StringUtils;

import java.io.File;

public class ModuleDownloadReceiver extends BroadcastReceiver {
    private static final String TAG = "ModuleDownloadReceiver";

    /**
     * Holds one listener at a time, and a new registration replaces the previous one; a completed
     * download reaches it only when its hash matches the one stored for that module.
     */
    private static ModuleDownloadListener mModuleDownloadListener;

    public static ModuleDownloadListener getModuleDownloadListener() {
        return mModuleDownloadListener;
    }

    public static void setModuleDownloadListener(ModuleDownloadListener moduleDownloadListener) {
        ModuleDownloadReceiver.mModuleDownloadListener = moduleDownloadListener;
    }

    /**
     * Returns null when no listener is registered.
     */
    public static String getHash() {
        if (mModuleDownloadListener != null) {
            return mModuleDownloadListener.getHash();
        }
        return null;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Broadcasts with any other action are ignored.
        if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
            onDownloadClick(context, intent);
        } else if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            onDownloadComplete(context, intent);
        }
    }

    /**
     * Returns the stored download id while the download manager still has a row for it, whatever
     * its status, and -1 when there is no row or the cursor is null; the cursor is closed on both
     * paths.
     */
    public static long check(final Context context, final String moduleKey) {
        long downloadId = Preferences.getDownloadId(context, moduleKey);
        DownloadManager mgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query q = new DownloadManager.Query();
        q.setFilterById(downloadId);
        Cursor cursor = mgr.query(q);
        if (cursor != null && cursor.moveToFirst()) {
            cursor.close();
            return downloadId;
        }
        if (cursor != null) {
            cursor.close();
        }
        return -1;
    }

    public static void cancel(final Context context, String curriculumKey, String assignmentKey, final String moduleKey) {
        // The course key is looked up before the -1 check; with no stored download the method does
        // nothing further.
        long downloadId = Preferences.getDownloadId(context, moduleKey);
        String courseKey = Preferences.getDownloadCourseKey(context, downloadId);
        if (downloadId != -1) {
            int mTotalSize = 0;
            DownloadManager mgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query q = new DownloadManager.Query();
            q.setFilterById(downloadId);

            // The total size is read before remove, because the row no longer exists afterwards;
            // it stays 0 when no row is found.
            Cursor cursor = mgr.query(q);
            if (cursor != null && cursor.moveToFirst()) {
                int colIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                mTotalSize = cursor.getInt(colIndex);
            }
            if (cursor != null) {
                cursor.close();
            }
            // remove both cancels the download and deletes any file it has written.
            mgr.remove(downloadId);

            trackEvent(context, "Module Download Cancelled", curriculumKey, assignmentKey, mTotalSize, courseKey);
        }
    }

    private void onDownloadClick(final Context context, final Intent intent) {
        // Only the first id in the array is used to find the module.
        long[] downloadIds = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
        long downloadId = downloadIds[0];
        String context_courseKey = Preferences.getDownloadCourseKey(context, downloadId);
        String context_curriculumKey = Preferences.getDownloadCurriculumKey(context, downloadId);
        String moduleKey = Preferences.getDownloadModuleKey(context, downloadId);
        String context_assignmentKey = Preferences.getDownloadAssignmentKey(context, downloadId);
        DisplayCurriculumResource mResource = new DisplayCurriculumManager(context).read(context_courseKey, moduleKey);
        // No activity is started when the module is no longer in the local curriculum store.
        if(mResource != null) {
            Intent rawIntent = IntentFactory.getInstance().getModuleInfoIntent(context, context_courseKey, context_curriculumKey, mResource.getParentKey(), mResource.getCurricKey(), context_assignmentKey);
            // A receiver has no activity task of its own, so NEW_TASK is needed to start an
            // activity from it.
            rawIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(rawIntent);
        }
    }

    private void onDownloadComplete(final Context context, final Intent intent) {
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        String courseKey = Preferences.getDownloadCourseKey(context, downloadId);
        String curriculumKey = Preferences.getDownloadCurriculumKey(context, downloadId);
        String moduleKey = Preferences.getDownloadModuleKey(context, downloadId);
        String assignmentKey = Preferences.getDownloadAssignmentKey(context, downloadId);
        DisplayCurriculumManager manager = new DisplayCurriculumManager(context);
        DisplayCurriculumResource mResource = manager.read(courseKey, moduleKey);
        // Ids that map to no known module are ignored entirely, including the status query.
        if (mResource != null) {
            DownloadManager mgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query q = new DownloadManager.Query();
            q.setFilterById(downloadId);
            Cursor cursor = mgr.query(q);
            if (cursor != null && cursor.moveToFirst()) {
                int colIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                int colIndexReason = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
                int downloadStatus = cursor.getInt(colIndex);
                int downloadReason = cursor.getInt(colIndexReason);
                Log.d(TAG, "STATUS: " + getDownloadStatusText(downloadStatus));
                colIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                int mTotalSize = cursor.getInt(colIndex);
                // Pending and running statuses match no case, so they cause no action; only
                // success, failure and pause are handled.
                switch (downloadStatus) {
                    case DownloadManager.STATUS_SUCCESSFUL:
                        colIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                        String localUri = cursor.getString(colIndex);
                        File resourceDirectory = FileUtils.getResourceDirectory(context, moduleKey);
                        // The module is marked Unpacking before the unzip and Downloaded only
                        // after it, so its status shows the unpack while it is in progress.
                        manager.updateStatus(courseKey, moduleKey, DisplayCurriculumResource.CurriculumStatus.Unpacking);
                        FileUtils.unzipFile(context, Uri.parse(localUri).getPath(), resourceDirectory.getAbsolutePath());
                        // The size recorded for the module is that of the unpacked folder; the
                        // archive's byte count, mTotalSize, is used only for tracking.
                        long mSize = FileUtils.getFileSize(resourceDirectory);
                        manager.updateStatus(mResource, DisplayCurriculumResource.CurriculumStatus.Downloaded, mSize);
                        Log.d(TAG, "Size: " + mSize);
                        // This is the headroom left under the cap, and a negative value means
                        // stored content exceeds it; for example a cap of 500 and a total of 520
                        // give -20.
                        long availableInMemory = Preferences.getStorageMax(context) - manager.getTotalSize();
                        // When the cap is on and this one module is larger than it, the cap is
                        // raised to the module size. For example, cap 100 and size 150 give a new
                        // cap of 150.
                        if (Preferences.getUseStorageMax(context) && (Preferences.getStorageMax(context) < mSize)) {
                            Toast.makeText(context, R.string.module_show_notification, Toast.LENGTH_LONG).show();
                            Preferences.setStorageMax(context, mSize);
                            availableInMemory = Preferences.getStorageMax(context) - manager.getTotalSize();
                        }
                        // The oldest stored content is deleted only when the cap is enabled and
                        // exceeded.
                        if (Preferences.getUseStorageMax(context) && (availableInMemory < 0)) {
                            StorageManager.deleteOldestContent(context);
                        }

                        trackEvent(context, "Module Download Finished", curriculumKey, assignmentKey, mTotalSize, courseKey);

                        // The listener gets the result only if it is the one whose hash was stored
                        // for this module; otherwise, including when no listener is registered,
                        // the user gets a notification instead.
                        if ((mModuleDownloadListener != null) && (Preferences.getDownloadListenerHash(context, moduleKey).equals(mModuleDownloadListener.getHash()))) {
                            mModuleDownloadListener.onModuleDownload(mResource);
                        } else {
                            showModuleNotification(context, curriculumKey, mResource, assignmentKey, courseKey);
                        }
                        // Progress observers are keyed by course and module key joined with an
                        // underscore, so keys c1 and m2 give c1_m2; the failure branch uses the
                        // same key.
                        ProgressObserver.getInstance().notifyFinish(courseKey + "_" + moduleKey);
                        break;
                    case DownloadManager.STATUS_FAILED:
                        // Only a module still marked as downloading is reset to NotDownloaded;
                        // other statuses are left as they are.
                        if (mResource.isDownloading()) {
                            manager.updateStatus(courseKey, moduleKey, DisplayCurriculumResource.CurriculumStatus.NotDownloaded);
                        }
                        Log.d(TAG, "REASON: " + getDownloadReasonText(downloadReason));
                        trackEvent(context, "Module Download Failed", curriculumKey, assignmentKey, mTotalSize, courseKey);
                        ProgressObserver.getInstance().notifyFinish(courseKey + "_" + moduleKey);
                        // On failure any registered listener is told, with no hash comparison as
                        // there is on success.
                        if (mModuleDownloadListener != null) {
                            mModuleDownloadListener.onDownloadFailure(R.string.error_download);
                        }
                        // The stored download info, the downloading flag and the assignment action
                        // for the module are all cleared.
                        Preferences.removeDownloadInfo(context, moduleKey);
                        Preferences.removeDownloadingModule(context, moduleKey);
                        Preferences.removeAssignmentAction(context, moduleKey);
                        break;
                    // A paused download is only logged; none of its stored state is removed.
                    case DownloadManager.STATUS_PAUSED:
                        Log.d(TAG, "REASON: " + getDownloadReasonText(downloadReason));
                        break;
                }
            }
            // The cursor is closed once, after the switch, whichever branch ran.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static void trackEvent(final Context context, String eventName, String context_curriculumKey, String context_assignmentKey, int mTotalSize, String context_courseKey) {
        // The connection type is the active network's type name in camel case, or NO CONNECTION
        // when there is no active network.
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = connManager.getActiveNetworkInfo();
        String connectionType = "NO CONNECTION";
        if (networkinfo != null) {
            connectionType = StringUtils.camelCase(networkinfo.getTypeName());
        }
        DisplayAssignmentManager assignmentManager = new DisplayAssignmentManager(context);
        final PublishedCurriculumManager curriculumManager = new PublishedCurriculumManager(context);
        DisplayCurriculumManager displayCurriculumManager = new DisplayCurriculumManager(context);
        final CourseManager courseManager = new CourseManager(context);
        // The module comes from the assignment, and the chapter is its parent; these, the
        // curriculum and the course supply the names that label the event.
        DisplayAssignmentResource assignment = assignmentManager.read(context_courseKey, context_assignmentKey);
        DisplayCurriculumResource module = assignment.getModule();
        final DisplayCurriculumResource chapter = displayCurriculumManager.read(context_courseKey, module.getParentKey());
        final PublishedCurriculumResource curriculum = curriculumManager.read(context_courseKey, context_curriculumKey);
        final CourseResource course = courseManager.read(context_courseKey);
        // Storage Used adds this download's bytes to the stored total; for example a stored 300 MB
        // plus a 20 MB download reports 320 MB, and both sizes are divided by
        // Constants.BYTES_PER_MB before bucketing.
        Long totalSize = displayCurriculumManager.getTotalSize();
        totalSize = totalSize + mTotalSize;
        EventTracker.tagEvent(context,
                eventName,
                "Assignment Type", assignment.getAssignmentType().toString(),
                "Assigment Status", EventTracker.getEnumValue(assignment.getAssignmentStatus()),
                "Course Name", course.getName(),
                "Curricula Name", curriculum.getName(),
                "Chapter Name", chapter.getName(),
                "Module Name", module.getName(),
                "Connection Type", connectionType,
                "Module Size", EventTracker.bucketModuleSize.getBucket(mTotalSize / Constants.BYTES_PER_MB),
                "Storage Used", EventTracker.bucketTotalStorage.getBucket(totalSize / Constants.BYTES_PER_MB));
    }

    /**
     * Builds a notification that opens the module info screen with the assignment key and the
     * action stored for the module.
     */
    private static void showModuleNotification(final Context context, String curriculumKey, DisplayCurriculumResource mResource, String assignmentKey, String courseKey) {

        final PublishedCurriculumManager curriculumManager = new PublishedCurriculumManager(context);
        PublishedCurriculumResource curriculum = curriculumManager.read(courseKey, curriculumKey);
        Intent rawIntent = IntentFactory.getInstance().getModuleInfoIntent(context, curriculum.getCourseKey(), curriculumKey, mResource.getParentKey(), mResource.getCurricKey(), assignmentKey);
        // The notification id comes from the module's curriculum key, so a later notification for
        // the same module replaces the earlier one; the same id also serves as the pending
        // intent's request code.
        int notifiID = Preferences.getNotificationId(mResource.getCurricKey(), context);

        ModuleInfoFragment.Action actionPerformed = Preferences.getAssignmentAction(context, mResource.getCurricKey());
        rawIntent.putExtra("EXTRA_ASSIGNMENT_KEY", assignmentKey);
        // The action travels as its enum name so it fits in a string extra.
        rawIntent.putExtra("EXTRA_ASSIGNMENT_ACTION", actionPerformed.name());
        rawIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pIntent = PendingIntent.getActivity(context, notifiID, rawIntent, 0);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_download)
                .setContentTitle(context.getResources().getString(R.string.module_downloaded));
        if (mResource != null) {
            // hide the notification after it is selected
            notification
                    .setContentText(mResource.getName())
                    .setAutoCancel(true)
                    .setContentIntent(pIntent);
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notifiID, notification.build());
    }

    /**
     * Maps failure and pause reason codes to their constant names for logging; any other code
     * gives an empty string.
     */
    public static String getDownloadReasonText(int reason) {
        String statusText = "";
        switch (reason) {
            case DownloadManager.ERROR_FILE_ERROR:
                statusText = "ERROR_FILE_ERROR";
                break;
            case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                statusText = "ERROR_UNHANDLED_HTTP_CODE";
                break;
            case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                statusText = "ERROR_TOO_MANY_REDIRECTS";
                break;
            case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                statusText = "ERROR_INSUFFICIENT_SPACE";
                break;
            case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                statusText = "\tERROR_DEVICE_NOT_FOUND";
                break;
            case DownloadManager.ERROR_CANNOT_RESUME:
                statusText = "ERROR_CANNOT_RESUME";
                break;
            case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                statusText = "ERROR_FILE_ALREADY_EXISTS";
                break;
            case DownloadManager.PAUSED_WAITING_TO_RETRY:
                statusText = "PAUSED_WAITING_TO_RETRY";
                break;
            case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
                statusText = "PAUSED_WAITING_FOR_NETWORK";
                break;
            case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
                statusText = "PAUSED_QUEUED_FOR_WIFI";
                break;
            case DownloadManager.PAUSED_UNKNOWN:
                statusText = "PAUSED_UNKNOWN";
                break;
        }
        return statusText;
    }

    /**
     * Does the same mapping for status codes; unknown values give an empty string.
     */
    public static String getDownloadStatusText(int downloadStatus) {
        String statusText = "";
        switch (downloadStatus) {
            case DownloadManager.STATUS_PENDING:
                statusText = "STATUS_PENDING";
                break;
            case DownloadManager.STATUS_RUNNING:
                statusText = "STATUS_RUNNING";
                break;
            case DownloadManager.STATUS_SUCCESSFUL:
                statusText = "STATUS_SUCCESSFUL";
                break;
            case DownloadManager.STATUS_PAUSED:
                statusText = "STATUS_PAUSED";
                break;
            case DownloadManager.STATUS_FAILED:
                statusText = "STATUS_FAILED";
                break;
        }
        return statusText;
    }

    /**
     * onDownloadComplete compares getHash with the hash stored for the module to choose between
     * calling onModuleDownload and posting a notification; onDownloadFailure receives a string
     * resource id.
     */
    public interface ModuleDownloadListener {
        void onModuleDownload(DisplayCurriculumResource curriculumResource);

        void onDownloadFailure(int message);

        String getHash();
    }
}
