/*
 * Rounds a set of percentages to whole numbers that still sum to 100, returning them keyed by
 * their original index.
 */
package com.telnelio.utils;

import android.util.SparseIntArray;

import java.util.Arrays;
import java.util.Comparator;

public class MathUtil {

	private static class Number {

		int order;

		float floatPart;

		int intPart;

		Number(int order, float floatPart, int intPart) {
			this.order = order;
			this.floatPart = floatPart;
			this.intPart = intPart;
		}
	}

	/**
	 * Implementation of Largest Remainder Method used for rounding percentages to integer values
	 * that still sum up to 100.
	 */
	public static SparseIntArray largestRemainder(float...numbers) {
		if (numbers.length <= 1) {
			throw new IllegalArgumentException("At least two numbers must be provided");
		}
		float totalSum = 0;
		for (float number : numbers) {
			totalSum += number;
		}
		// A sum within 0.001 of 100 passes.
		if (!areFloatsEqual(totalSum, 100)) {
			throw new IllegalArgumentException("Numbers must sum up to 100");
		}

		final Number[] nums = new Number[numbers.length];
		int intPart;
		int allIntPart = 0;
		for (int i = 0; i < numbers.length; i ++) {
			final float number = numbers[i];
			allIntPart += (intPart = (int) Math.floor(number));
			nums[i] = new Number(i, (number % 1), intPart);
		}

		// Example: 33.3, 33.3 and 33.4 each floor to 33, leaving 1 point. Sorting by fraction puts
		// 33.4 first, so the result is 33, 33, 34.
		int remainders = 100 - allIntPart;
		Arrays.sort(nums, new Comparator<Number>() {

			@Override
			public int compare(Number num1, Number num2) {
				return -Float.compare(num1.floatPart, num2.floatPart);
			}
		});

		for (int i = 0; i < remainders; i ++) {
			nums[i].intPart ++;
		}

		final SparseIntArray result = new SparseIntArray();
		for (int i = 0; i < nums.length; i ++) {
			final Number num = nums[i];
			// Keys are the original positions, so the sort order does not carry into the result.
			result.put(num.order, num.intPart); 
		}

		return result;
	}

	public static boolean areFloatsEqual(float a, float b) {
		return Math.abs(a - b) < 0.001f;
	}
}
