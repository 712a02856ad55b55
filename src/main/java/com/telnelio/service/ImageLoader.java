/*
 * Requests images in the background and hands them back on the main thread. getImage packs the
 * course key, URL, size and a result receiver into an intent for ImageLoaderService, whose worker
 * later sends a bundle back to that receiver, and the receiver unpacks it for the caller's
 * listener. The single shared instance also keeps decoded resource bitmaps keyed by resource id,
 * so each is decoded once.
 */
package com.telnelio.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.SparseArray;

public class ImageLoader {
    public static final String CURRICULUM_BITMAP = "curriculumBitmap";
    public static final String CURRICULUM_BITMAP_WIDTH = "curriculumBitmapWidth";
    public static final String CURRICULUM_BITMAP_HEIGHT = "curriculumBitmapHeight";
    public static final String CURRICULUM_URL = "curriculumUrl";
    public static final String CURRICULUM_KEY = "curriculumKey";
    public static final String RESULT_RECEIVER = "resultReceiver";

    private static ImageLoader instance;

    /**
     * Cache for getDefaultBitmap, keyed by resource id; entries are only ever added, so they stay
     * for the life of the shared instance.
     */
    private SparseArray<Bitmap> images = new SparseArray<>();

    public static ImageLoader getInstance() {
        if (instance == null)
            instance = new ImageLoader();
        return instance;
    }

    private ImageLoader() {

    }

    public void getImage(Context context, String courseKey, String curriculumImageUrl, int width, int height, ImageLoaderListener imageLoaderListener) {
        Intent intent = new Intent(context, ImageLoaderService.class);
        intent.putExtra(CURRICULUM_KEY, courseKey);
        intent.putExtra(CURRICULUM_URL, curriculumImageUrl);
        intent.putExtra(CURRICULUM_BITMAP_WIDTH, width);
        intent.putExtra(CURRICULUM_BITMAP_HEIGHT, height);
        ImageReceiver imageReceiver = new ImageReceiver(imageLoaderListener);
        intent.putExtra(RESULT_RECEIVER, imageReceiver);
        context.startService(intent);
    }

    public Bitmap getDefaultBitmap(Context context, int resId) {
        Bitmap bitmap = images.get(resId);
        // A null entry means not yet decoded; if decodeResource itself returns null, that null is
        // stored and the decode is tried again on the next call.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            images.put(resId, bitmap);
        }
        return bitmap;
    }

    private class ImageReceiver extends ResultReceiver {
        private ImageLoaderListener mListener;

        public ImageReceiver(ImageLoaderListener listener) {
            // Binding the handler to the main looper makes onReceiveResult, and so the listener,
            // run on the main thread rather than on the service's worker thread.
            super(new Handler(Looper.getMainLooper()));
            mListener = listener;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            // Both values are read under the same keys the service uses when it builds the reply
            // bundle; a failed load arrives here as a null bitmap.
            mListener.onImageLoaded((Bitmap) resultData.get(CURRICULUM_BITMAP), (String) resultData.get(CURRICULUM_KEY));
        }
    }

    public interface ImageLoaderListener {
        void onImageLoaded(Bitmap bitmap, String curriculumKey);
    }
}
