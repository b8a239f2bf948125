/*
 * Checks Segment.getIntersection for overlapping, nested and disjoint segments. A segment built
 * from two numbers prints with open brackets, while the four-argument form sets inclusion per
 * bound.
 */
package callavia.math;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class SegmentTest {

    @Test
    public void intersectsOverlappingNestedAndDisjointSegments() {
        Segment wide = new Segment(0, 10, true, false);
        assertEquals("(3.0 , 10.0)", new Segment(3, 12).getIntersection(wide).toString());
        assertEquals("(-2.0 , 5.0)", new Segment(-2, 5).getIntersection(new Segment(-5, 8)).toString());
        // The closed left bound of wide carries over whichever segment the method is called on.
        assertEquals("[0.0 , 10.0)", wide.getIntersection(new Segment(-1, 11)).toString());
        assertEquals("[0.0 , 10.0)", new Segment(-1, 11).getIntersection(wide).toString());
        assertEquals("(0.0 , 4.0)", new Segment(-1, 4).getIntersection(new Segment(0, 10)).toString());
        // Segments that do not overlap give null.
        assertNull(wide.getIntersection(new Segment(11, 12)));
    }
}
