/*
 * Tests ExpressionSolver on small parsed expressions: roots inside a range, in-place filtering of
 * segments by the sign of the function, one-sided limits at finite and infinite points, and a
 * derivative at a point. An unsupported limit direction must raise ComputationException.
 */
package callavia.math;

import callavia.exceptions.ComputationException;
import callavia.expressionparser.Builder;
import callavia.expressionparser.Node;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class ExpressionSolverTest {

    private final ExpressionSolver solver = new ExpressionSolver();

    @Test
    public void solvesEquationAndInequation() throws Exception {
        Node function = new Builder().build("x^2-4");
        // Both roots of x^2-4 lie in [-10, 10] and are expected in ascending order.
        assertEquals(Arrays.asList(-2.0, 2.0), solver.solveEquation(function, -10, 10));
        // Narrowing the range to [0, 10] drops the root at -2.
        assertEquals(Arrays.asList(2.0), solver.solveEquation(function, 0, 10));
        assertEquals(Arrays.asList(300.0), solver.solveEquation(new Builder().build("x-300"), 250, 350));
        ArrayList<Segment> positive = new ArrayList<>(Arrays.asList(
                new Segment(-10, -2), new Segment(-2, 2), new Segment(2, 10)));
        // The copy lets the same three segments be filtered once for each sign, because
        // solveInequation changes the list it is given.
        ArrayList<Segment> negative = new ArrayList<>(positive);
        solver.solveInequation(function, positive, true);
        solver.solveInequation(function, negative, false);
        // x^2-4 is positive outside [-2, 2], so only the two outer segments remain.
        assertEquals("[(-10.0 , -2.0), (2.0 , 10.0)]", positive.toString());
        assertEquals("[(-2.0 , 2.0)]", negative.toString());
    }

    @Test
    public void limitsAndDerivativeAtPoint() throws Exception {
        Node function = new Builder().build("(2*x+1)/x");
        // Near 0 from the left, (2x+1)/x has a numerator near 1 over a tiny negative denominator,
        // so the limit is exactly negative infinity.
        assertEquals(Double.NEGATIVE_INFINITY, ExpressionSolver.limit(function, 0, '-'), 0);
        assertEquals(Double.POSITIVE_INFINITY, ExpressionSolver.limit(function, 0, '+'), 0);
        assertEquals(2.0, ExpressionSolver.limit(function, Double.POSITIVE_INFINITY, '+'), 1e-4);
        assertEquals(2.0, ExpressionSolver.limit(function, Double.NEGATIVE_INFINITY, '-'), 1e-4);
        // (2x+1)/x equals 2+1/x, whose derivative -1/x^2 gives -1/4 at x=2.
        assertEquals(-0.25, solver.getFirstDerivativeAtPoint(function, 2), 1e-6);
        assertEquals(30000.0, ExpressionSolver.limit(new Builder().build("x"), 30000, '+'), 1e-4);
        assertEquals(0.0, ExpressionSolver.limit(new Builder().build("exp(x)"), Double.NEGATIVE_INFINITY, '-'), 0);
        assertEquals(5.0, ExpressionSolver.limit(new Builder().build("5"), Double.POSITIVE_INFINITY, '+'), 0);
    }

    @Test(expected = ComputationException.class)
    public void limitRejectsOtherDirections() throws Exception {
        // '*' is neither '+' nor '-', so the limit call is expected to fail.
        ExpressionSolver.limit(new Builder().build("x"), 1, '*');
    }
}
