/*
 * Draws up to seven answer-result icons as a row of squares, each as tall as the view. setProgress
 * splits a comma-separated sequence of result names and triggers a redraw. onDraw decodes the four
 * icons, scales them to the height and picks one per name. The first result is drawn at the right
 * edge, and each later one is drawn further left.
 */
package com.telnelio.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.telnelio.R;

public class ReviewModuleProgress extends View {
	/**
	 * Only this many results are drawn; the rest of the sequence is ignored.
	 */
	private static final int MAX_ANSWER_RESULTS = 7;

	private Bitmap scaledIncorrect;
	private Bitmap scaledOneAnswer;
	private Bitmap scaledIDontKnow;
	private Bitmap scaledMastered;

	private int mTotal;
	private String[] mResults;

	public ReviewModuleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A null sequence becomes an empty array, so nothing is drawn.
	 */
	public void setProgress(String rawResultSequence) {
		if (rawResultSequence == null) {
			mResults = new String[0];
		} else {
			mResults = rawResultSequence.split(",");
		}
		invalidate();
	}

	@Override
	@SuppressLint("DrawAllocation")
	public void onDraw(Canvas c) {
		Bitmap mIncorrect = BitmapFactory.decodeResource(getResources(), R.drawable.ic_reviewmodule_incorrect);
		Bitmap mOneAnswer = BitmapFactory.decodeResource(getResources(), R.drawable.ic_reviewmodule_onecorrect);
		Bitmap mIDontKnow = BitmapFactory.decodeResource(getResources(), R.drawable.ic_reviewmodule_idky);
		Bitmap mMastered = BitmapFactory.decodeResource(getResources(), R.drawable.ic_reviewmodule_correct);

		// Scaling the marks to fit the current view
		scaledIncorrect = Bitmap.createScaledBitmap(mIncorrect, this.getHeight(), this.getHeight(), false);
		scaledOneAnswer = Bitmap.createScaledBitmap(mOneAnswer, this.getHeight(), this.getHeight(), false);
		scaledIDontKnow = Bitmap.createScaledBitmap(mIDontKnow, this.getHeight(), this.getHeight(), false);
		scaledMastered = Bitmap.createScaledBitmap(mMastered, this.getHeight(), this.getHeight(), false);

		int width = getWidth();
		int height = getHeight();

		// mTotal is the full result count, including entries beyond the first seven.
		if (mResults == null || (mTotal = mResults.length) == 0) {
			return;
		}

		int cellWidth = width / mTotal;
		int bitmapWidth = height;
		// The gap uses the cell width from the full count. Example: width 300, height 30, three
		// results: cellWidth 100 and margin 5, so x is 270, then 235, then 200.
		int margin = (int) (0.05 * cellWidth);

		int available = MAX_ANSWER_RESULTS;
		if (available > mTotal) {
			available = mTotal;
		}

		// Icons are drawn from right to left
		int x = (width - bitmapWidth);
		Bitmap bitmapToDraw = null;
		for (int i = 0; i < available; i++) {
			bitmapToDraw = null;

			// Check the current option and load the right icon for it
			if (mResults[i].equals("SURE_CORRECT")) {
				bitmapToDraw = scaledMastered;
			}
			if (mResults[i].equals("SURE_INCORRECT")) {
				bitmapToDraw = scaledIncorrect;
			}
			if (mResults[i].equals("PART_SURE_CORRECT")) {
				// Partially correct
				bitmapToDraw = scaledOneAnswer;
			}
			if (mResults[i].equals("PART_SURE_PART_CORRECT")) {
				// Partially correct
				bitmapToDraw = scaledOneAnswer;
			}
			// This name and any unknown name draw nothing, but x still moves left, leaving an
			// empty slot.
			if (mResults[i].equals("PART_SURE_INCORRECT")) {
			}
			if (mResults[i].equals("NOT_SURE_NO_ANSWER")) {
				bitmapToDraw = scaledIDontKnow;
			}

			if (bitmapToDraw != null) {
				c.drawBitmap(bitmapToDraw, x, 0, null);
			}
			x = x - bitmapWidth - margin;
		}

	}
}
