/*
 * Draws an animated bar chart: a background panel, a framing horizontal axis, evenly spaced grid
 * lines labelled with the vertical axis values, and one Bar per added series with a tick and
 * bottom title under it. Sizes and colors come from styled attributes read once in the
 * constructor. Each onDraw advances a shared step from 0 toward 100 and passes it to every Bar so
 * bar heights grow with it. It schedules another frame until the step reaches 100, when the bars
 * also show their percentages.
 */
package com.telnelio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.telnelio.R;

import java.util.ArrayList;
import java.util.List;

public class AssessmentChart extends View {
	private static final int DURATION = 1000;
	/**
	 * Minimum milliseconds between two advances of the animation step, so the 100 steps take at
	 * least one second.
	 */
	private static final int DELAY = 10;
	
	/**
	 * Bars drawn left to right in insertion order; their count sets each bar's width.
	 */
	protected List<Bar> series;
	protected Axis axisX, axisY;
	private float gap, bottomGap;
	private Paint paint;

	private float width, height;
	private float bottomAxisPadding, labelsSpace, topGap, padding,
			bottomTextPadding, topTextPadding;
	private float horizontalAxisWidth, topTitleTextSize, bottomTitleTextSize,
			labelTextSize, verticalLabelsTextSize, percentagePadding;
	private int verticalLabelsColor, backgroundColor, bottomTitleColor,
			horizontalBarColor, gridColor, topTitleColor, labelColor;
	private long lastTick;

	/**
	 * Animation step from 0 to 100, handed to each Bar as the percentage of its value currently
	 * shown.
	 */
	private int part;
	private Rect textBounds;
	private Paint values;
	private Paint background;
	private Paint textPaint;

	public AssessmentChart(Context context, AttributeSet attrs) {
		super(context, attrs);

		paint = new Paint();
		paint.setAntiAlias(true);

		// Each attribute holds a resource reference, so its id is read first and then resolved to
		// a dimension or color; attributes absent from the layout leave their field at 0.
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.view_AssessmentChart);
		for (int i = 0; i < a.getIndexCount(); ++i) {
			int attr = a.getIndex(i);
			if (attr == R.styleable.view_AssessmentChart_bottomAxisPadding) {
				bottomAxisPadding = context.getResources().getDimension(
						a.getResourceId(attr, -1));
			} else if (attr == R.styleable.view_AssessmentChart_labelsPadding) {
				labelsSpace = context.getResources().getDimension(
						a.getResourceId(attr, -1));
			} else if (attr == R.styleable.view_AssessmentChart_barsGap) {
				gap = context.getResources().getDimension(
						a.getResourceId(attr, -1));
			} else if (attr == R.styleable.view_AssessmentChart_topPadding) {
				topGap = context.getResources().getDimension(
						a.getResourceId(attr, -1));
			} else if (attr == R.styleable.view_AssessmentChart_bottomPadding) {
				bottomGap = context.getResources().getDimension(
						a.getResourceId(attr, -1));
			} else if (attr == R.styleable.view_AssessmentChart_sidePadding) {
				padding = context.getResources().getDimension(
						a.getResourceId(attr, -1));
			} else if (attr == R.styleable.view_AssessmentChart_bottomTextPadding) {
				bottomTextPadding = context.getResources().getDimension(
						a.getResourceId(attr, -1));
			} else if (attr == R.styleable.view_AssessmentChart_topTextPadding) {
				topTextPadding = context.getResources().getDimension(
						a.getResourceId(attr, -1));
			} else if (attr == R.styleable.view_AssessmentChart_horizontalAxisWidth) {
				horizontalAxisWidth = context.getResources().getDimension(
						a.getResourceId(attr, -1));
			} else if (attr == R.styleable.view_AssessmentChart_topTitleTextSize) {
				topTitleTextSize = context.getResources().getDimension(
						a.getResourceId(attr, -1));
			} else if (attr == R.styleable.view_AssessmentChart_bottomTitleTextSize) {
				bottomTitleTextSize = context.getResources().getDimension(
						a.getResourceId(attr, -1));
			} else if (attr == R.styleable.view_AssessmentChart_labelsTextSize) {
				labelTextSize = context.getResources().getDimension(
						a.getResourceId(attr, -1));
			} else if (attr == R.styleable.view_AssessmentChart_verticalLabelsTextSize) {
				verticalLabelsTextSize = context.getResources().getDimension(
						a.getResourceId(attr, -1));

			} else if (attr == R.styleable.view_AssessmentChart_verticalLabelsColor) {
				verticalLabelsColor = context.getResources().getColor(
						a.getResourceId(attr, -1));
			} else if (attr == R.styleable.view_AssessmentChart_backgroundColor) {
				backgroundColor = context.getResources().getColor(
						a.getResourceId(attr, -1));
			} else if (attr == R.styleable.view_AssessmentChart_bottomTitleColor) {
				bottomTitleColor = context.getResources().getColor(
						a.getResourceId(attr, -1));
			} else if (attr == R.styleable.view_AssessmentChart_horizontalBarColor) {
				horizontalBarColor = context.getResources().getColor(
						a.getResourceId(attr, -1));
			} else if (attr == R.styleable.view_AssessmentChart_gridColor) {
				gridColor = context.getResources().getColor(
						a.getResourceId(attr, -1));
			} else if (attr == R.styleable.view_AssessmentChart_topTitleColor) {
				topTitleColor = context.getResources().getColor(
						a.getResourceId(attr, -1));
			} else if (attr == R.styleable.view_AssessmentChart_labelColor) {
				labelColor = context.getResources().getColor(
						a.getResourceId(attr, -1));
			} else if (attr == R.styleable.view_AssessmentChart_percentagePadding) {
				percentagePadding = context.getResources().getDimension(
						a.getResourceId(attr, -1));
			}
		}
		// Recycled only after the loop, once every needed value has been copied into fields.
		a.recycle();

