/*
 * A TimerTask that, on each run, reads one DownloadManager entry by its id and passes its total
 * and downloaded byte counts to the ProgressObserver singleton under a progress key, which is
 * either given or built from a course key and a module key.
 */
package com.telnelio.utils;

import android.app.DownloadManager;
import android.database.Cursor;

import java.util.TimerTask;

/**
 * Polls one DownloadManager entry and reports its bytes to the {@link ProgressObserver}
 * subscriber of the module.
 */
public class DownloadTimerTask extends TimerTask {

    private final DownloadManager mManager;
    private final long mDownloadId;
    private final String mProgressKey;

    public DownloadTimerTask(DownloadManager manager, long downloadId, String courseKey, String moduleKey) {
        // The two keys are joined with an underscore, so course "c1" and module "m2" give "c1_m2";
        // a subscriber put under any other form gets no progress.
        this(manager, downloadId, courseKey + "_" + moduleKey);
    }

    /**
     * @param progressKey the key the subscriber was put under
     */
    public DownloadTimerTask(DownloadManager manager, long downloadId, String progressKey) {
        mManager = manager;
        mDownloadId = downloadId;
        mProgressKey = progressKey;
    }

    @Override
    public void run() {
        Cursor cursor = mManager.query(new DownloadManager.Query().setFilterById(mDownloadId));
        // If the query returns null, this run reports nothing.
        if (cursor == null) {
            return;
        }
        try {
            if (cursor.moveToFirst()) {
                int total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                int done = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                ProgressObserver.getInstance().notifyProgress(mProgressKey, total, done);
            }
        } finally {
            // The cursor is closed in finally, so a failing read does not leave it open across the
            // timer's repeated runs.
            cursor.close();
        }
    }
}
