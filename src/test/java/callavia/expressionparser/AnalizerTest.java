/*
 * Checks Analizer end to end on parsed text. Derivative trees are compared with closed forms, with
 * the numeric derivative from ExpressionSolver, and with the rendered tree after simplification.
 * The tests then check domain segments, zeros, holes, asymptotes and the per-segment sign tables
 * of f' and f''. Building an Analizer is what makes getFirstDerivative usable on the parsed tree,
 * so every derivative test goes through derived.
 */
package callavia.expressionparser;

import callavia.feedback.OnAnalizerStatus;
import callavia.math.Asymptote;
import callavia.math.ExpressionSolver;
import callavia.math.Segment;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class AnalizerTest {

    /**
     * Discards every stage report, for tests that do not check stages.
     */
    private static final OnAnalizerStatus QUIET = (expression, taskName) -> { };

    private static Node derived(String text) throws Exception {
        Node function = new Builder().build(text);
        // The Analizer itself is discarded; only its effect on function is used.
        new Analizer(function, -10, 10, QUIET);
        return function;
    }

    private static void assertDerivatives(String text, double x, double first, double second) throws Exception {
        Node function = derived(text);
        // The second derivative is the derivative of the first-derivative node, and both are
        // checked to 1e-9.
        assertEquals(text, first, function.getFirstDerivative().getValue(x), 1e-9);
        assertEquals(text, second, function.getFirstDerivative().getFirstDerivative().getValue(x), 1e-9);
    }

    @Test
    public void derivativesOfProductQuotientChainAndPower() throws Exception {
        double x = 0.7;
        // The cases cover a minus on a product, a quotient, the chain rule through log(cos(x)),
        // and a power with x in base and exponent, where f' = x^x(ln x + 1) and f'' = x^x((ln x +
        // 1)^2 + 1/x).
        assertDerivatives("-x*sin(x)", x, -Math.sin(x) - x * Math.cos(x), -2 * Math.cos(x) + x * Math.sin(x));
        assertDerivatives("(x^2+1)/x", x, 1 - 1 / (x * x), 2 / (x * x * x));
        assertDerivatives("log(cos(x))", x, -Math.tan(x), -1 / (Math.cos(x) * Math.cos(x)));
        double power = Math.pow(x, x);
        double log = Math.log(x) + 1;
        assertDerivatives("x^x", x, power * log, power * (log * log + 1 / x));
    }

    @Test
    public void derivativeOfEveryFunction() throws Exception {
        // One sum holds every function with a derivative rule, plus 2^x^2 for a constant base. The
        // points 0.3 and 0.6 keep log, sqrt, asin and acos(x/2) inside their domains and away from
        // the integers where ceil and floor jump.
        Node function = derived("-x^2+sin(x)+cos(x)+log(x)+log2(x)+log10(x)+sqrt(x)+abs(x-1)+asin(x)+acos(x/2)"
                + "+atan(x)+sh(x)+ch(x)+ceil(x)+floor(x)+2^x^2");
        ExpressionSolver solver = new ExpressionSolver();
        Node first = function.getFirstDerivative();
        for (double x : new double[]{0.3, 0.6}) {
            assertEquals(solver.getFirstDerivativeAtPoint(function, x), first.getValue(x), 1e-6);
            // The second derivative gets 1e-5, since it is compared with a numeric derivative of
            // the already derived tree.
            assertEquals(solver.getFirstDerivativeAtPoint(first, x), first.getFirstDerivative().getValue(x), 1e-5);
        }
    }

    @Test
    public void derivativesAreSimplified() throws Exception {
        String n = System.lineSeparator();
        // Each rendered line gives the node's function (empty for a plain group), its signs and
        // its minus flag, indented four spaces per level.
        String root = "-function :  signs : [] negated : false" + n;
        // 3*x^2+5 derives to 3*(2*x): the zero from 5 is dropped and the exponent 1 and factor 1
        // vanish.
        assertEquals(root + "    -function :  signs : [*] negated : false" + n
                + "        -value : 3.0 negated : false" + n
                + "        -function :  signs : [*] negated : false" + n
                + "            -value : 2.0 negated : false" + n
                + "            -value : x negated : false" + n,
                BuilderTest.render(derived("3*x^2+5").getFirstDerivative()));
        // x*x gives 1*x + x*1, simplified to x+x; deriving again gives 1+1, folded to the single
        // value 2.0.
        Node square = derived("x*x").getFirstDerivative();
        assertEquals(root + "    -function :  signs : [+] negated : false" + n
                + "        -value : x negated : false" + n
                + "        -value : x negated : false" + n, BuilderTest.render(square));
        assertEquals(root + "    -value : 2.0 negated : false" + n, BuilderTest.render(square.getFirstDerivative()));
    }

    private static String range(Analizer analizer) {
        // Segments print with a round bracket at an open end and a square one at a closed end.
        return new ArrayList<Segment>(analizer.getAllowableRange()).toString();
    }

    @Test
    public void analysesHoleAsymptotesAndSignTables() throws Exception {
        List<String> stages = new ArrayList<>();
        // x/x/(x-2) has a hole at 0, where x/x is undefined, and a vertical asymptote at 2.
        Analizer analizer = new Analizer(new Builder().build("x/x/(x-2)"), -10, 10,
                (expression, taskName) -> stages.add(taskName));
        assertEquals(Arrays.asList("odz", "zeros", "derivatives", "asymptotes", "done"), stages);
        // The range is split at the hole 0 as well as at the asymptote 2.
        assertEquals("[(-10.0 , 0.0), (0.0 , 2.0), (2.0 , 10.0)]", range(analizer));
        assertEquals("[]", analizer.getZeros().toString());
        assertEquals("[0.0]", analizer.getPuncturedPoints().toString());
        List<Asymptote> asymptotes = analizer.getAsyptotes();
        assertEquals(2, asymptotes.size());
        assertEquals(2.0, asymptotes.get(0).x, 0);
        assertEquals(Double.NEGATIVE_INFINITY, asymptotes.get(0).limitLeft, 0);
        assertEquals(Double.POSITIVE_INFINITY, asymptotes.get(0).limitRight, 0);
        assertEquals(0.0, asymptotes.get(1).y, 0);
        // Off the hole f = 1/(x-2), so f' = -1/(x-2)^2 is negative everywhere, while f'' =
        // 2/(x-2)^3 turns positive only right of 2.
        assertEquals("[[-], [-], [-]]", signs(analizer, true));
        assertEquals("[[-], [-], [+]]", signs(analizer, false));
        analizer = new Analizer(new Builder().build("x^3-3*x"), -10, 10, QUIET);
        // f' = 3x^2-3 is zero at -1 and 1 and f'' = 6x at 0; each table alternates sign, point,
        // sign.
        assertEquals("[[+, -1.0, -, 1.0, +]]", signs(analizer, true));
        assertEquals("[[-, 0.0, +]]", signs(analizer, false));
        analizer = new Analizer(new Builder().build("30000+1/x"), -10, 10, QUIET);
        // The horizontal asymptote follows the constant term 30000.
        assertEquals(30000.0, analizer.getAsyptotes().get(1).y, 0);
    }

    private static String signs(Analizer analizer, boolean first) {
        List<List<String>> signs = new ArrayList<>();
        for (Segment segment : analizer.getAllowableRange()) {
            signs.add(first ? segment.getFirstDerivativeData() : segment.getSecondDerivativeData());
        }
        return signs.toString();
    }

    @Test
    public void domainOfLogSqrtAsinAndPowerDivisor() throws Exception {
        Analizer log = new Analizer(new Builder().build("log(x)"), -10, 10, QUIET);
        // log excludes 0 from the domain, has its zero at 1 and falls to minus infinity right of
        // 0.
        assertEquals("[(0.0 , 10.0)]", range(log));
        assertEquals("[1.0]", log.getZeros().toString());
        assertEquals(Double.NEGATIVE_INFINITY, log.getAsyptotes().get(0).limitRight, 0);
        Analizer sqrtOfLog = new Analizer(new Builder().build("sqrt(log(x))"), -10, 10, QUIET);
        // Requiring log(x) >= 0 under sqrt closes the domain at 1.
        assertEquals("[[1.0 , 10.0)]", range(sqrtOfLog));
        assertEquals("[1.0]", sqrtOfLog.getZeros().toString());
        Analizer asin = new Analizer(new Builder().build("asin(x)"), -2, 2, QUIET);
        // Both asin bounds come from x-1 and x+1 and are included, so the segment is closed.
        assertEquals("[[-1.0 , 1.0]]", range(asin));
        assertEquals("[0.0]", asin.getZeros().toString());
        Analizer tan = new Analizer(new Builder().build("tan(x)"), -2, 2, QUIET);
        // tan is rewritten to sin/cos, so the zeros of cos at plus and minus pi/2 split the range.
        assertEquals("[(-2.0 , -1.5707963), (-1.5707963 , 1.5707963), (1.5707963 , 2.0)]", range(tan));
        // The divisor x^2 touches zero without a sign change, so the break at 0 comes from its
        // base x; both one-sided limits are plus infinity.
        Analizer square = new Analizer(new Builder().build("1/(x^2)"), -10, 10, QUIET);
        assertEquals("[(-10.0 , 0.0), (0.0 , 10.0)]", range(square));
        assertEquals(Double.POSITIVE_INFINITY, square.getAsyptotes().get(0).limitLeft, 0);
    }
}
