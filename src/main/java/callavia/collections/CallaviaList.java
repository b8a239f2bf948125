package callavia.collections;

import callavia.math.Segment;

import java.util.ArrayList;

public class CallaviaList extends ArrayList<Segment> {
    @Override
    public String toString() {
        // Joins the segments' full texts with "l", e.g. texts A, B, C give "AlBlC"; an empty list
        // gives "".
        String s = "";
        int size = size();
        if (size == 0) {
            return s;
        }
        for (int i = 0; i < size - 1; i++) {
            s += get(i).getFullText() + "l";
        }
        s += get(size - 1).getFullText();
        return s;
    }
}
