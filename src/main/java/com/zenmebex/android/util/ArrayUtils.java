/*
 * Returns a copy of the array one element longer, with the item last.
 */
package com.zenmebex.android.util;

import java.util.Arrays;

public class ArrayUtils {
	public static <T> T[] append(T[] array, T item) {
		int N = array.length;
		array = Arrays.copyOf(array, N + 1);
		array[N] = item;
		return array;
	}
}
