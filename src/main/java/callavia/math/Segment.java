/*
 * Interval between two DelimiterPoints, whose flags mark closed ends, plus two lists of text
 * entries for first- and second-derivative data. getIntersection intersects it with another
 * interval. getFullText and the String constructor convert it to and from a text form.
 */
package callavia.math;

import callavia.expressionparser.Builder;

import java.io.Serializable;
import java.util.ArrayList;

public class Segment implements Serializable {
	private ArrayList<String> firstDerivative = new ArrayList<String>();
	private ArrayList<String> secondDerivative = new ArrayList<String>();
	/**
	 * These defaults give the String constructor fresh points whose flags and values it sets in
	 * place.
	 */
	public DelimiterPoint left = new DelimiterPoint(0, false);
	public DelimiterPoint right = new DelimiterPoint(0, false);

	public Segment(DelimiterPoint left, DelimiterPoint right) {
		this.left = left;
		this.right = right;
	}

	public Segment(double left, double right) {
		this.left = new DelimiterPoint(left, false);
		this.right = new DelimiterPoint(right, false);
	}

	public Segment(double left, double right, boolean leftIncl, boolean rightIncl) {
		this.left = new DelimiterPoint(left, leftIncl);
		this.right = new DelimiterPoint(right, rightIncl);
	}

	/**
	 * The copy shares the same DelimiterPoint objects, so changing an end in one changes the
	 * other. The derivative lists start empty.
	 */
	public Segment(Segment segment) {
		left = segment.left;
		right = segment.right;
	}

	/**
	 * Parses getFullText output: the bracket, left value from index 1, right value after the first
	 * comma, the closing bracket before the first '#', the first-derivative list between '#' and
	 * the second-derivative list between '%'; empty parts are skipped.
	 */
	public Segment(String s) {
		String ends = s.split("#")[0].trim();
		if (ends.startsWith("(")) {
			left.isIncluded = false;
		} else if (ends.startsWith("[")) {
			left.isIncluded = true;
		}
		if (ends.endsWith(")")) {
			right.isIncluded = false;
		} else if (ends.endsWith("]")) {
			right.isIncluded = true;
		}
		left.value = Builder.readDigit(s, 1);
		String[] arr = s.split(",");
		// getFullText writes " , " between the ends, so the right value starts at index 1 of the
		// text after the first comma.
		right.value = Builder.readDigit(arr[1], 1);
		arr = s.split("#");
		// The first-derivative entries are the text between the first two '#' characters.
		arr = arr[1].split(",");
		for (int i = 0; i < arr.length; i++) {
			if (!arr[i].trim().isEmpty())
				firstDerivative.add(arr[i].trim());
		}
		// Limit -1 keeps trailing empty parts, so arr[1] exists even when the list between the '%'
		// characters is empty.
		arr = s.split("%", -1);
		arr = arr[1].split(",");
		for (int i = 0; i < arr.length; i++) {
			if (!arr[i].trim().isEmpty())
				secondDerivative.add(arr[i].trim());
		}
	}

	public ArrayList<String> getFirstDerivativeData() {
		return firstDerivative;
	}

	public ArrayList<String> getSecondDerivativeData() {
		return secondDerivative;
	}

	public Segment getIntersection(Segment segment) {
		// Touching ends still count as overlapping, so only a strict gap returns null.
		if (right.value < segment.left.value
				|| segment.right.value < left.value)
			return null;
		else if (left.value >= segment.left.value
				&& right.value <= segment.right.value)
			return new Segment(this);
		else if (segment.left.value >= left.value
				&& segment.right.value <= right.value)
			return new Segment(segment);
		else if (left.value <= segment.left.value
				&& right.value <= segment.right.value)
			return new Segment(segment.left.value, right.value);
		else if (segment.left.value <= left.value
				&& segment.right.value <= right.value)
			return new Segment(left.value, segment.right.value);
		return null;
	}

	public String getFullText() {
		String fd = firstDerivative.toString();
		// Strips the brackets from the list's text, leaving "a, b".
		fd = fd.substring(1, fd.length() - 1);
		String sd = secondDerivative.toString();
		sd = sd.substring(1, sd.length() - 1);
		// An open right end is written as ") " with a trailing space, which the parser's trim
		// removes before checking the bracket.
		return (left.isIncluded ? "[" : "(") + left + " , " + right
				+ (right.isIncluded ? "]" : ") ") + "#" + fd + "#" + " %" + sd
				+ "%";
	}

	public String toString() {
		return (left.isIncluded ? "[" : "(") + left + " , " + right
				+ (right.isIncluded ? "]" : ")");
	}

}
