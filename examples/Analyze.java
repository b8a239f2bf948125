/*
 * Parses a function of x from the first argument and analyses it over the range given by the
 * second and third, printing each stage name as the analysis reports it. It then prints each
 * allowable segment with its f' and f'' sign data, the zeros, the holes and the asymptotes, and
 * evaluates both derivatives at the middle of the range. Parse and computation errors print only
 * their message.
 */
import callavia.exceptions.ComputationException;
import callavia.exceptions.ParserException;
import callavia.expressionparser.Analizer;
import callavia.expressionparser.Builder;
import callavia.expressionparser.Node;
import callavia.math.Asymptote;
import callavia.math.Segment;

/**
 * Analyses a function of x on a range: java -cp target/classes examples/Analyze.java "1/x" -10 10
 */
public class Analyze {

    public static void main(String[] args) throws Exception {
        // The bounds are parsed outside the try, so a missing or non-numeric bound escapes main as
        // an exception instead of printing a message.
        double left = Double.parseDouble(args[1]);
        double right = Double.parseDouble(args[2]);
        try {
            Node function = new Builder().build(args[0]);
            // The callback ignores the expression and prints only the stage name.
            Analizer analizer = new Analizer(function, left, right,
                    (expression, taskName) -> System.out.println("stage: " + taskName));
            for (Segment segment : analizer.getAllowableRange()) {
                System.out.println("segment " + segment + " f' " + segment.getFirstDerivativeData()
                        + " f'' " + segment.getSecondDerivativeData());
            }
            System.out.println("zeros: " + analizer.getZeros());
            System.out.println("holes: " + analizer.getPuncturedPoints());
            for (Asymptote asymptote : analizer.getAsyptotes()) {
                // An asymptote's text can span lines, so newlines become spaces to keep one
                // asymptote per line.
                System.out.println("asymptote: " + asymptote.toString().replace('\n', ' '));
            }
            // For the range -10 to 10 this is 0.0; nothing checks it against the allowable range.
            double middle = (left + right) / 2;
            System.out.println("f'(" + middle + ") = " + function.getFirstDerivative().getValue(middle));
            System.out.println("f''(" + middle + ") = "
                    + function.getFirstDerivative().getFirstDerivative().getValue(middle));
        } catch (ParserException | ComputationException e) {
            System.out.println(e.getMessage());
        }
    }
}
