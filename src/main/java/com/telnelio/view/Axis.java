/*
 * Holds axis settings for the chart: orientation, line width, color, paddings and a list of label
 * strings. draw paints one thin rectangle at the left edge when vertical. When horizontal it
 * paints one line across the top and one just above the bottom padding, both inset by the side
 * padding.
 */
package com.telnelio.view;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class Axis {
	protected boolean isVertical =  false;
	protected boolean showLine =  false;
	protected boolean showVerticalGrid =  false;
	/**
	 * Default thickness until setParams replaces it.
	 */
	protected float lineWidth = 3;
	protected int color;
	protected List<String> values;
	
	protected float bottomAxisPadding;
	protected float padding;

	public Axis(boolean isVertical) {
		this.isVertical = isVertical;
		values = new ArrayList<String>();
	}
	
	protected void draw(Canvas canvas, float width, float height) {
		Paint paint = new Paint();
		paint.setStrokeWidth(0);
		paint.setColor(color);

		if (this.isVertical) {
			float x_cord = 0;
			canvas.drawRect(x_cord, 0, x_cord + lineWidth, height - lineWidth, paint);
		} else {
			canvas.drawRect(padding, 0, width-padding, lineWidth, paint);
			// The bottom line ends exactly at height - bottomAxisPadding, the same y the chart
			// uses for its ticks and its background edge.
			canvas.drawRect(padding, height - bottomAxisPadding - lineWidth, width-padding, height - bottomAxisPadding, paint);
		}
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public boolean isVertical() {
		return isVertical;
	}

	public void setVertical(boolean isVertical) {
		this.isVertical = isVertical;
	}

	public boolean isShowLine() {
		return showLine;
	}

	public void setShowLine(boolean showLine) {
		this.showLine = showLine;
	}

	public boolean isShowVerticalGrid() {
		return showVerticalGrid;
	}

	public void setShowVerticalGrid(boolean showVerticalGrid) {
		this.showVerticalGrid = showVerticalGrid;
	}

	public List<String> getValues() {
		return values;
	}

	public void setValues(List<String> values) {
		this.values = values;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	/**
	 * bottomAxisPadding and padding are read only by the horizontal branch of draw.
	 */
	public void setParams(float lineWidth, float bottomAxisPadding, float padding) {
		this.lineWidth = lineWidth;
		this.bottomAxisPadding = bottomAxisPadding;
		this.padding = padding;
	}
}
