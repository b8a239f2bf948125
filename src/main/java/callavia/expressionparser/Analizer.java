/*
 * Analyzes one function over the interval [left, right], doing all the work in the constructor. It
 * builds the first and second derivatives, splits the interval into domain segments at break
 * points and zeros, and records the zeros. It then writes the sign charts of both derivatives into
 * each segment and finds vertical, horizontal and oblique asymptotes. Progress goes to
 * onAnalizerStatus under the stage names "odz", "zeros", "derivatives", "asymptotes" and "done".
 * The order of steps is fixed: calculateDerivativeData needs allowableRange and both derivatives,
 * and findAsymptotes needs nonexistentPs to be filled. Callers read the results through the
 * getters afterwards.
 */
package callavia.expressionparser;

import callavia.collections.CallaviaList;
import callavia.exceptions.ComputationException;
import callavia.feedback.OnAnalizerStatus;
import callavia.math.Asymptote;
import callavia.math.DelimiterPoint;
import callavia.math.ExpressionSolver;
import callavia.math.Segment;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

public class Analizer implements Serializable {
    /**
     * The expression under analysis. The constructor removes its unary minuses in place and links
     * its first derivative to it.
     */
    private Node function;
    /**
     * Called with a stage name before each stage and with "done" at the end. It is used without a
     * null check, so it must be non-null.
     */
    private OnAnalizerStatus onAnalizerStatus;
    private ArrayList<Double> nonexistentPoints;
    /**
     * Segment endpoints other than the interval bounds, kept sorted. findAsymptotes tests the
     * excluded ones for vertical asymptotes.
     */
    private TreeSet<DelimiterPoint> nonexistentPs;
    /**
     * Final domain segments after constraints and merging. Each segment also holds the derivative
     * sign data written by calculateDerivativeData.
     */
    private CallaviaList allowableRange;
    private ArrayList<Asymptote> asymptotes;
    private ArrayList<Double> zeros;
    /**
     * Excluded points where both one-sided limits are finite, meaning removable gaps rather than
     * vertical asymptotes. Only findAsymptotes fills this list.
     */
    private ArrayList<Double> puncturedPoints;
    private ExpressionSolver expressionSolver;
    private Node firstDerivative;
    private Node secondDerivative;

