/*
 * Draws a pie chart of integer values, each slice filled with a repeating bitmap pattern and
 * labelled with its value in white over a black shadow. setProgress supplies parallel arrays of
 * values and drawable resource ids, and onSizeChanged sizes a square drawing area from the view's
 * smaller side. onDraw sums the values, paints a shadowed disc, then sweeps slices clockwise from
 * angle 0, each in proportion to its share of the total. An entry of -1 is left out of both the
 * total and the drawing, and a zero-valued slice gets no border or label. Pattern shaders are
 * decoded once per resource id and cached.
 */
package com.telnelio.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.telnelio.R;

public class PieChart extends View {

    /**
     * Half of pi; a 90 degree slice maps to the largest label font.
     */
    private static final double PI_BY2 = 1.5707963267948966;
    private static final double HALF_CIRCLE_RAD = Math.PI;
    private static final double FULL_CIRCLE_RAD = 2 * HALF_CIRCLE_RAD;

    /**
     * mData and mColors are read by the same index, so mColors needs at least as many entries as
     * mData. Its entries are drawable resource ids passed to getBitmapShader, not color values.
     */
    private int[] mData = new int[0];
    private int[] mColors = new int[0];
    private RectF bounds;
    private Paint paint = new Paint();
    private SparseArray<BitmapShader> patterns;
    private int maxFont, minFont;
    private int diameter;
    private Paint border;
    private Paint values;
    private Paint shadow;
    private Rect textBounds;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        patterns = new SparseArray<BitmapShader>();
        border = new Paint();
        values = new Paint();
        shadow = new Paint();
        textBounds = new Rect();
    }

    /**
     * The font bounds are read here, so label sizes stay zero until the first call; invalidate
     * schedules a redraw with the new arrays.
     */
    public void setProgress(int[] data, int[] colors) {

        this.mData = data;
        this.mColors = colors;
        maxFont = (int) getResources().getDimension(R.dimen.max_font);
        minFont = (int) getResources().getDimension(R.dimen.min_font);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // For a 200 x 300 view, diameter is 200 and the slice bounds run from 5 to 190 on both
        // axes.
        diameter = w > h ? h : w;
        bounds = new RectF(5.0f, 5.0f, diameter - 10, diameter - 10);

        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float total = 0;
        for (int d : mData) {
            if (d == -1)
                continue;
            total += d;
        }

        border.setAntiAlias(true);
        border.setColor(Color.WHITE);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(2);

        values.setAntiAlias(true);
        values.setColor(Color.WHITE);
        values.setStyle(Paint.Style.FILL);
        values.setTextAlign(Paint.Align.CENTER);
        values.setFakeBoldText(true);

        shadow.setAntiAlias(true);
        shadow.setColor(Color.BLACK);
        shadow.setStyle(Paint.Style.FILL);
        shadow.setTextAlign(Paint.Align.CENTER);
        shadow.setFakeBoldText(true);
        shadow.setShadowLayer(5f, 2f, 2f, Color.BLACK);

        float offset = 0.0f;

        // Integer division happens before widening to double: a diameter of 200 gives 196 / 4 =
        // 49. That places labels about halfway between the centre and the rim.
        double labelRadius = (diameter - 4) / 4;
        canvas.drawCircle(diameter / 2, diameter / 2, (diameter - 5) / 2, shadow);

        for (int i = 0; i < mData.length; i++) {
            if (mData[i] == -1)
                continue;
            // Values 30 and 10 give a total of 40, so the slices sweep 270 and 90 degrees.
            float arc = ((float) mData[i] / total) * 360;

            BitmapShader fillBMPshader = getBitmapShader(mColors[i]);
            paint.setStyle(Paint.Style.FILL);
            paint.setShader(fillBMPshader);
            canvas.drawArc(bounds, offset, arc, true, paint);

            // drawArc angles run clockwise with y pointing down, so the slice midpoint is mirrored
            // to a counterclockwise angle. Taking abs of (sin * labelRadius - center) then yields
            // center + sin(mid) * labelRadius in screen y.
            float direction = (float) ((FULL_CIRCLE_RAD)
                    - ((Math.toRadians(arc) / 2) + Math.toRadians(offset)));

            double x, y;
            // A slice holding the whole total, such as [5, -1], has its label centred on the disc
            // instead of on an arc.
            if (mData[i] == total) {
                x = diameter / 2;
                y = diameter / 2;
            } else {
                x = Math.abs(Math.cos(direction) * labelRadius + ((diameter - 4) / 2));
                y = Math.abs(Math.sin(direction) * labelRadius - ((diameter - 4) / 2));
            }

            // Below 90 degrees the size grows linearly from minFont at 0 to maxFont at 90, then 5
            // is subtracted. A 45 degree slice gets the midpoint minus 5, while slices of 90
            // degrees or more use maxFont unchanged.
            if (arc < 90) {
                float textSize = (float) (minFont + Math.toRadians(arc)
                        * ((float) (maxFont - minFont) / PI_BY2));
                values.setTextSize(textSize - 5);
                shadow.setTextSize(textSize - 5);
            } else {
                values.setTextSize(maxFont);
                shadow.setTextSize(maxFont);
            }

            String data = String.valueOf(mData[i]);
            values.getTextBounds(data, 0, data.length(), textBounds);
            // drawText places y on the text baseline, so shifting down by half the text height
            // centres the label on the computed point.
            y += textBounds.height() / 2;

            // The shadow copy is drawn one pixel down and right before the white text so it shows
            // as an outline offset.
            if (!data.equals("0")) {
                canvas.drawArc(bounds, offset, arc, true, border);
                canvas.drawText(data, (float) (x + 1), (float) (y + 1), shadow);
                canvas.drawText(data, (float) x, (float) y, values);
            }
            offset += arc;
        }
    }

    /**
     * Looks up the cache by resource id and decodes the bitmap only on a miss, so each pattern is
     * decoded once per chart.
     */
    private BitmapShader getBitmapShader(int colorResId) {
        BitmapShader bitmapShader = patterns.get(colorResId);
        if (bitmapShader == null) {
            Bitmap fillBMP = BitmapFactory.decodeResource(getResources(), colorResId);
            bitmapShader = new BitmapShader(fillBMP, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            patterns.put(colorResId, bitmapShader);
        }
        return bitmapShader;
    }
}
