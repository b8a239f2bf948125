/*
 * Checks that Segment and Asymptote results produced by Analizer over [-10, 10] survive a round
 * trip through their text forms. Each object is rebuilt from its own text and compared field by
 * field or by its text again.
 */
package callavia.math;

import callavia.collections.CallaviaList;
import callavia.expressionparser.Analizer;
import callavia.expressionparser.Builder;
import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

public class ResultsAsTextTest {

    private static Analizer analyse(String text) throws Exception {
        // The callback does nothing, so only the returned analysis matters.
        return new Analizer(new Builder().build(text), -10, 10, (expression, taskName) -> { });
    }

    @Test
    public void segmentsReadBackFromFullText() throws Exception {
        // sqrt(x^2-1) is defined only where |x| >= 1, which gives the two segments indexed below.
        CallaviaList range = analyse("sqrt(x^2-1)-1").getAllowableRange();
        for (Segment segment : range) {
            Segment read = new Segment(segment.getFullText());
            assertEquals(segment.left.value, read.left.value, 0);
            assertEquals(segment.right.value, read.right.value, 0);
            assertEquals(segment.left.isIncluded, read.left.isIncluded);
            assertEquals(segment.right.isIncluded, read.right.isIncluded);
            // Derivative data must also survive the text round trip, not just the bounds.
            assertEquals(segment.getFirstDerivativeData(), read.getFirstDerivativeData());
            assertEquals(segment.getSecondDerivativeData(), read.getSecondDerivativeData());
        }
        // The list text is the full texts of its two segments joined by "l".
        assertEquals(range.get(0).getFullText() + "l" + range.get(1).getFullText(), range.toString());
        // -x^2 is never positive, so log has no allowed range and the list text is empty.
        assertEquals("", analyse("log(-x^2)").getAllowableRange().toString());
        Segment closed = new Segment(0, 1, true, true);
        // The derivative entry is added by hand so that closed bounds and stored strings are also
        // round-tripped.
        closed.getFirstDerivativeData().add("sin(x)");
        assertEquals(closed.getFullText(), new Segment(closed.getFullText()).getFullText());
    }

    @Test
    public void asymptotesReadBackFromText() throws Exception {
        ArrayList<Asymptote> asymptotes = analyse("1/x^2+1").getAsyptotes();
        asymptotes.addAll(analyse("(x^2+1)/x-2").getAsyptotes());
        asymptotes.addAll(analyse("exp(1/x)-1").getAsyptotes());
        asymptotes.addAll(analyse("log(x)").getAsyptotes());
        asymptotes.addAll(analyse("log(-x)").getAsyptotes());
        assertEquals(Asymptote.AsymptoteType.HORIZONTAL, asymptotes.get(1).type);
        // (x^2+1)/x-2 equals x+1/x-2, giving an oblique asymptote y=x-2 with intercept -2.
        assertEquals(-2.0, asymptotes.get(3).b, 0);
        for (Asymptote asymptote : asymptotes) {
            assertEquals(asymptote.toString(), new Asymptote(asymptote.toString()).toString());
        }
    }
}