    public Analizer(Node function, double left, double right, OnAnalizerStatus onAnalizerStatus) throws ComputationException, ClassNotFoundException, IOException {
        this.function = function;
        this.asymptotes = new ArrayList<>();
        this.onAnalizerStatus = onAnalizerStatus;
        expressionSolver = new ExpressionSolver();
        nonexistentPoints = new ArrayList<>();
        nonexistentPs = new TreeSet<>();
        allowableRange = new CallaviaList();
        puncturedPoints = new ArrayList<>();
        zeros = new ArrayList<>();

        this.onAnalizerStatus.onTaskComplete(function,"odz");
        // Unary minuses are removed before cloning, so both derivatives start from the same
        // normalized tree.
        this.function.eliminateUnarMinuses();
        // Working on a clone keeps the derivative passes from altering function. The passes below
        // run in a fixed sequence, and each one works on the tree left by the previous one.
        firstDerivative = this.function.getClone();// producing the first derivative
        firstDerivative.wrapWithParenthesesPowerGroups();
        firstDerivative.prepareToBeDerivativeStep1();
        firstDerivative.wrapWithParenthesesPowerGroups();
        firstDerivative.prepareToBeDerivativeStep2();
        firstDerivative.prepareToBeDerivativeStep3();
        firstDerivative.simplifyConstants();
        firstDerivative.makeDerivative();
        firstDerivative.simplifyExpression1();
        firstDerivative.simplifyConstants();
        firstDerivative.simplifyConstants();
        firstDerivative.simplifyExpression2();
        firstDerivative.simplifyExpression3();
        firstDerivative.eliminateUnarMinuses();
        function.setFirstDerivative(firstDerivative);

        secondDerivative = firstDerivative.getClone();// producing the second derivative
        secondDerivative.wrapWithParenthesesPowerGroups();
        secondDerivative.prepareToBeDerivativeStep1();
        secondDerivative.wrapWithParenthesesPowerGroups();
        secondDerivative.prepareToBeDerivativeStep2();
        secondDerivative.prepareToBeDerivativeStep3();
        secondDerivative.simplifyConstants();
        // The clone copies the derived state of f', so that state is reset before differentiating
        // a second time.
        secondDerivative.makeAsNotDerived();
        secondDerivative.makeDerivative();
        secondDerivative.eliminateUnarMinuses();
        secondDerivative.simplifyExpression1();
        secondDerivative.simplifyConstants();
        secondDerivative.simplifyConstants();
        secondDerivative.simplifyExpression2();
        secondDerivative.simplifyExpression3();
        firstDerivative.setFirstDerivative(secondDerivative);

        // Critical points are searched strictly inside the interval, with each end pulled in by
        // DX_2. Here they only serve to catch zeros where f touches zero.
        ArrayList<Double> derivativeZeros = expressionSolver.solveEquation(firstDerivative,left+ExpressionSolver.DX_2,right-ExpressionSolver.DX_2);
        // This local set shadows the puncturedPoints field. It starts with both bounds, marked as
        // excluded.
        TreeSet<DelimiterPoint> puncturedPoints = new TreeSet<>();
        puncturedPoints.add(new DelimiterPoint(left,false));
        puncturedPoints.add(new DelimiterPoint(right,false));

        TreeSet<DelimiterPoint> includedPoints = new TreeSet<>();

        // The function adds its own break points, excluded ones to the first set and included ones
        // to the second.
        function.getPuncturedPoints(puncturedPoints, includedPoints,expressionSolver);

        // Included points are merged in so the zero search and the segment split treat them as
        // boundaries too.
        puncturedPoints.addAll(includedPoints);

        TreeSet<DelimiterPoint> zeroPoints = expressionSolver.solveEquationZeros(function, puncturedPoints);

        // derivative zeros where the function itself is zero are zeros too
        for (double zero_point : derivativeZeros) {
            // The tolerance is 0.001. For example, f = x^2 has critical point 0 with f(0) = 0, so
            // 0 is added as an included zero.
            if (Math.abs(this.function.getValue(zero_point)) <= 0.001) {
                if (zero_point > left && zero_point < right) {
                    zeroPoints.add(new DelimiterPoint(zero_point, true));
                }
            }
        }

        // All boundaries and zeros are sorted together, and each adjacent pair becomes a segment.
        // For example, points 0, 1 and 5 give [0,1] and [1,5].
        TreeSet<DelimiterPoint> combine = new TreeSet<>();
        combine.addAll(puncturedPoints);
        combine.addAll(zeroPoints);
        DelimiterPoint _right = null;

        Iterator<DelimiterPoint> iterator = combine.iterator();
        // The two bounds added above keep the set non-empty, so this first next() always has an
        // element.
        DelimiterPoint _left = iterator.next();
        ArrayList<Segment> segments = new ArrayList<>();

        while (iterator.hasNext()) {
            _right = iterator.next();
            segments.add(new Segment(_left, _right));
            _left = _right;
        }

        // The segment list goes to the function along with the solver. The merge below and all
        // results use the list as it comes back.
        function.goToAddConstraints(segments, expressionSolver);

        // Neighbouring segments that share an endpoint marked included on both sides are fused.
        // For example, [0,1] and [1,5] with 1 included in both become [0,5]. After each merge, i
        // is set to -1 so the scan restarts from the first segment. The loop ends after a full
        // pass with no merge.
        if (segments.size() > 1) {
            Segment segmentCurrent = null;
            Segment segmentNext = null;

            for (int i = 0; i < segments.size(); i++) {

                // At i == 0 the current and next segments are the same one, so the first
                // comparison is a segment against itself.
                if (i == 0) {
                    segmentCurrent = segments.get(0);
                }

                segmentNext = segments.get(i);

                if (segmentCurrent.right.value == segmentNext.left.value) {
                    if (segmentCurrent.right.isIncluded && segmentNext.left.isIncluded) {
                        Segment segment = new Segment(segmentCurrent.left, segmentNext.right);
                        // The merged segment is inserted at i before both parts are removed, so it
                        // keeps their place in the order.
                        segments.add(i, segment);
                        segments.remove(segmentCurrent);
                        segments.remove(segmentNext);
                        i = -1;
                    }
                }
                segmentCurrent = segmentNext;
            }
        }

        this.onAnalizerStatus.onTaskComplete(function,"zeros");// publishing zeros
        for (DelimiterPoint point : zeroPoints) {
            zeros.add(point.value);
        }
        // Included break points are checked separately, and any with |f| <= 0.001 are added as
        // zeros.
        for (DelimiterPoint point : includedPoints) {
            double val = function.getValue(point.value);
            if (Math.abs(val) <= 0.001) {
                zeros.add(point.value);
            }
        }

        // The interval bounds are left out, so findAsymptotes never tests them.
        for (Segment segment : segments) {
            if (segment.left.value != left) {
                nonexistentPs.add(segment.left);
            }
            if (segment.right.value != right) {
                nonexistentPs.add(segment.right);
            }
        }

        allowableRange.addAll(segments);

        this.onAnalizerStatus.onTaskComplete(function,"derivatives");
        // This runs after allowableRange and both derivatives are set, because it reads all three.
        calculateDerivativeData();

        this.onAnalizerStatus.onTaskComplete(function,"asymptotes");
        // This runs after nonexistentPs has been filled, because it reads it.
        findAsymptotes(function);// calculating asymptotes
        this.onAnalizerStatus.onTaskComplete(function,"done");
    }

