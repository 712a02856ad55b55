/*
 * Bar that draws a sequence of answer results as coloured blocks, merging each run of consecutive
 * answers with the same correctness into one block labelled with the run length. Each answer gets
 * an equal share of the width, and a thin white separator drawn with the text paint comes before
 * every block.
 */
package com.telnelio.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.telnelio.R;
import com.telnelio.data.rest.AnswerHistoryResource;

import java.util.ArrayList;

public class ModuleReviewProgress extends View {

    private ArrayList<AnswerHistoryResource> mResults;
    private int mTotal;
    private Paint colorPaint = new Paint(), textPaint = new Paint();
    private Rect textBounds = new Rect();

    public ModuleReviewProgress(Context context, AttributeSet attrs) {

        super(context, attrs);

        textPaint.setAntiAlias(true);

        textPaint.setColor(getResources().getColor(R.color.solid_white));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        textPaint.setTextSize(getResources().getDimension(R.dimen.text_progress));

        colorPaint.setAntiAlias(true);

        colorPaint.setStyle(Paint.Style.FILL);
    }

    public void setProgress(ArrayList<AnswerHistoryResource> results) {
        mResults = results;
        this.invalidate();
    }

    @SuppressLint("DrawAllocation")
    public void onDraw(Canvas canvas) {

        int width = getWidth();
        int height = getHeight();

        // mTotal is set as part of the check; a null or empty list draws nothing.
        if (mResults != null && (mTotal = mResults.size()) != 0) {
            // Integer division, so leftover pixels stay blank at the right edge.
            int interval = width / mTotal;
            float startSeparator,
                    start = 0,
                    end = 0;

            startSeparator = getResources()
                    .getDimension(R.dimen.assignment_separtor_height);

            for (int i = 0; i < mTotal; i++) {

                AnswerHistoryResource answer = mResults.get(i);

                // An unrecognised correctness value keeps the colour of the previous block.
                if (answer.getCorrectness().equals("Correct"))
                    colorPaint.setColor(getResources().getColor(R.color.review_correct));

                if (answer.getCorrectness().equals("Incorrect"))
                    colorPaint.setColor(getResources().getColor(R.color.review_incorrect));

                if (answer.getCorrectness().equals("PartiallyCorrect"))
                    colorPaint.setColor(getResources().getColor(R.color.review_one_answer_correct));

                if (answer.getCorrectness().equals("NoAnswerSelected"))
                    colorPaint.setColor(getResources().getColor(R.color.review_dont_know));

                // The separator fills from the previous block's end to the new start, so the first
                // one begins at 0.
                start = end + startSeparator;
                canvas.drawRect(end, 0, start, height, textPaint);

                // Count the run of consecutive answers with the same correctness
                int j;
                for (j = 1; (i + j) < mTotal; j++) {
                    AnswerHistoryResource nextAnswer = mResults.get(i + j);
                    if (!nextAnswer.getCorrectness().equals(answer.getCorrectness()))
                        break;
                }

                // For Correct, Correct, Incorrect with width 300 and a separator of 4, interval is
                // 100: the first run covers 4 to 200 and is labelled 2, and the second covers 204
                // to 300 and is labelled 1.
                end = start + interval * j - startSeparator;

                canvas.drawRect(start, 0, end, height, colorPaint);
                String text = String.valueOf(j);
                textPaint.getTextBounds(text, 0, text.length(), textBounds);
                // The label is centred in the block, with its baseline lowered by half the text
                // height.
                canvas.drawText(text, start + (end - start) / 2, height / 2 + textBounds.height() / 2, textPaint);

                // Skips the rest of the run, since the loop itself adds the final one.
                i += j - 1;
            }
        }
    }

}
