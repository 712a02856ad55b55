/*
 * Runs image downloads for ImageLoader off the main thread. onStartCommand reads each request from
 * its start intent and hands a runnable to a shared thread pool. The runnable fetches the image
 * with the stored authorization and session headers, saves it as a PNG in a per-course folder,
 * decodes it back from disk and sends it with the course key to the caller's result receiver. A
 * reply with a null bitmap is sent when anything fails or the pool refuses the task.
 */
package com.telnelio.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.util.Log;

import com.telnelio.utils.Preferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageLoaderService extends Service {
    private static final String LOG_TAG = "ImageLoaderService";

    // Default keep-alive time for non core threads (in seconds)
    private static final int THREAD_KEEP_ALIVE = 10;
    // Number of threads kept in the pool
    private static final int THREAD_CORE_POOL_SIZE = 5;
    // Sets the maximum number of threads that can be created
    private static final int THREAD_MAX_POOL_SIZE = 64;
    // Maximum number of tasks to be queued for execution
    private static final int THREAD_QUEUE_CAPACITY = 5;

    private ThreadPoolExecutor pool;

    public ImageLoaderService() {
        Log.d(LOG_TAG, "ImageLoaderService started");
        // The pool keeps 5 threads, then queues up to 5 tasks, and only adds threads, up to 64,
        // once the queue is full. So the 11th simultaneous request starts a 6th thread, and a
        // request arriving while 64 threads are busy and 5 tasks wait is rejected. Extra threads
        // end after 10 idle seconds.
        this.pool = new ThreadPoolExecutor(THREAD_CORE_POOL_SIZE,
                THREAD_MAX_POOL_SIZE, THREAD_KEEP_ALIVE, TimeUnit.SECONDS,
                new LinkedBlockingDeque<Runnable>(THREAD_QUEUE_CAPACITY));
    }

    private class ImageLoaderRunnable implements Runnable {
        private Context context;
        private String courseKey;
        private String url;
        private ResultReceiver result;
        private int width;
        private int height;

        public ImageLoaderRunnable(Context context, String courseKey, String url, int width, int height, ResultReceiver result) {
            this.context = context;
            this.courseKey = courseKey;
            this.url = url;
            this.width = width;
            this.height = height;
            this.result = result;
        }

        private Bitmap downloadCourseIcon(Context context, String courseKey, String url, int width, int height) {
            Bitmap bitmap = null;
            try {
                File rootDir;
                String externalState = Environment.getExternalStorageState();
                boolean mExternalStorageWriteable = false;
                boolean mExternalStorageAvailable = false;
                if (Environment.MEDIA_MOUNTED.equals(externalState)) {
                    mExternalStorageAvailable = mExternalStorageWriteable = true;
                } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(externalState)) {
                    mExternalStorageAvailable = true;
                }
                // Only mounted, writable external storage is used; read-only or missing external
                // storage falls back to internal storage, as does a null external directory below.
                if (mExternalStorageAvailable && mExternalStorageWriteable) {
                    rootDir = context.getExternalFilesDir(null);
                } else {
                    rootDir = context.getFilesDir();
                }
                if (rootDir == null) {
                    rootDir = context.getFilesDir();
                }
                // Each course gets its own folder, named by its key followed by cid, so icons with
                // the same file name from different courses land in separate folders.
                File cidDir = new File(rootDir + "/" + courseKey + "cid");
                if (!cidDir.exists()) {
                    cidDir.mkdir();
                }
                // The file name is the last URL segment plus .png, with colons swapped for
                // underscores; for example a URL ending in /icons/a:1 gives a_1.png, and a URL
                // with no slash uses the whole string because lastIndexOf gives -1.
                String fileName = url.substring(url.lastIndexOf("/")+1) + ".png";
                fileName = fileName.replace(':', '_');
                File courseIcon = new File(cidDir, fileName);

                bitmap = getBitmapFromURL(url);
                if (bitmap == null) {
                    return null;
                }
                OutputStream os = new FileOutputStream(courseIcon);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                os.flush();
                os.close();
                // The returned bitmap is the one decoded back from the saved file. If the download
                // yields null, nothing is written and null is returned.
                bitmap = BitmapFactory.decodeFile(courseIcon.getAbsolutePath());
            } catch (Exception e) {
                // Any failure while preparing the folder, writing or decoding is logged and
                // becomes a null result.
                Log.e("", Log.getStackTraceString(e));
                bitmap = null;
            }
            return bitmap;
        }

        public Bitmap getBitmapFromURL(String src) {
            HttpURLConnection connection = null;
            try {
                URL url = new URL(src);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.setRequestProperty("Authorization", Preferences.getAuthorization(context));
                connection.setRequestProperty("amp-session", Preferences.getSessionKey(context));
                connection.connect();
                InputStream input = connection.getInputStream();
                try {
                    // decodeStream gives null for data it cannot decode, which downloadCourseIcon
                    // treats as nothing to save.
                    return BitmapFactory.decodeStream(input);
                } finally {
                    input.close();
                }
            } catch (IOException e) {
                // Log exception
                e.printStackTrace();
                // Network and read errors likewise give null.
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        public void run() {
            Bitmap bitmap = null;
            try {
                bitmap = downloadCourseIcon(context, courseKey, url, width, height);
            } catch (Exception e) {
                Log.e(LOG_TAG, "error", e);
            }
            // The reply goes out whether or not a bitmap was obtained, always with code 0, so only
            // a non-null bitmap marks success.
            Bundle bundle = new Bundle();
            bundle.putString(ImageLoader.CURRICULUM_KEY, courseKey);
            bundle.putParcelable(ImageLoader.CURRICULUM_BITMAP, bitmap);
            result.send(0, bundle);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted sticky service can be handed a null intent; nothing is queued then.
        if (intent != null) {
            Bundle extras = intent.getExtras();
            String courseKey = extras.getString(ImageLoader.CURRICULUM_KEY);
            String url = extras.getString(ImageLoader.CURRICULUM_URL);
            int width = extras.getInt(ImageLoader.CURRICULUM_BITMAP_WIDTH, 0);
            int height = extras.getInt(ImageLoader.CURRICULUM_BITMAP_HEIGHT, 0);
            ResultReceiver resultReceiver = intent.getParcelableExtra(ImageLoader.RESULT_RECEIVER);
            try {
                pool.execute(new ImageLoaderRunnable(this, courseKey, url, width, height, resultReceiver));
            } catch (RejectedExecutionException e) {
                Log.e(LOG_TAG, "error", e);
                Bundle bundle = new Bundle();
                bundle.putString(ImageLoader.CURRICULUM_KEY, courseKey);
                bundle.putParcelable(ImageLoader.CURRICULUM_BITMAP, null);
                resultReceiver.send(0, bundle);
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // shutdown lets running and queued tasks finish but takes no new ones.
        pool.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
