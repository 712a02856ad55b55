/*
 * One chart column, either a single bar or a pair of side-by-side bars with titles above them.
 * Values are percentages; draw receives the chart's animation step and scales the filled height by
 * it, painting the empty part of each bar faintly and the filled part opaque. setParams must run
 * before draw, since it sets the paddings, text sizes and text colors used there.
 */
package com.telnelio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;

public class Bar {

	protected float value;
	protected float yValue;
	protected float subValue;
	protected float subyValue;
	
	/**
	 * Animation step from the last draw call; getYValue and getSubYValue read it.
	 */
	private int part;
	
	protected int color;
	protected int subColor;
	
	protected String title;
	protected String subTitle;	
	protected String bottomTitle;
	
	private float topPadding, padding, textPadding, percentPadding;
	private Paint paint;
	private Paint labels;
	private Paint titlePaint;
	private Rect textBounds;
	
	private boolean hasSubSerie;
	
	/**
	 * Single-bar form: title and subTitle stay null, and only the sub-series branch of draw uses
	 * them.
	 */
	public Bar(float value, int colorId, int bottomTitle, Context context) {
		super();
		this.value = value;
		this.bottomTitle = context.getResources().getString(bottomTitle);
		this.color = context.getResources().getColor(colorId);
		
		paint = new Paint();

		labels = new Paint();
		labels.setAntiAlias(true);
		labels.setStyle(Paint.Style.FILL);
		labels.setTextAlign(Align.CENTER);
		labels.setFakeBoldText(true);
		
		titlePaint = new Paint();
		textBounds = new Rect();
	}

	public Bar(float value, float subValue, int colorId, int subColorId, int title, int subTitle, int bottomTitle, Context context) {
		super();
		hasSubSerie = true;
		
		this.value = value;
		this.subValue = subValue;
		
		this.title = context.getResources().getString(title);
		this.subTitle = context.getResources().getString(subTitle);

		this.bottomTitle = context.getResources().getString(bottomTitle);
		
		this.color = context.getResources().getColor(colorId);
		this.subColor = context.getResources().getColor(subColorId);
		
		paint = new Paint();

		labels = new Paint();
		labels.setAntiAlias(true);
		labels.setStyle(Paint.Style.FILL);
		labels.setTextAlign(Align.CENTER);
		labels.setFakeBoldText(true);
		
		titlePaint = new Paint();
		titlePaint.setAntiAlias(true);
		titlePaint.setStyle(Paint.Style.FILL);
		titlePaint.setTextAlign(Align.CENTER);
		titlePaint.setFakeBoldText(true);
		
		textBounds = new Rect();
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBottomTitle() {
		return bottomTitle;
	}

	public void setBottomTitle(String bottomTitle) {
		this.bottomTitle = bottomTitle;
	}

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}

	public float getYValue(float height) {
		// Returns the y offset of the bar top within height: 100 minus the shown share of value,
		// taken as a percentage of height. For value 80 at part 50 this is 60 % down; at part 100
		// it is 20 %.
		return ((100 - (value/(float)100) * part) * height / 100);
	}
	
	public float getSubYValue(float height) {
		return ((100 - (subValue/(float)100) * part) * height / 100);
	}

	public void setYValue(float yValue) {
		this.yValue = yValue;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public boolean hasSubSerie() {
		return hasSubSerie;
	}
	
	public void setParams(float topPadding, float padding, float textPadding, float labelSize, float topTitleSize, int topTitleColor, int labelColor, float percentPadding) {
		this.topPadding = topPadding;
		this.padding = padding;
		this.textPadding = textPadding;
		
		labels.setTextSize(labelSize);
		titlePaint.setTextSize(topTitleSize);
		labels.setColor(labelColor);
		titlePaint.setColor(topTitleColor);
		
		this.percentPadding = percentPadding;
	}
	
	public void draw(Canvas canvas, float bars_width, float height, int i, float startOffset, final int part) {
		this.part = part;
		float barWidth = bars_width, bottom = height;

		// The offset is measured within the area below topPadding, then shifted down by it to
		// become a canvas y.
		float stop = getYValue(bottom - topPadding) + topPadding;
		float x1 = startOffset + (i * barWidth) + (i * this.padding), y1 = this.topPadding, y2 = stop;

		paint.setColor(color);
		// setAlpha follows setColor because setColor also sets the alpha from the color; 40 gives
		// the faint unfilled part above stop.
		paint.setAlpha(40);

        if (this.hasSubSerie) {
			// each of the two bars takes half of the available width
			float half = barWidth / 2;
			float x2 = x1 + half;

			canvas.drawRect(x1, y1, x2, y2, paint);
			paint.setAlpha(255);
			canvas.drawRect(x1, y2, x2, bottom, paint);
			// Percentages appear only on the final step, above the bar top by percentPadding.
			if (part == 100) {
			    canvas.drawText(Math.round(value) + "%", (x2 - x1)/2 + x1, stop - percentPadding, labels);
			}

			titlePaint.getTextBounds(title, 0, title.length(), textBounds);
			// The title is centred vertically within the top padding band.
			float titleBaseline = topPadding / 2 + textBounds.height()/2;
			canvas.drawText(title, x1 + (x2 - x1)/2, titleBaseline, titlePaint);

			float subBarRight = x2 + half, subBarTop = getSubYValue(bottom - topPadding) + topPadding;

			paint.setColor(subColor);
			paint.setAlpha(40);
			canvas.drawRect(x2, y1, subBarRight, subBarTop, paint);
			paint.setAlpha(255);
			canvas.drawRect(x2, subBarTop, subBarRight, bottom, paint);

			if (part == 100) {
                canvas.drawText(Math.round(subValue) + "%", x2 + (subBarRight - x2) / 2, subBarTop - percentPadding, labels);
            }

            // The sub-title is split on single spaces: two words go on two lines, three or more
            // put the first two on an upper line and the third below, and one word stays on one
            // line; words past the third are not drawn.
            String[] titleValues = subTitle.split(" ");
            titlePaint.getTextBounds(title, 0, title.length(), textBounds);
            // Line spacing uses the measured height of title.
            float textHeight = textBounds.height();

            if (titleValues.length == 2) {
                float center = x2 + (subBarRight - x2) / 2;
                canvas.drawText(titleValues[1], center, titleBaseline + textHeight / 2, titlePaint);
                canvas.drawText(titleValues[0], center, titleBaseline - textHeight / 2 - textPadding, titlePaint);
            } else if (titleValues.length > 1) {
                float center = x2 + (subBarRight - x2) / 2;
                canvas.drawText(titleValues[2], center, titleBaseline, titlePaint);
                canvas.drawText(titleValues[0] + " " + titleValues[1], center, titleBaseline - textHeight - textPadding, titlePaint);
            } else {
                canvas.drawText(titleValues[0], x2 + (subBarRight - x2) / 2, titleBaseline, titlePaint);
            }
		} else {
			float x2 = x1 + barWidth;
			canvas.drawRect(x1, y1, x2, y2, paint);
			paint.setAlpha(255);
			canvas.drawRect(x1, y2, x2, bottom, paint);
			if (part == 100) {
			    // The cast truncates, so 79.6 shows as 79 %, whereas the pair form uses
			    // Math.round.
			    canvas.drawText((int) value + "%", x1 + (x2 - x1)/2, stop - percentPadding, labels);
			}
		}
	}
}