    /**
     * For each segment, writes sign charts of f' and f'' into the lists returned by the segment's
     * getters. Each chart alternates sign, point, sign. For example, segment [0,4] with f' = 0 at
     * 2, negative before and positive after, gives "-", "2.0", "+".
     */
    private void calculateDerivativeData() throws ClassNotFoundException, IOException, ComputationException {
        TreeSet<DelimiterPoint> delims = new TreeSet<>();

        for (Segment segment : allowableRange) {

            ArrayList<String> fDeriv = segment.getFirstDerivativeData();
            ArrayList<String> sDeriv = segment.getSecondDerivativeData();

            {
                // Critical points inside the segment, with each end pulled in by DX_2.
                ArrayList<Double> derivativeZeros = expressionSolver.solveEquation(firstDerivative,segment.left.value+ExpressionSolver.DX_2,segment.right.value-ExpressionSolver.DX_2);
                // delims is reused for both derivatives and for every segment, so it is cleared
                // first.
                delims.clear();
                delims.add(segment.left);
                delims.add(segment.right);

                for (int i = 0; i < derivativeZeros.size(); i++) {
                    delims.add(new DelimiterPoint(derivativeZeros.get(i), true));
                }

                Iterator<DelimiterPoint> iterator = delims.iterator();

                int i = 0;
                while (iterator.hasNext()) {
                    DelimiterPoint first = iterator.next();
                    if (iterator.hasNext()) {
                        // Each subinterval's sign is sampled DX_2 to the right of its left point.
                        // The last point only closes the final subinterval, so it gets no sign. A
                        // value of exactly 0 records "0".
                        double value = firstDerivative.getValue(first.value + ExpressionSolver.DX_2);
                        // Only interior points are written; the segment's own left end is not.
                        if (i != 0) {
                            fDeriv.add(String.valueOf(first.value));
                        }
                        fDeriv.add(value > 0 ? "+" : (value < 0 ? "-" : "0"));
                        i++;
                    }
                }
            }

            {
                // Same scheme for f''. Its roots split the segment into intervals of constant
                // convexity.
                ArrayList<Double> derivativeZeros = expressionSolver.solveEquation(secondDerivative,segment.left.value+ExpressionSolver.DX_2,segment.right.value-ExpressionSolver.DX_2);
                delims.clear();
                delims.add(segment.left);
                delims.add(segment.right);

                for (int i = 0; i < derivativeZeros.size(); i++) {
                    delims.add(new DelimiterPoint(derivativeZeros.get(i), true));
                }

                Iterator<DelimiterPoint> iterator = delims.iterator();

                int i = 0;
                while (iterator.hasNext()) {
                    DelimiterPoint first = iterator.next();
                    if (iterator.hasNext()) {
                        double value = secondDerivative.getValue(first.value + ExpressionSolver.DX_2);
                        if (i != 0) {
                            sDeriv.add(String.valueOf(first.value));
                        }
                        sDeriv.add(value > 0 ? "+" : (value < 0 ? "-" : "0"));
                        i++;
                    }
                }
            }

        }
    }

