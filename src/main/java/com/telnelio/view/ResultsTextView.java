package com.telnelio.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.telnelio.R;

/**
 * Draws one string centred in the view, with a black shadow offset by 1px and a size fitted to the
 * view.
 */
public class ResultsTextView extends View {
	String mText = "";
	Paint mTextPaint;
	Paint shadow;

	public ResultsTextView(Context context) {
		super(context);
		init();
	}

	public ResultsTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		parseAttrs(attrs);
		init();

	}

	public ResultsTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		parseAttrs(attrs);
		init();
	}

	/**
	 * Reads a raw attribute named "text" (any case) instead of a styleable. If several match, the
	 * last one wins.
	 */
	private void parseAttrs(AttributeSet attrs) {
		for (int i = 0; i < attrs.getAttributeCount(); i++) {
			String s = attrs.getAttributeName(i);
			if (s != null && s.equalsIgnoreCase("text")) {
				mText = attrs.getAttributeValue(i);
			}
		}
	}

	private void init() {

		mTextPaint = new Paint();
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setAntiAlias(true);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setStyle(Style.FILL_AND_STROKE);
		mTextPaint.setFakeBoldText(true);

		shadow = new Paint();
		shadow.setAntiAlias(true);
		shadow.setColor(Color.BLACK);
		shadow.setStyle(Style.FILL);
		shadow.setTextAlign(Align.CENTER);
		shadow.setFakeBoldText(true);
		shadow.setShadowLayer(1, 1, 1, Color.BLACK);

	}

	// This function will adjust the text size of this view, according with the
	// dimensions of it
	void adjustTextSize() {

		// Make sure we have a text to display
		if (!mText.isEmpty()) {
			// Start with a text size and check later with the result text bounds
			float referenceTextSize = 100;
			// Measures at a reference size of 100 so the final size can be scaled proportionally.
			// For example, text 70px tall at size 100 with a 140px target gives size 200.
			mTextPaint.setTextSize(referenceTextSize);
			mTextPaint.setTextScaleX(1.0f);
			shadow.setTextSize(referenceTextSize);
			shadow.setTextScaleX(1.0f);

			// Check the text bounds, given the current text size
			Rect r = new Rect();
			mTextPaint.getTextBounds(mText, 0, mText.length(), r);

			// Now that we know the text bounds, check how much space we have
			// left to adjust the text
			int textHeight = r.bottom - r.top;
			// The text targets 70% of the view height, capped below by the icon side. For example,
			// a 300x100 view gives a 70px target and a 100px icon.
			float textHeightRatio = .7f;

			// Result icon scaled to the view, used only to bound the text height
			Bitmap sourceIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_results_wrong);
			// The side is the smaller of width and height, so the scaled icon is always square.
			int side = getWidth();
			if ((getWidth() - getHeight()) > 0) {
				side = getHeight();
			}
			Bitmap resizedResult = Bitmap.createScaledBitmap(sourceIcon, side, side, false);

			// This is the total text height, which needs to be adjusted
			float textHeightToAdjust = (getHeight() * textHeightRatio);

			// The text must not be taller than the scaled icon
			if ((textHeightToAdjust) > resizedResult.getHeight()) {
				textHeightToAdjust = resizedResult.getHeight();
			}

			// This is how much we have to scale our text,
			// We use a factor of 100 here to scale the size of it
			float textReSize = (textHeightToAdjust / textHeight) * 100;

			// Setting this new text size to the text paint
			mTextPaint.setTextSize(textReSize);
			mTextPaint.getTextBounds(mText, 0, mText.length(), r);

			// We also need to check if the new text size do not overlap the
			// view width
			// We want to leave a 20 pixel margin
			// If the new text bounds is greater than it, we have to change the
			// text size again
			int totalPixels = (getWidth() - 20);
			// In this case we are editing the text size directly
			while (r.width() > totalPixels) {

				// Reduce the target height by 10 pixels and rescale
				textHeightToAdjust = textHeightToAdjust - 10;
				// Each pass lowers the target by 10px and measures again, until the text width
				// fits within the view width minus 20px.
				textHeight = r.bottom - r.top;
				textReSize = (textHeightToAdjust / textHeight) * textReSize;

				mTextPaint.setTextSize(textReSize);

				mTextPaint.getTextBounds(mText, 0, mText.length(), r);
			}

			// Setting the new text size to the shadow as well.
			shadow.setTextSize(textReSize);

		}

	}

	public void setResult(String result) {
		mText = result;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas c) {
		super.onDraw(c);
		// The size is recomputed on every draw, so a size change needs no separate handling.
		adjustTextSize();

		Rect r = new Rect();
		mTextPaint.getTextBounds(mText, 0, mText.length(), r);

		int xPos = (getWidth() / 2);
		// The baseline is pushed down by half the text height to centre the text vertically.
		int yPos = (getHeight() / 2) + (r.height() / 2);

		// The shadow is drawn first, 1px down and right, so the white fill covers it.
		c.drawText(mText, xPos + 1, yPos + 1, shadow);
		c.drawText(mText, xPos, yPos, mTextPaint);
	}
}
