/*
 * Math helpers: a square root that returns NaN for negative input, and a base-2 logarithm built
 * from natural logarithms.
 */
package callavia.math;

import java.io.Serializable;

public class CallaviaMath implements Serializable {
	public static double sqrt(double value) {
		if (value < 0)
			return Double.NaN;
		else
			return Math.sqrt(value);
	}

	private static double log2 = Math.log(2);

	public static double log2(double value) {
		return Math.log(value) / log2;
	}
}
