/*
 * Describes one asymptote of a function: vertical (at x, with one-sided limits), horizontal (y) or
 * tangential (y = k*x + b). toString writes it as display text, and the String constructor reads
 * that exact layout back by fixed character offsets.
 */
package callavia.math;

import callavia.expressionparser.Builder;

import java.io.Serializable;

public class Asymptote implements Serializable {
	public static enum AsymptoteType {
		VERTICAL, HORIZONTAL, TANGENTIAL
	}

	public AsymptoteType type;
	/** for vertical asymptotes */
	public double x = Double.NaN;
	/** for horizontal asymptotes */
	public double y = Double.NaN;
	public double k = Double.NaN;
	public double b = Double.NaN;
	public double limitLeft = Double.NaN;
	public double limitRight = Double.NaN;

	/** Vertical */
	public Asymptote(double x, double limitLeft, double limitRight) {
		type = AsymptoteType.VERTICAL;
		this.x = x;
		this.limitLeft = limitLeft;
		this.limitRight = limitRight;
	}

	/** Horizontal */
	public Asymptote(double y) {
		type = AsymptoteType.HORIZONTAL;
		this.y = y;
	}

	public Asymptote(double k, double b) {
		type = AsymptoteType.TANGENTIAL;
		this.k = k;
		this.b = b;
	}

	/** reconstruct */
	public Asymptote(String s) {
		if (s.contains(AsymptoteType.HORIZONTAL.toString())) {
			type = AsymptoteType.HORIZONTAL;
			// In toString's output, "HORIZONTAL", the newline and " y = " take indices 0 to 15, so
			// y starts at 16.
			y = Builder.readDigit(s, 16);
		} else if (s.contains(AsymptoteType.VERTICAL.toString())) {
			type = AsymptoteType.VERTICAL;
			// "VERTICAL", the newline, " lim (x ", the arrow and a space take indices 0 to 18, so
			// x starts at 19.
			x = Builder.readDigit(s, 19);
			int l = String.valueOf(x).length();
			// The left limit follows x and " - 0) = ", at 19 + length of x + 8. For x = 2.0 that
			// is index 30.
			l += 27;
			char c = s.charAt(l);
			// If the second character is ∞, the limit text is "+∞" or "-∞" and its sign is c.
			if (s.charAt(l + 1) != '\u221e')
				limitLeft = Double.parseDouble(s.substring(l, s.indexOf('\n', l)));
			else
				limitLeft = c == '+' ? Double.POSITIVE_INFINITY
						: Double.NEGATIVE_INFINITY;
			if (s.charAt(s.length() - 1) == '\u221e') {
				limitRight = s.charAt(s.length() - 2) == '+' ? Double.POSITIVE_INFINITY
						: Double.NEGATIVE_INFINITY;
			} else {
				// A finite right limit is the text after the last '='.
				String[] arr = s.split("=");
				String rightL = arr[arr.length - 1].trim();
				limitRight = Double.parseDouble(rightL);
			}
		} else if (s.contains(AsymptoteType.TANGENTIAL.toString())) {
			type = AsymptoteType.TANGENTIAL;
			// With spaces removed, k starts at index 11, just after "TANGENTIAL" and the newline.
			s = s.replace(" ", "");
			k = Builder.readDigit(s, 11);
			// Scanning back over digits, '.' and '-' finds where b starts. For "*x-3.0" the scan
			// stops on 'x' and i++ lands on '-', giving -3.0. With '+' the scan stops at '+', so b
			// is positive.
			int i = s.length() - 1;
			while (Character.isDigit(s.charAt(i)) || s.charAt(i) == '.'
					|| s.charAt(i) == '-')
				i--;
			i++;
			b = Builder.readDigit(s, i);
		}
	}

	public String toString() {
		String s = type + String.valueOf('\n');
		String limitL = limitLeft == Double.POSITIVE_INFINITY ? "+"
				+ String.valueOf('\u221e') : (limitLeft == Double.NEGATIVE_INFINITY ? "-"
				+ String.valueOf('\u221e')
				: String.valueOf(limitLeft));
		String limitR = limitRight == Double.POSITIVE_INFINITY ? "+"
				+ String.valueOf('\u221e') : (limitRight == Double.NEGATIVE_INFINITY ? "-"
				+ String.valueOf('\u221e')
				: String.valueOf(limitRight));
		switch (type) {
		case HORIZONTAL:
			s += " y = " + y;
			break;
		case VERTICAL:
			s += " lim (x " + String.valueOf('\uffeb') + " " + x + " - 0) = "
					+ limitL + String.valueOf('\n') + " lim (x "
					+ String.valueOf('\uffeb') + " " + x + " + 0) = " + limitR;
			break;
		case TANGENTIAL:
			// A negative b is written as "- |b|", which the backward scan in the parser reads back
			// as a signed number.
			s += " " + k + " * x " + (b < 0 ? "- " + Math.abs(b) : "+ " + b);
			break;
		default:
			break;
		}
		return s;
	}
}
