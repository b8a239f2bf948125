/*
 * Numerical analysis on an expression tree. It finds zeros by stepping in 0.1 increments to spot
 * sign changes and refining each one with Newton's method. It drops segments by the sign of a
 * function and estimates one-sided and infinite limits by sampling. solveInequation and
 * solveEquationNonExistent change the list or set they are given in place. Searches between
 * delimiter points start DX_4 inside each end, so the delimiter points themselves are never
 * evaluated.
 */
package callavia.math;

import callavia.exceptions.ComputationException;
import callavia.expressionparser.Node;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

public class ExpressionSolver implements Serializable {

	public final static double DX_1 = 1e-1;
	public final static double DX_2 = 1e-2;
	public final static double DX_3 = 1e-3;
	public final static double DX_4 = 1e-4;
	public final static double DX_5 = 1e-5;
	public final static double DX_6 = 1e-6;
	public final static double DX_7 = 1e-7;
	public final static double DX_8 = 1e-8;
	public final static double DX_9 = 1e-9;

	/**
	 * @param isMore - means "more (>)" or "less (<)"
	 */
	public void solveInequation(Node function,
			ArrayList<Segment> segments, boolean isMore)
			throws ComputationException {
		for (int i = 0; i < segments.size(); i++) {
			Segment segment = segments.get(i);
			// Each segment's sign is sampled once, just right of its left end, so each segment is
			// assumed to keep one sign throughout.
			double value = function.getValue(segment.left.value + DX_4);
			if (isMore != (value > 0)) {
				segments.remove(segment);
				// Removal shifts later segments left. After i++ the scan resumes at i-1 (or 0),
				// re-checking the previous segment and then the one that moved into slot i.
				i -= 2;
				if(i < 0) i = -1;
			}
		}
	}

	/**
	 * get zeros of the expression with x variable between each pair of
	 * neighbouring points
	 */
	public TreeSet<DelimiterPoint> solveEquationZeros(Node expression,
			TreeSet<DelimiterPoint> points) throws ComputationException {
		TreeSet<DelimiterPoint> result = new TreeSet<DelimiterPoint>();
		Iterator<DelimiterPoint> iterator = points.iterator();
		// points must not be empty, or next() throws NoSuchElementException. A single point gives
		// no pairs and an empty result.
		DelimiterPoint x_curr = iterator.next();
		while (iterator.hasNext()) {
			DelimiterPoint x_next = iterator.next();
			ArrayList<Double> zeros = solveEquation(expression,
					x_curr.value + DX_4, x_next.value - DX_4);
			for (int i = 0; i < zeros.size(); i++) {
				result.add(new DelimiterPoint(zeros.get(i), true));
			}
			x_curr = x_next;
		}
		return result;
	}

	/**
	 * get zeros of the expression with x variable between each pair of
	 * neighbouring points and add them to the points.
	 */
	public void solveEquationNonExistent(Node expression,
			TreeSet<DelimiterPoint> points, boolean included)
			throws ComputationException {
		Iterator<DelimiterPoint> iterator = points.iterator();
		DelimiterPoint x_curr = iterator.next();
		// new points are collected apart and added after the iteration
		ArrayList<DelimiterPoint> ns = new ArrayList<DelimiterPoint>();
		while (iterator.hasNext()) {
			DelimiterPoint x_next = iterator.next();
			ArrayList<Double> zeros = solveEquation(expression,
					x_curr.value + DX_4, x_next.value - DX_4);
			for (int i = 0; i < zeros.size(); i++) {
				ns.add(new DelimiterPoint(zeros.get(i), included));
			}
			x_curr = x_next;
		}
		points.addAll(ns);
	}

	/**
	 * get zeros of the expression with x variable in range from xLeft to
	 * xRight
	 */
	public ArrayList<Double> solveEquation(Node expression, double xLeft,
			double xRight) throws ComputationException {
		ArrayList<Double> answer = new ArrayList<Double>();
		double step = DX_1;
		double current = xLeft;
		double cPrec = current;
		// Both start at 1 so that their product is positive and the first pass skips the Newton
		// step.
		double prevValue = 1;
		double nextValue = 1;
		do {
			// A product of zero or less means a sign change or an exact zero between cPrec and
			// current. Newton's method starts from the left sample, cPrec.
			if (prevValue * nextValue <= 0) {
				double mN = methodNewtonFunction(expression, cPrec);
				// Newton's method can jump far from its start, so roots outside the open interval
				// are dropped.
				if (mN > xLeft && mN < xRight) {
					// The root is truncated to 7 decimals and snapped to the nearest integer when
					// it lies within 1e-7 of it. For example, 1.99999999 truncates to 1.9999999,
					// which is 1e-7 from 2, so 2.0 is stored.
					double x0 = (long) (mN * 10000000) / 10000000.0;
					double fr = Math.round(x0);
					double diff = (long) ((fr - x0) * 10000000) / 10000000.0;
					if (Math.abs(diff) <= DX_7)
						answer.add(fr);
					else
						answer.add(x0);
				}
			}
			cPrec = current;
			prevValue = expression.getValue(cPrec);
			// Scanning ends past xRight or at the first NaN or infinite sample.
			nextValue = expression.getValue(current += step);
		} while (!Double.isNaN(prevValue) && !Double.isNaN(nextValue)
				&& !Double.isInfinite(prevValue)
				&& !Double.isInfinite(nextValue) && current <= xRight);
		return answer;
	}

