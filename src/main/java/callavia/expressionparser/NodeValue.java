/*
 * Leaf of the expression tree that holds either a numeric constant or the variable x. getValue(x)
 * returns the constant or the argument, with the sign flipped when isNegated() is true. Most
 * tree-rewriting passes do nothing on a leaf. makeDerivative turns the node into the constant
 * derivative: 1 for x and 0 for a constant.
 */
package callavia.expressionparser;

import callavia.exceptions.ComputationException;
import callavia.math.DelimiterPoint;
import callavia.math.ExpressionSolver;
import callavia.math.Segment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.TreeSet;

public class NodeValue extends Node {

	private double value;
	/**
	 * When true the node stands for the variable and value is ignored until makeDerivative turns
	 * it into a constant.
	 */
	private boolean isX = false;

	public NodeValue(Node parent, String value, boolean uMinus) {
		super(parent, uMinus);
		// Only the exact text "x" marks the variable; any other text goes through
		// Double.parseDouble, which throws NumberFormatException on non-numeric input.
		if ("x".equals(value)) {
			isX = true;
		} else {
			this.value = Double.parseDouble(value);
		}
	}

	public NodeValue(Node parent, double value, boolean uMinus) {
		super(parent, uMinus);
		this.value = value;
	}

	@Override
	public void render(String whiteSpace) {
		System.out.println(whiteSpace + "-value : " + (isX ? "x" : value)
				+ " negated : " + uMinus);
	}

	@Override
	public Node addChild(Node node) {
		// A leaf takes no children, so the node passed in is dropped and this is returned.
		return this;
	}

	@Override
	public int getLevel() {
		return -1;
	}

	@Override
	public double getValue(double x) {
		if (isX) {
			return x * (isNegated() ? -1 : 1);
		} else {
			return value * (isNegated() ? -1 : 1);
		}
	}

	/**
	 * With no argument the variable has no value, so an x node yields NaN.
	 */
	public double getValue() {
		if (isX) {
			return Double.NaN;
		} else {
			return value * (isNegated() ? -1 : 1);
		}
	}

	public void setValue(double value) {
		this.value = value;
	}

	@Override
	public void getPuncturedPoints(TreeSet<DelimiterPoint> points,
			TreeSet<DelimiterPoint> includedPoints,
			ExpressionSolver expressionSolver) {

	}

	@Override
	public void goToAddConstraints(ArrayList<Segment> segments,
			ExpressionSolver expressionSolver) {

	}

	@Override
	public void goAndReplace() throws IOException, ClassNotFoundException {

	}

	@Override
	public boolean isFunction() {
		return false;
	}

	public boolean isX() {
		return isX;
	}

	@Override
	public void setDescription(String description) {
	}

	@Override
	public void makeDerivative() {
		// d/dx of x is 1 and of a constant is 0. The negation flag is left as is, so a negated x
		// becomes a constant that evaluates to -1.
		if (isX) {
			isX = false;
			value = 1.0;
		} else {
			value = 0.0;
		}

	}

	@Override
	public boolean hasFunctions() {
		return isX;
	}

	@Override
	public void simplifyConstants() {
	}

	@Override
	public void prepareToBeDerivativeStep1() {
	}

	@Override
	public void prepareToBeDerivativeStep2() {
	}

	@Override
	public void prepareToBeDerivativeStep3() {
	}

	@Override
	public void makeAsNotDerived() {
		isDerived = false;
	}

	@Override
	public void wrapWithParenthesesPowerGroups() {
	}

	@Override
	public void simplifyExpression1() throws ComputationException {
	}

	@Override
	public void simplifyExpression2() throws ComputationException {
	}

	@Override
	public void simplifyExpression3() throws ComputationException {
	}

	@Override
	public void eliminateUnarMinuses() {
		
	}

}