    /**
     * Finds vertical asymptotes at the excluded inner endpoints and horizontal ones from the
     * limits at plus and minus infinity. For NodeFunction expressions it also looks for oblique
     * lines y = kx + b.
     */
    private void findAsymptotes(Node expression) throws ComputationException {
        ArrayList<DelimiterPoint> delims = new ArrayList<>();
        delims.addAll(nonexistentPs);
        for (int i = 0; i < delims.size(); i++) {
            DelimiterPoint nonExistent = delims.get(i);
            // Included points lie in the domain, so only excluded points are tested.
            if (!nonExistent.isIncluded) {
                double limitL = ExpressionSolver.limit(function, nonExistent.value, '-');
                double limitR = ExpressionSolver.limit(function, nonExistent.value, '+');

                // If either one-sided limit is infinite, the point gets a vertical asymptote.
                // Otherwise it is recorded as a puncture, and this includes NaN limits, because
                // Double.isInfinite is false for NaN.
                if (Double.isInfinite(limitL) || Double.isInfinite(limitR)) {
                    Asymptote asymptote = new Asymptote(nonExistent.value, limitL, limitR);
                    asymptotes.add(asymptote);
                } else {
                    this.puncturedPoints.add(nonExistent.value);
                }
            }
        }

        double limitPos = ExpressionSolver.limit(expression, Double.POSITIVE_INFINITY, '+');
        if (ExpressionSolver.isFinite(limitPos)) {
            // 10E5 is 1,000,000, so this truncates toward zero at six decimals. For example,
            // 0.3333337 becomes 0.333333 and -0.5000009 becomes -0.5.
            limitPos = (long) (limitPos * 10E5) / 10E5;
            Asymptote asymptote = new Asymptote(limitPos);
            asymptotes.add(asymptote);
        }

        double limitNeg = ExpressionSolver.limit(expression, Double.NEGATIVE_INFINITY, '-');
        if (ExpressionSolver.isFinite(limitNeg)) {
            limitNeg = (long) (limitNeg * 10E5) / 10E5;
            // Both limits are truncated the same way, so an equal limit at minus infinity is not
            // added a second time.
            if (limitPos != limitNeg) {
                Asymptote asymptote = new Asymptote(limitNeg);
                asymptotes.add(asymptote);
            }
        }

        // Only NodeFunction can be copied here, so other node kinds stop after the horizontal
        // check.
        if(!(expression instanceof NodeFunction)){
            return;
        }

        // A copy of expression extended with x and the sign '/'. Its limits at plus and minus
        // infinity give the slopes k_p and k_n.
        NodeFunction exp_divide_x = new NodeFunction((NodeFunction) expression);
        exp_divide_x.addChild(new NodeValue(exp_divide_x, "x", false));
        exp_divide_x.addSign('/');

        double k_p = ExpressionSolver.limit(exp_divide_x, Double.POSITIVE_INFINITY, '+');
        double k_n = ExpressionSolver.limit(exp_divide_x, Double.NEGATIVE_INFINITY, '-');

        // A slope of 0 would be a horizontal line, already handled above. A non-finite slope means
        // no oblique asymptote on that side.
        if (ExpressionSolver.isFinite(k_p) && k_p != 0) {
            // A second copy, extended with k and x joined by '-' and '*', gives the intercept b as
            // its limit. A finite b yields the asymptote from k and b.
            NodeFunction exp_b = new NodeFunction((NodeFunction) expression);
            exp_b.addChild(new NodeValue(exp_b, k_p, false));
            exp_b.addSign('-');
            exp_b.addChild(new NodeValue(exp_b, "x", false));
            exp_b.addSign('*');

            double b = ExpressionSolver.limit(exp_b, Double.POSITIVE_INFINITY, '+');

            if (ExpressionSolver.isFinite(b)) {
                Asymptote asymptote = new Asymptote(k_p, b);
                asymptotes.add(asymptote);
            }
        }

        // Mirror of the positive side, using limits at minus infinity.
        if (ExpressionSolver.isFinite(k_n) && k_n != 0) {
            NodeFunction exp_b = new NodeFunction((NodeFunction) expression);
            exp_b.addChild(new NodeValue(exp_b, k_n, false));
            exp_b.addSign('-');
            exp_b.addChild(new NodeValue(exp_b, "x", false));
            exp_b.addSign('*');

            double b = ExpressionSolver.limit(exp_b, Double.NEGATIVE_INFINITY, '-');

            if (ExpressionSolver.isFinite(b)) {
                Asymptote asymptote = new Asymptote(k_n, b);
                asymptotes.add(asymptote);
            }
        }

    }

    /**
     * Returns the field itself, so changes made by a caller show up in the analyzer.
     */
    public CallaviaList getAllowableRange() {
        return allowableRange;
    }

    /**
     * Removable points found by findAsymptotes. This is the field, not the constructor's local set
     * of the same name.
     */
    public ArrayList<Double> getPuncturedPoints() {
        return puncturedPoints;
    }

    /**
     * Holds values from the zero search, from touching critical points and from included break
     * points that evaluate near zero.
     */
    public ArrayList<Double> getZeros() {
        return zeros;
    }

    /**
     * Vertical, horizontal and oblique asymptotes, in the order they were found.
     */
    public ArrayList<Asymptote> getAsyptotes(){
        return asymptotes;
    }
}