	private double methodNewtonFunction(Node expression, double startX)
			throws ComputationException {
		double x0 = 0, x = startX;
		// Uses the symbolic derivative when one exists and falls back to a central difference when
		// it is null.
		Node deriv = expression.getFirstDerivative();
		int i = 0;
		do {
			// Iteration stops when successive estimates differ by less than 1e-5, or after 51
			// steps.
			if (Math.abs(x - x0) >= DX_5) {
				x0 = x;
				double derivative;
				if (deriv == null)
					derivative = getFirstDerivativeAtPoint(expression, x0);
				else
					derivative = deriv.getValue(x0);
				// An infinite slope or step would make the next estimate useless, so the latest
				// finite estimate is returned.
				if (Double.isInfinite(derivative))
					return x;
				x = x0 - expression.getValue(x0) / derivative;
				if (Double.isInfinite(x))
					return x0;
				i++;
			} else
				return x;
		} while (i <= 50);
		return x0;
	}

	/**
	 * Central difference: (f(x+DX) - f(x-DX)) / (2*DX).
	 */
	public double getFirstDerivativeAtPoint(Node expression, double x, double DX)
			throws ComputationException {
		return (expression.getValue(x + DX) - expression.getValue(x - DX))
				/ (2 * DX);
	}

	public double getFirstDerivativeAtPoint(Node expression, double x)
			throws ComputationException {
		return getFirstDerivativeAtPoint(expression, x, DX_5);
	}

	/**
	 * @param direction
	 *            '+' or '-'
	 */
	public static double limit(Node expression, double x, char direction)
			throws ComputationException {
		if (!(direction == '-' || direction == '+'))
			throw new ComputationException("limit sign is incorrect");
		if (x == Double.POSITIVE_INFINITY || x == Double.NEGATIVE_INFINITY) {
			// Samples run from 1e5 to 1e15. A change in magnitude above a threshold (15, divided
			// by 1.5 each step) is taken as divergence; a value unchanged early on is the limit,
			// e.g. 0 for exp(x) at -inf.
			double arg = x == Double.POSITIVE_INFINITY ? 1e4 : -1e4;
			double lim = 15.0;
			double precVal = expression.getValue(arg), val = Double.NaN;
			for (int i = 0; i <= 10; i++) {
				arg = arg * 10;
				val = expression.getValue(arg);
				if (val == precVal && i < 3)
					return val;
				if (Math.abs(Math.abs(precVal) - Math.abs(val)) > lim)
					return val > 0 ? Double.POSITIVE_INFINITY
							: Double.NEGATIVE_INFINITY;
				else if (Double.isNaN(val))
					return precVal;
				precVal = val;
				lim /= 1.5;
			}
			// After all samples, a finite value is truncated to 5 decimals, for example 0.333339
			// to 0.33333.
			if (val == Double.POSITIVE_INFINITY)
				return Double.POSITIVE_INFINITY;
			else if (val == Double.NEGATIVE_INFINITY)
				return Double.NEGATIVE_INFINITY;
			else
				return ((long) (val * 100000.0)) / 100000.0;
		} else {
			// For a finite x, f is sampled at x ± i*1e-5 for i = 10 down to 1, compared against a
			// reference at 5e-5. For 1/x at 0 from '+', f(5e-5) = 20000 and f(1e-4) = 10000; their
			// difference exceeds 2.6, so the result is +∞. The threshold halves with each step,
			// and a NaN sample returns the previous value.
			double arg = DX_5;
			int sign = direction == '+' ? 1 : -1;
			double lim = 2.6;
			double precVal = expression.getValue(x + sign * 5 * arg), val = Double.NaN;
			for (int i = 10; i >= 1; i--) {
				val = expression.getValue(x + sign * i * arg);
				if (Math.abs(precVal - val) > lim)
					return val > 0 ? Double.POSITIVE_INFINITY
							: Double.NEGATIVE_INFINITY;
				else if (Double.isNaN(val))
					return precVal;
				precVal = val;
				lim /= 2.0;
			}
			if (val == Double.POSITIVE_INFINITY)
				return Double.POSITIVE_INFINITY;
			else if (val == Double.NEGATIVE_INFINITY)
				return Double.NEGATIVE_INFINITY;
			else
				return ((long) (val * 100000.0)) / 100000.0;
		}
	}

	/**
	 * Unlike a plain infinity check, NaN also counts as not finite.
	 */
	public static boolean isFinite(double a) {
		return (a != Double.POSITIVE_INFINITY
				&& a != Double.NEGATIVE_INFINITY && !Double.isNaN(a));
	}
}
