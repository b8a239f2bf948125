/*
 * Abstract base for the nodes of the expression tree that Builder produces. It holds the parent
 * link, the depth, a unary-minus flag and a derivative link. It declares the operations Analizer
 * chains together: evaluation, break-point discovery, domain constraints, and the stepwise
 * differentiation and simplification passes. getClone deep-copies a node through Java
 * serialization, so Analizer can differentiate a copy while the original stays unchanged. The
 * string constants are the one-letter codes that Builder puts in place of function names.
 */
package callavia.expressionparser;

import callavia.exceptions.ComputationException;
import callavia.math.DelimiterPoint;
import callavia.math.ExpressionSolver;
import callavia.math.Segment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.TreeSet;

public abstract class Node implements Serializable {
    /**
     * prepareExpression writes these codes in place of function names; the other functions get
     * literal letters there.
     */
    public static final String SIN = "a";
    public static final String COS = "b";
    public static final String SQRT = "f";
    public static final String ASIN = "j";
    public static final String ACOS = "i";
    public static final String ATAN = "k";
    public static final String SH = "s";
    public static final String CH = "u";
    public static final String LN = "c";
    public static final String LOG10 = "e";
    public static final String LOG2 = "d";

    protected Node parent;
    /**
     * Depth, one more than the parent's at construction. It stays 0 without a parent, and
     * setParent leaves it unchanged.
     */
    protected int level;
    /**
     * Builder sets this to the original input text only on the outer root.
     */
    private String function;
    protected boolean uMinus = false;
    protected boolean isDerived = false;
    /**
     * Set by Analizer: f' on the function node, f'' on the f' node.
     */
    protected Node firstDerivative;

    public Node(Node parent, boolean uMinus) {
        this.parent = parent;
        this.uMinus = uMinus;
        if (parent != null)
            this.level = parent.level + 1;
    }

    public Node getFirstDerivative() {
        return firstDerivative;
    }

    public void setFirstDerivative(Node firstDerivative) {
        this.firstDerivative = firstDerivative;
    }

    protected void setFunction(String function) {
        this.function = function;
    }

    public String getFunction() {
        return function;
    }

    public void setParent(Node parent) {
        this.parent = parent;
    }

    public Node getParent() {
        return parent;
    }

    public boolean isNegated() {
        return uMinus;
    }

    public abstract void render(String text);

    public abstract Node addChild(Node child);

    public abstract int getLevel();

    public abstract double getValue(double x) throws ComputationException;

    public abstract boolean isFunction();

    public abstract boolean hasFunctions();

    public abstract void setDescription(String description);

    public abstract void goAndReplace() throws IOException, ClassNotFoundException;

    public abstract void getPuncturedPoints(TreeSet<DelimiterPoint> puncturedPoints, TreeSet<DelimiterPoint> includedPoints, ExpressionSolver solver) throws ComputationException, ClassNotFoundException, IOException;

    public abstract void goToAddConstraints(ArrayList<Segment> segments, ExpressionSolver solver) throws ComputationException;

    public abstract void wrapWithParenthesesPowerGroups();

    public abstract void prepareToBeDerivativeStep1();

    public abstract void prepareToBeDerivativeStep2();

    public abstract void prepareToBeDerivativeStep3();

    public abstract void simplifyConstants() throws ComputationException;

    public abstract void simplifyExpression1() throws ComputationException;

    public abstract void simplifyExpression2() throws ComputationException;

    public abstract void simplifyExpression3() throws ComputationException;

    public abstract void makeDerivative() throws ClassNotFoundException, IOException, ComputationException;

    public abstract void makeAsNotDerived();

   public abstract void eliminateUnarMinuses();

    /**
     * Serializes and reads back the whole reachable graph, including the parent chain. Every
     * reachable class must therefore be Serializable, or writeObject throws
     * NotSerializableException.
     */
    public Node getClone() throws IOException, ClassNotFoundException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream ous = new ObjectOutputStream(baos);
        ous.writeObject(this);
        ous.close();
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        ObjectInputStream ois = new ObjectInputStream(bais);
        return (Node) ois.readObject();
    }

}
