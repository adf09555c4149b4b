/*
 * Copies a boolean array with clone, so later writes to either array leave the other unchanged.
 */
package com.velnovan.ihapp.utilities;

public class CopyArray {

	/** A new array with the same values. */
	public static boolean[] copyBooleanArray(boolean[] array) {
		return array.clone();
	}
}
