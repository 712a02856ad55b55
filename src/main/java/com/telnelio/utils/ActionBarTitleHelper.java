/*
 * Resolves the curriculum screen title from resources: the singular string for a count of exactly
 * 1, and the plural string for every other count, including 0 and negatives.
 */
package com.telnelio.utils;

import android.content.Context;

import com.telnelio.R;

public class ActionBarTitleHelper {
	
	public static final int ONE = 1;

	public static  String getCurriculumTitle(Context context, int curriculumCount)
	{
		int titleTxtResId;
		switch(curriculumCount)
		{
		case ONE:
			titleTxtResId = R.string.CurriculumsTitleJustOne;
			break;
		default:
			titleTxtResId = R.string.CurriculumsTitleMoreThanOne;
			break;
		}
		return context.getResources().getString(titleTxtResId);
	}

}
