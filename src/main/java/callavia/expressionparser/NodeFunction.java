package callavia.expressionparser;

import callavia.exceptions.ComputationException;
import callavia.math.CallaviaMath;
import callavia.math.DelimiterPoint;
import callavia.math.ExpressionSolver;
import callavia.math.Segment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Inner node of the expression tree: children joined by signs, sign i between child i and child
 * i + 1, with a function applied to the result; function "" is a plain parenthesis group.
 */
public class NodeFunction extends Node {

    /**
     * The one-letter code Builder.prepareExpression writes, e.g. a for sin; Node's function is
     * the original text instead.
     */
    private String function;
    private ArrayList<Node> children = new ArrayList<>();
    private ArrayList<Character> signs = new ArrayList<>();

    public NodeFunction(Node parent, String function, boolean uMinus) {
        super(parent, uMinus);
        this.function = function;
    }

    /**
     * Holds node as its one operand, for the caller to add signs and children after it; node
     * keeps its parent.
     */
    public NodeFunction(NodeFunction node) {
        super(null, false);
        this.function = "";
        children.add(node);
    }

    @Override
    public void render(String whiteSpace) {
        System.out.println(whiteSpace + "-function : " + function + " signs : " + signs
                + " negated : " + uMinus);
        for (Node child : children) {
            child.render(whiteSpace + "    ");
        }
    }

    @Override
    public Node addChild(Node child) {
        children.add(child);
        return child;
    }

