/*
 * Point on the x axis that bounds a segment, with a flag saying whether the point itself belongs
 * to the segment.
 */
package callavia.math;

import java.io.Serializable;

public class DelimiterPoint implements Comparable<DelimiterPoint>, Serializable {
	public double value;
	public boolean isIncluded;

	public DelimiterPoint(double value, boolean isIncluded) {
		this.value = value;
		this.isIncluded = isIncluded;
	}

	public String toString() {
		return String.valueOf(value);
	}

	public boolean equals(Object object) {
		if (((DelimiterPoint) object).value == value)
			return true;
		else
			return false;
	}

	public int hashCode() {
		return (int) (value * 1000000);
	}

	@Override
	public int compareTo(DelimiterPoint point) {
		// The difference is scaled by 1e6 and truncated, so points less than 1e-6 apart compare as
		// equal and a TreeSet keeps only one of them.
		return (int) ((value - point.value) * 1000000);
	}
}
