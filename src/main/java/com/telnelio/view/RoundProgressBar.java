/*
 * Row of equal-width bars showing progress as a count out of a total: bars up to and including the
 * progress index use one colour and the rest use another. onMeasure sizes the bars from the
 * available width once a total is set, which is why setProgress also requests a new layout before
 * onDraw paints them.
 */
package com.telnelio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.telnelio.R;

public class RoundProgressBar extends View {

    private int maxWidth, barWidth, spacing, total, progress, progressColor, idleColor;
    private Paint paint = new Paint();

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Both colours are given as colour resource references in the layout attributes; one left
        // unset stays 0.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.view_RoundProgressBar);
        for( int i=0; i<a.getIndexCount(); ++i ) {
            int index = a.getIndex(i);

            if( index == R.styleable.view_RoundProgressBar_idleColor ) {
                idleColor = context.getResources().getColor(a.getResourceId(index, -1));
            } else if( index == R.styleable.view_RoundProgressBar_progressColor ) {
                progressColor = context.getResources().getColor(a.getResourceId(index, -1));
            }
        }
        a.recycle();
    }

    public void setProgress(int total, int progress) {
        this.total = total;
        this.progress = progress;
        this.invalidate();
        this.requestLayout();
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if( total == 0 ) return;

        paint.setStrokeWidth(0);
        int height = getHeight();
        paint.setColor(progressColor);
        for(int i = 0; i < total; ++i) {
            // Progress is a zero-based index: with total 5 and progress 2, bars 0 to 2 take the
            // progress colour and bars 3 and 4 the idle colour.
            if(i == progress+1) {
                paint.setColor(idleColor);
            }
            canvas.drawRect(i*(barWidth+spacing), 0, i*(barWidth+spacing)+barWidth, height, paint);
        }
    }

    @Override
    public void getDrawingRect(Rect outRect) {
        super.getDrawingRect(outRect);
        outRect.left = 0;
        outRect.top = 0;
        // Reports a fixed 300 by 20 pixel rectangle whatever the view's real size.
        outRect.right = 300;
        outRect.bottom = 20;
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if( total != 0 ) {
            maxWidth = getContext().getResources().getDimensionPixelSize(R.dimen.round_progress_max_bar_width);
            spacing = getContext().getResources().getDimensionPixelSize(R.dimen.round_progress_bar_spacing);

            // For width 300, spacing 4 and total 5, bars get 56 pixels; with a maximum of 40 they
            // shrink to 40 and the measured width becomes 216.
            barWidth = (width - spacing*(total-1))/total;
            if( barWidth > maxWidth) barWidth = maxWidth;
            width = barWidth*total + spacing*(total-1);
        }

        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }
}