    public void addSign(char sign) {
        signs.add(sign);
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public double getValue(double x) throws ComputationException {
        ArrayList<Double> values = new ArrayList<>();
        ArrayList<Character> operations = new ArrayList<>(signs);
        for (Node child : children) {
            values.add(child.getValue(x));
        }
        // ^ first, right to left; a minus on the base negates the power, so -x^2 is -(x^2).
        for (int i = operations.size() - 1; i >= 0; i--) {
            if (operations.get(i) == '^') {
                boolean negated = children.get(i).isNegated();
                double power = Math.pow(negated ? -values.get(i) : values.get(i), values.remove(i + 1));
                values.set(i, negated ? -power : power);
                operations.remove(i);
            }
        }
        for (int i = 0; i < operations.size(); ) {
            char sign = operations.get(i);
            if (sign == '*' || sign == '/') {
                double right = values.remove(i + 1);
                values.set(i, sign == '*' ? values.get(i) * right : values.get(i) / right);
                operations.remove(i);
            } else {
                i++;
            }
        }
        double value = values.get(0);
        for (int i = 0; i < operations.size(); i++) {
            value = operations.get(i) == '+' ? value + values.get(i + 1) : value - values.get(i + 1);
        }
        value = applyFunction(value);
        return isNegated() ? -value : value;
    }

    private double applyFunction(double value) throws ComputationException {
        switch (function) {
            case "":
                return value;
            case SIN:
                return Math.sin(value);
            case COS:
                return Math.cos(value);
            case LN:
                return Math.log(value);
            case LOG2:
                return CallaviaMath.log2(value);
            case LOG10:
                return Math.log10(value);
            case SQRT:
                return CallaviaMath.sqrt(value);
            case "g": // abs
                return Math.abs(value);
            case ACOS:
                return Math.acos(value);
            case ASIN:
                return Math.asin(value);
            case ATAN:
                return Math.atan(value);
            case "l": // ceil
                return Math.ceil(value);
            case "m": // floor
                return Math.floor(value);
            case SH:
                return Math.sinh(value);
            case CH:
                return Math.cosh(value);
            default:
                throw new ComputationException("unknown function " + function);
        }
    }

    @Override
    public boolean isFunction() {
        return !function.isEmpty();
    }

    @Override
    public boolean hasFunctions() {
        for (Node child : children) {
            if (child.hasFunctions()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setDescription(String description) {
    }

    /**
     * Rewrites the functions Node has no code for into those it has: tan, cot, sec, cosec, exp
     * and acot; abs, ceil and floor stay.
     */
    @Override
    public void goAndReplace() throws IOException, ClassNotFoundException {
        for (Node child : children) {
            child.goAndReplace();
        }
        switch (function) {
            case "h": // tan(u) = sin(u) / cos(u)
                become(group("", "/", group(SIN, "", copyArgument()), group(COS, "", copyArgument())));
                break;
            case "o": // cot(u) = cos(u) / sin(u)
                become(group("", "/", group(COS, "", copyArgument()), group(SIN, "", copyArgument())));
                break;
            case "q": // sec(u) = 1 / cos(u)
                become(group("", "/", value(1), group(COS, "", copyArgument())));
                break;
            case "r": // cosec(u) = 1 / sin(u)
                become(group("", "/", value(1), group(SIN, "", copyArgument())));
                break;
            case "n": // exp(u) = E^(u)
                become(group("", "^", value(Math.E), copyArgument()));
                break;
            case "p": // acot(u) = PI / 2 - atan(u)
                become(group("", "/-", value(Math.PI), value(2), group(ATAN, "", copyArgument())));
                break;
            default:
                break;
        }
    }

    /**
     * Children add their points first, then the zeros of each divisor and of a log argument are
     * excluded, and those of a sqrt argument and the ends of an asin or acos argument included.
     */
    @Override
    public void getPuncturedPoints(TreeSet<DelimiterPoint> puncturedPoints,
            TreeSet<DelimiterPoint> includedPoints, ExpressionSolver solver)
            throws ComputationException, ClassNotFoundException, IOException {
        for (Node child : children) {
            child.getPuncturedPoints(puncturedPoints, includedPoints, solver);
        }
        for (int i = 1; i < children.size(); i++) {
            if (signs.get(i - 1) == '/') {
                // For a divisor b^c the zeros of b, since x^2 has no sign change for the solver.
                Node divisor = children.get(i);
                while (divisor instanceof NodeFunction && ((NodeFunction) divisor).isPower()) {
                    divisor = ((NodeFunction) divisor).children.get(0);
                }
                solver.solveEquationNonExistent(divisor, puncturedPoints, false);
            }
        }
        switch (function) {
            case LN:
            case LOG10:
            case LOG2:
                solver.solveEquationNonExistent(getArgument(), puncturedPoints, false);
                break;
            case SQRT:
                addIncludedPoints(getArgument(), puncturedPoints, includedPoints, solver);
                break;
            case ASIN:
            case ACOS:
                addIncludedPoints(getArgumentMinus(1), puncturedPoints, includedPoints, solver);
                addIncludedPoints(getArgumentMinus(-1), puncturedPoints, includedPoints, solver);
                break;
            default:
                break;
        }
    }

    private static void addIncludedPoints(Node expression, TreeSet<DelimiterPoint> puncturedPoints,
            TreeSet<DelimiterPoint> includedPoints, ExpressionSolver solver) throws ComputationException {
        TreeSet<DelimiterPoint> points = new TreeSet<>(puncturedPoints);
        solver.solveEquationNonExistent(expression, points, true);
        for (DelimiterPoint point : points) {
            if (point.isIncluded) {
                includedPoints.add(point);
            }
        }
    }

    /**
     * Removes the segments where a log argument is not positive, a sqrt argument is negative or
     * an asin or acos argument is outside [-1, 1].
     */
    @Override
    public void goToAddConstraints(ArrayList<Segment> segments, ExpressionSolver solver)
            throws ComputationException {
        for (Node child : children) {
            child.goToAddConstraints(segments, solver);
        }
        switch (function) {
            case LN:
            case LOG10:
            case LOG2:
            case SQRT:
                solver.solveInequation(getArgument(), segments, true);
                break;
            case ASIN:
            case ACOS:
                solver.solveInequation(getArgumentMinus(1), segments, false);
                solver.solveInequation(getArgumentMinus(-1), segments, true);
                break;
            default:
                break;
        }
    }

    /**
     * Each run of children joined by ^ becomes one group child: a*b^c becomes a*(b^c).
     */
    @Override
    public void wrapWithParenthesesPowerGroups() {
        wrapRuns("^");
        for (Node child : children) {
            child.wrapWithParenthesesPowerGroups();
        }
    }

    /**
     * Each run joined by * or / becomes one group child, so a level that holds + or - holds only
     * terms: a+b*c becomes a+(b*c).
     */
    @Override
    public void prepareToBeDerivativeStep1() {
        wrapRuns("*/");
        for (Node child : children) {
            child.prepareToBeDerivativeStep1();
        }
    }

    /**
     * Splits a product, quotient or power of more than two children into nested pairs, left to
     * right for * and /, right to left for ^, so that every group applies one operation.
     */
    @Override
    public void prepareToBeDerivativeStep2() {
        if (signs.size() > 1 && !signs.contains('+') && !signs.contains('-')) {
            int split = Math.max(signs.lastIndexOf('*'), signs.lastIndexOf('/'));
            if (split < 0) {
                split = 0;
            }
            if (split + 1 < signs.size()) {
                wrap(split + 1, children.size() - 1);
            }
            if (split > 0) {
                wrap(0, split);
            }
        }
        for (Node child : children) {
            child.prepareToBeDerivativeStep2();
        }
    }

    /**
     * A group holding one child, with no function and no minus, gives way to that child.
     */
    @Override
    public void prepareToBeDerivativeStep3() {
        for (int i = 0; i < children.size(); i++) {
            Node child = children.get(i);
            if (child instanceof NodeFunction && !child.isFunction() && !child.isNegated()
                    && ((NodeFunction) child).children.size() == 1) {
                Node only = ((NodeFunction) child).children.get(0);
                only.setParent(this);
                children.set(i, only);
                i--;
            } else {
                child.prepareToBeDerivativeStep3();
            }
        }
    }

    /**
     * Each subtree that does not depend on x becomes one NodeValue with its value.
     */
    @Override
    public void simplifyConstants() throws ComputationException {
        for (int i = 0; i < children.size(); i++) {
            Node child = children.get(i);
            if (child.hasFunctions()) {
                child.simplifyConstants();
            } else if (child instanceof NodeFunction) {
                children.set(i, new NodeValue(this, child.getValue(0), false));
            }
        }
    }

    /**
     * Drops terms that are 0; a product with a factor 0 becomes 0.
     */
    @Override
    public void simplifyExpression1() throws ComputationException {
        for (Node child : children) {
            child.simplifyExpression1();
        }
        if (hasOnly("*/")) {
            for (int i = 0; i < children.size(); i++) {
                if ((i == 0 || signs.get(i - 1) == '*') && isConstant(children.get(i), 0)) {
                    children.clear();
                    signs.clear();
                    children.add(new NodeValue(this, 0, false));
                    return;
                }
            }
        } else if (hasOnly("+-")) {
            for (int i = children.size() - 1; i > 0; i--) {
                if (isConstant(children.get(i), 0)) {
                    children.remove(i);
                    signs.remove(i - 1);
                }
            }
            if (hasOnly("+-") && signs.get(0) == '+' && isConstant(children.get(0), 0)) {
                children.remove(0);
                signs.remove(0);
            }
        }
    }

    /**
     * Drops factors, divisors and exponents equal to 1.
     */
    @Override
    public void simplifyExpression2() throws ComputationException {
        for (Node child : children) {
            child.simplifyExpression2();
        }
        if (hasOnly("*/")) {
            for (int i = children.size() - 1; i > 0; i--) {
                if (isConstant(children.get(i), 1)) {
                    children.remove(i);
                    signs.remove(i - 1);
                }
            }
            if (hasOnly("*/") && signs.get(0) == '*' && isConstant(children.get(0), 1)) {
                children.remove(0);
                signs.remove(0);
            }
        } else if (hasOnly("^")) {
            while (hasOnly("^") && isConstant(children.get(children.size() - 1), 1)) {
                children.remove(children.size() - 1);
                signs.remove(signs.size() - 1);
            }
        }
    }

    /**
     * Unwraps groups of one child.
     */
    @Override
    public void simplifyExpression3() throws ComputationException {
        prepareToBeDerivativeStep3();
    }

    /**
     * Turns the node into its derivative in place; the passes before it leave one operation a
     * group, or a sum.
     */
    @Override
    public void makeDerivative() throws ClassNotFoundException, IOException, ComputationException {
        if (isDerived) {
            return;
        }
        if (isFunction()) {
            // chain rule: f(u)' = f'(u) * u'
            NodeFunction argument = copyArgument();
            argument.makeDerivative();
            become(group("", "*", getFunctionDerivative(), argument));
        } else if (signs.isEmpty() || signs.get(0) == '+' || signs.get(0) == '-') {
            for (Node child : children) {
                child.makeDerivative();
            }
        } else {
            Node u = children.get(0);
            Node v = children.get(1);
            switch (signs.get(0)) {
                case '*': // u'v + uv'
                    become(group("", "+", group("", "*", derive(u), v.getClone()),
                            group("", "*", u, derive(v))));
                    break;
                case '/': // (u'v - uv') / v^2
                    become(group("", "/", group("", "-", group("", "*", derive(u), v.getClone()),
                            group("", "*", u, derive(v))), group("", "^", v, value(2))));
                    break;
                default:
                    if (!v.hasFunctions()) { // u^c: c * u^(c-1) * u'
                        double c = v.getValue(0);
                        become(group("", "**", value(c), group("", "^", u, value(c - 1)), derive(u)));
                    } else if (!u.hasFunctions()) { // c^v: c^v * ln(c) * v'
                        double c = u.getValue(0);
                        become(group("", "**", group("", "^", u, v), value(Math.log(c)), derive(v)));
                    } else { // u^v: u^v * (v' * ln(u) + v * u' / u)
                        become(group("", "*", group("", "^", u, v), group("", "+",
                                group("", "*", derive(v), group(LN, "", u.getClone())),
                                group("", "*/", v.getClone(), derive(u), u.getClone()))));
                    }
                    break;
            }
        }
        isDerived = true;
    }

    /**
     * f'(u) for this node's function f and argument u.
     */
    private Node getFunctionDerivative() throws ClassNotFoundException, IOException, ComputationException {
        switch (function) {
            case SIN:
                return group(COS, "", copyArgument());
            case COS:
                return group("", "*", value(-1), group(SIN, "", copyArgument()));
            case LN:
                return group("", "/", value(1), copyArgument());
            case LOG2:
                return group("", "//", value(1), copyArgument(), value(Math.log(2)));
            case LOG10:
                return group("", "//", value(1), copyArgument(), value(Math.log(10)));
            case SQRT:
                return group("", "/", value(0.5), group(SQRT, "", copyArgument()));
            case "g": // abs(u)' = u' * u / abs(u)
                return group("", "/", copyArgument(), group("g", "", copyArgument()));
            case ASIN:
                return group("", "/", value(1), group(SQRT, "-", value(1), group("", "^", copyArgument(), value(2))));
            case ACOS:
                return group("", "/", value(-1), group(SQRT, "-", value(1), group("", "^", copyArgument(), value(2))));
            case ATAN:
                return group("", "/", value(1), group("", "+", value(1), group("", "^", copyArgument(), value(2))));
            case "l": // ceil
            case "m": // floor
                return value(0);
            case SH:
                return group(CH, "", copyArgument());
            case CH:
                return group(SH, "", copyArgument());
            default:
                throw new ComputationException("unknown function " + function);
        }
    }

    @Override
    public void makeAsNotDerived() {
        isDerived = false;
        for (Node child : children) {
            child.makeAsNotDerived();
        }
    }

    /**
     * A minus becomes a factor -1 before its node: -u^2 becomes -1*u^2. Builder sets it on a
     * first child only, which starts a term.
     */
    @Override
    public void eliminateUnarMinuses() {
        for (int i = 0; i < children.size(); i++) {
            Node child = children.get(i);
            child.eliminateUnarMinuses();
            if (child.isNegated()) {
                child.uMinus = false;
                children.add(i, new NodeValue(this, -1, false));
                signs.add(i, '*');
                i++;
            }
        }
    }

    /**
     * Wraps each run of children joined by signs from joiners into one group child, unless the
     * run is the whole node.
     */
    private void wrapRuns(String joiners) {
        for (int start = 0; start < signs.size(); start++) {
            int end = start;
            while (end < signs.size() && joiners.indexOf(signs.get(end)) >= 0) {
                end++;
            }
            if (end > start && (start > 0 || end < signs.size())) {
                wrap(start, end);
            } else {
                start = end;
            }
        }
    }

    /**
     * Moves children from to to, and the signs between them, into a new group in their place.
     */
    private void wrap(int from, int to) {
        NodeFunction group = new NodeFunction(this, "", false);
        List<Node> run = children.subList(from, to + 1);
        List<Character> runSigns = signs.subList(from, to);
        group.children.addAll(run);
        group.signs.addAll(runSigns);
        for (Node child : run) {
            child.setParent(group);
        }
        run.clear();
        runSigns.clear();
        children.add(from, group);
    }

    private boolean hasOnly(String allowed) {
        if (signs.isEmpty()) {
            return false;
        }
        for (char sign : signs) {
            if (allowed.indexOf(sign) < 0) {
                return false;
            }
        }
        return true;
    }

    private boolean isPower() {
        return !isFunction() && hasOnly("^");
    }

    private static boolean isConstant(Node node, double value) throws ComputationException {
        return !node.hasFunctions() && node.getValue(0) == value;
    }

    /**
     * Takes the function, children and signs of node in place of its own; the minus stays.
     */
    private void become(NodeFunction node) {
        function = node.function;
        children = node.children;
        signs = node.signs;
        for (Node child : children) {
            child.setParent(this);
        }
    }

    /**
     * This node's argument, without its function and minus; it shares the children and is only
     * read.
     */
    private NodeFunction getArgument() {
        NodeFunction argument = new NodeFunction(null, "", false);
        argument.children = children;
        argument.signs = signs;
        return argument;
    }

    /**
     * The argument minus value, only read.
     */
    private NodeFunction getArgumentMinus(double value) {
        NodeFunction expression = new NodeFunction(getArgument());
        expression.addChild(new NodeValue(expression, value, false));
        expression.addSign('-');
        return expression;
    }

    /**
     * A copy of this node's argument, for the caller to place in a new group; it drops the copied
     * ancestors, so later clones of it copy only the argument.
     */
    private NodeFunction copyArgument() throws IOException, ClassNotFoundException {
        NodeFunction argument = (NodeFunction) getClone();
        argument.parent = null;
        argument.function = "";
        argument.uMinus = false;
        return argument;
    }

    private static Node derive(Node node) throws ClassNotFoundException, IOException, ComputationException {
        Node derivative = node.getClone();
        derivative.makeDerivative();
        return derivative;
    }

    private static NodeValue value(double value) {
        return new NodeValue(null, value, false);
    }

    /**
     * A new node of the function that holds the children, joined by the signs.
     */
    private static NodeFunction group(String function, String signs, Node... children) {
        NodeFunction node = new NodeFunction(null, function, false);
        for (Node child : children) {
            child.setParent(node);
            node.children.add(child);
        }
        for (char sign : signs.toCharArray()) {
            node.signs.add(sign);
        }
        return node;
    }
}
