/*
 * Checks that Builder turns text into a tree whose getValue follows precedence, grouping, minus
 * and function rules. It also checks that malformed text fails while parsing, that an unknown
 * function name fails with ComputationException, and that render prints the expected indented
 * tree. The render helper captures that printout by swapping System.out for a buffer.
 */
package callavia.expressionparser;

import callavia.exceptions.ComputationException;
import callavia.exceptions.ParserException;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class BuilderTest {

    private static double valueOf(String text, double x) throws Exception {
        return new Builder().build(text).getValue(x);
    }

    @Test
    public void evaluatesOperatorsPrecedenceMinusAndFunctions() throws Exception {
        // ^ groups right to left: 2^(3^2) = 512, not (2^3)^2 = 64.
        assertEquals(512, valueOf("2^3^2", 0), 1e-9);
        // * and / go left to right: 6/2/2 = 1.5, times x = 2 gives 3, minus 1.5 gives 1.5.
        assertEquals(1.5, valueOf("6/2/2*x-1.5", 2), 1e-9);
        // The minus applies after the power: -(2^2) + 6 = 2.
        assertEquals(2, valueOf("-x^2+3*x", 2), 1e-9);
        // Inside parentheses the minus is part of the base: (-3)^2 = 9.
        assertEquals(9, valueOf("(-x)^2", 3), 1e-9);
        assertEquals(-4, valueOf("-(x+1)*2", 1), 1e-9);
        assertEquals(1, valueOf("sin(x)^2+cos(x)^2", 0.7), 1e-9);
        assertEquals(1, valueOf("tan(x)*ctg(x)", 0.5), 1e-9);
        assertEquals(6, valueOf("log10(100)+log2(8)+log(E)", 0), 1e-9);
        assertEquals(10, valueOf("sqrt(16)+abs(-3)+ceil(1.2)+floor(1.8)", 0), 1e-9);
        // assertEquals on doubles counts NaN as equal to NaN, so the delta can be 0.
        assertEquals(Double.NaN, valueOf("sqrt(x)", -4), 0);
        assertEquals(Math.PI / 2, valueOf("asin(1)+acos(1)", 0), 1e-9);
        assertEquals(Math.E, valueOf("exp(1)", 0), 1e-9);
        assertEquals(1 / Math.E, valueOf("ch(1)-sh(1)", 0), 1e-9);
        // 1 + 1 + (pi/2 - pi/4) = 2 + pi/4.
        assertEquals(2 + Math.PI / 4, valueOf("sec(0)+cosec(PI/2)+acot(1)", 0), 1e-9);
        assertEquals(Double.POSITIVE_INFINITY, valueOf("1/x", 0), 0);
    }

    @Test
    public void malformedTextThrowsParserException() throws Exception {
        // The cases are an unclosed parenthesis, a function without parentheses, and a number
        // written directly before x.
        for (String text : new String[]{"(x+1", "sin x", "2x+1", "2x"}) {
            try {
                new Builder().build(text);
                fail(text);
            } catch (ParserException expected) {
            }
        }
    }

    @Test(expected = ComputationException.class)
    public void unknownFunctionThrowsComputationException() throws Exception {
        // The unknown name is reported as a ComputationException, not as a ParserException.
        valueOf("y(x)", 1);
    }

    @Test
    public void rendersTheTree() throws Exception {
        String n = System.lineSeparator();
        assertEquals("-function :  signs : [] negated : false" + n
                + "    -function :  signs : [*] negated : false" + n
                + "        -value : 2.0 negated : false" + n
                + "        -function :  signs : [+] negated : false" + n
                + "            -value : x negated : false" + n
                + "            -value : 1.0 negated : false" + n, render(new Builder().build("2*(x+1)")));
    }

    static String render(Node node) {
        PrintStream out = System.out;
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        // The finally block restores the original stream even if render throws, so later output is
        // not lost.
        System.setOut(new PrintStream(text));
        try {
            node.render("");
        } finally {
            System.setOut(out);
        }
        return text.toString();
    }
}
