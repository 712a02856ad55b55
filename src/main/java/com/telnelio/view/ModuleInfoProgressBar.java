/*
 * Horizontal stacked bar that splits its width between data values in proportion to their size,
 * filling each segment with a tiled bitmap pattern. setProgress stores the values and the matching
 * drawable resource ids, and onDraw lays out the segments from left to right. Decoded patterns are
 * cached by resource id, so each bitmap is decoded once.
 */
package com.telnelio.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

public class ModuleInfoProgressBar extends View {

    private SparseArray<BitmapShader> patterns;
    /**
     * Entries of -1 in mData are skipped; mColors holds drawable ids indexed like mData and must
     * be at least as long.
     */
    private int[] mData = new int[0], mColors = new int[0];
    private int height, width;
    private Paint paint = new Paint();

    public ModuleInfoProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        patterns = new SparseArray<>();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        height = h;
        width = w;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setProgress(int[] data, int[] colors) {
        mData = data;
        mColors = colors;
        height = getHeight();
        width = getWidth();
        this.invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float total = 0.0f;
        for (int data_item : mData) {
            if (data_item != -1) {
                total += data_item;
            }
        }
        // With nothing to draw, the last entry is set to 1 in the caller's array so that it fills
        // the whole width.
        if (total == 0.0f && mData.length > 0) {
            mData[mData.length - 1] = 1;
            total = 1.0f;
        }

        float currentPosition = 0;
        for (int i = 0; i < mData.length; i++) {
            if (mData[i] != -1) {
                // For data {2, -1, 6} and width 800 the total is 8, so the first segment spans 0
                // to 200 and the third spans 200 to 800.
                float nextPosition = mData[i] * width / total + currentPosition;
                BitmapShader pattern = getBitmapShader(mColors[i]);
                paint.setStyle(Paint.Style.FILL);
                paint.setShader(pattern);
                canvas.drawRect(currentPosition, 0, nextPosition, height, paint);
                currentPosition = nextPosition;
            }
        }
    }

    private BitmapShader getBitmapShader(int mResourceId) {
        BitmapShader pattern = patterns.get(mResourceId);
        if (pattern == null) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), mResourceId);
            pattern = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            patterns.put(mResourceId, pattern);
        }
        return pattern;
    }
}