		values = new Paint();
		values.setAntiAlias(true);
		values.setColor(verticalLabelsColor);
		values.setStyle(Paint.Style.FILL);
		values.setTextAlign(Align.CENTER);
		values.setFakeBoldText(true);
		values.setTextSize(verticalLabelsTextSize);

		background = new Paint();
		background.setAntiAlias(true);
		background.setColor(backgroundColor);
		background.setStyle(Paint.Style.FILL);

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(bottomTitleColor);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextAlign(Align.CENTER);
		textPaint.setFakeBoldText(true);
		textPaint.setTextSize(bottomTitleTextSize);
		textBounds = new Rect();

		series = new ArrayList<Bar>();

		axisX = new Axis(false);
		axisX.setParams(horizontalAxisWidth, bottomAxisPadding, padding);
		axisX.setColor(horizontalBarColor);
		// onDraw uses the vertical axis only for its label values and its grid flag.
		axisY = new NumericAxis(true);
		axisY.setShowVerticalGrid(true);

		// The view is not laid out yet, so these are 0; onSizeChanged sets the real size before
		// drawing.
		width = getWidth();
		height = getHeight();
		
		part = 0;
		lastTick = 0;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		width = w;
		height = h;
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * invalidate redraws the chart and requestLayout asks for a new layout pass, so every bar
	 * width is recomputed from the new count.
	 */
	public void addSerie(Bar bar) {
		series.add(bar);
		invalidate();
		requestLayout();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		long currentTime = System.currentTimeMillis();
        // The step advances at most once per DELAY ms, so a redraw that comes sooner reuses the
        // same step, and stops at 100.
        if (part < 100 && (currentTime-lastTick) >= DELAY) {
            part++;
            lastTick = currentTime;
        }

		// The background stops at the bottom axis line, leaving the strip for the bottom titles
		// uncovered.
		canvas.drawRect(0, 0, width, height - bottomAxisPadding, background);

		axisX.draw(canvas, width, height);

		float height_graph = (this.height - bottomGap - topGap);

		if (axisY.isShowVerticalGrid()) {
			// Grid lines span height_graph evenly, the first at topGap and the last at topGap +
			// height_graph; for example 5 values over 400 px give a step of 100.
			float step = height_graph / (axisY.getValues().size() - 1);

			for (int i = 0; i < axisY.getValues().size(); i++) {
				paint.setColor(gridColor);
				canvas.drawRect(labelsSpace+padding, topGap + (i * step), width
						- padding, topGap + (i * step) + 2, paint);

				String value = axisY.getValues().get(i);
				values.getTextBounds(value, 0, value.length(), textBounds);

				// Labels are centred in the label column and moved down half their text height so
				// they sit on their grid line.
				canvas.drawText(value, labelsSpace / 2 + padding, topGap
						+ (i * step) + textBounds.height() / 2, values);
			}
		}

		if (series.size() > 0) {
			// Width left after the gaps, the label column and both side paddings is split equally;
			// for example width 600, gap 20, 3 series, labelsSpace 60 and padding 20 give (600 -
			// 40 - 60 - 40) / 3 ≈ 153.3 px per bar.
			float bars_width = (width - (gap * (series.size() - 1))
					- labelsSpace - 2 * padding)
					/ series.size();

			for (int i = 0; i < series.size(); i++) {
				Bar serie = series.get(i);
				serie.setParams(topGap, gap, topTextPadding, labelTextSize, topTitleTextSize, topTitleColor, labelColor, percentagePadding);

				paint.setColor(axisX.getColor());
				// Column start plus i bars and i gaps plus half a bar gives the centre of slot i;
				// with the numbers above, bar 0 gets 80 + 77 = 157.
				float x_tick_cords = labelsSpace + padding + i * bars_width
						+ Math.round(0.5f * bars_width) + gap * i;
				float y_tick_cords = height
						- bottomAxisPadding;
				
				canvas.drawRect(x_tick_cords,
						y_tick_cords,
						x_tick_cords + axisX.getLineWidth(),
						y_tick_cords + axisX.getLineWidth(), paint);
				
				textPaint.getTextBounds(serie.getBottomTitle(), 0, serie.getBottomTitle().length(), textBounds);
				// Titles are centred on the tick and placed below the axis by the padding plus the
				// text height, since drawText positions the baseline.
				canvas.drawText(serie.getBottomTitle(),
						x_tick_cords,
						y_tick_cords + bottomTextPadding + textBounds.height(),
						textPaint);

				// The bar's bottom is height - bottomGap, and the current step makes its filled
				// part grow as part rises.
				serie.draw(canvas, bars_width, height - bottomGap, i, labelsSpace + padding, part);
				// A new frame is scheduled only while the step is below 100. Once at 100 the step
				// stays there, so every later frame shows the percentages.
				if (part < 100) this.postInvalidate();
			}
		}
	}
}
