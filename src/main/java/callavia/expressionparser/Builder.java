/*
 * Parses an infix expression string into a Node tree in one left-to-right pass. prepareExpression
 * first removes spaces and rewrites function names to one-letter codes and named constants to
 * numbers. build keeps a current parent, descends into a new NodeFunction at each '(' or function
 * letter, and climbs back at each ')'. Along the way it adds x and numbers as NodeValue children
 * and operators as signs. Unary minus is found by looking back from an operand. The finished tree
 * gets goAndReplace and is wrapped in a fresh root that stores the original text.
 */
package callavia.expressionparser;

import callavia.exceptions.ParserException;

import java.io.IOException;
import java.io.Serializable;

public class Builder implements Serializable {

    /**
     * Returns a root whose single child is the parsed tree. Misplaced tokens or unbalanced
     * parentheses throw ParserException.
     */
    public Node build(String expression) throws ParserException, ClassNotFoundException, IOException {
        // Anonymous top-level group. A ')' that would climb out of it makes parent null and is
        // rejected.
        Node parent = new NodeFunction(null, "", false);
        String expression_original = expression;
        expression = prepareExpression(expression);
        char ch;
        for (int i = 0; i < expression.length(); i++) {
            ch = expression.charAt(i);

            // After x only an operator or ')' may follow. An operator is added here and skipped by
            // i++.
            if (ch == 'x') {
                boolean uMinus = isNodeNegated(expression, i);
                parent.addChild(new NodeValue(parent, "x", uMinus));

                if (i != expression.length() - 1) {
                    char c = expression.charAt(i + 1);
                    if (c == '+' || c == '-' || c == '*' || c == '/' || c == '^') {
                        ((NodeFunction) parent).addSign(c);
                        i++;
                    } else if (c != ')') {
                        throw new ParserException("Ошибка 1 блин!!!");
                    }
                }
            } else if (ch == ')') {
                char c0 = i > 0 ? expression.charAt(i - 1) : '(';

                // A ')' must follow a digit, ')' or x, so "()", "(x+)" and a leading ')' are
                // rejected.
                if (!Character.isDigit(c0) && c0 != ')' && c0 != 'x') {
                    throw new ParserException("Ошибка 3 блин!!!");
                }

                // A final ')' climbs and ends the loop, and the check after the loop confirms the
                // climb reached the top group. For example, "(x)" ends at the root, while "x)"
                // climbs to null and fails.
                if (i == expression.length() - 1) {
                    parent = parent.getParent();
                    break;
                }
                char c = expression.charAt(i + 1);

                // A letter right after ')' is rejected, so a function cannot directly follow a
                // closing parenthesis.
                if (Character.isAlphabetic(c)) {
                    throw new ParserException("Ошибка 2 блин!!!");
                }

                parent = parent.getParent();
                if (parent == null) {
                    throw new ParserException("Скобки несогласованы !!!");
                }

                // The operator is added to the enclosing node but not skipped. On the next
                // iteration it matches no branch and is passed over.
                if (c == '+' || c == '-' || c == '*' || c == '/' || c == '^') {
                    ((NodeFunction) parent).addSign(c);
                } else if (c == ')') {
                    // the next closing parenthesis is handled on the next iteration
                } else {
                    throw new ParserException("Ошибка 1 блин!!!");
                }
            } else if (ch == '(') {
                if (i == expression.length() - 1) {
                    throw new ParserException("Функция не имеет аргумента");
                }
                // "(-(" marks the new group as negated.
                boolean uMinus = isNodeNegated(expression, i);
                NodeFunction function = new NodeFunction(parent, "", uMinus);
                parent.addChild(function);
                parent = function;
            } else if (Character.isAlphabetic(ch)) {

                // Letters here are the one-letter codes from prepareExpression, and each must be
                // followed by '('. The i++ consumes that '(', so the function node becomes the
                // parent of its argument.
                if (i == expression.length() - 1) {
                    throw new ParserException("Функция не имеет аргумента");
                }
                char c = expression.charAt(i + 1);

                if (c != '(') {
                    throw new ParserException("Функция не имеет аргумента");
                }

                if (!isFunctionFound(String.valueOf(ch))) {
                    throw new ParserException("Эта функция не предусмотрена парсером");
                }

                boolean uMinus = isNodeNegated(expression, i);
                NodeFunction function = new NodeFunction(parent, String.valueOf(ch), uMinus);
                parent.addChild(function);
                parent = function;
                i++;
            } else if (Character.isDigit(ch)) {
                // readDigit returns the index of the last character it handled, so the loop's i++
                // moves past it.
                i = readDigit(expression, parent, i);

            }
        }
        // After the pass, parent must be the top group again. For example, "(x+1" stops inside the
        // group, whose parent is not null.
        if (parent == null || parent.getParent() != null) {
            throw new ParserException("Скобки несогласованы !!!");
        }
        parent.goAndReplace();
        // A fresh root above the parsed tree stores the unrewritten input text.
        NodeFunction node = new NodeFunction(null, "", false);
        parent.setParent(node);
        node.addChild(parent);
        node.setFunction(expression_original);
        return node;
    }

    /**
     * Reads a number starting at start and adds it as a NodeValue. A following operator is added
     * as a sign before the value node is added.
     */
    private int readDigit(String expression, Node parent, int start) throws ParserException {
        String value = "";
        int end = -1;
        boolean uMinus = isNodeNegated(expression, start);
        for (int i = start; i < expression.length(); i++) {
            char ch = expression.charAt(i);

            if (Character.isDigit(ch) || ch == '.') {
                value += String.valueOf(ch);
            } else if (ch == '+' || ch == '-' || ch == '*' || ch == '/' || ch == '^') {
                ((NodeFunction) parent).addSign(ch);
                // Returning the operator's index lets the caller skip it. For ')', returning i-1
                // leaves the ')' for build to handle.
                end = i;
                break;
            } else if (ch == ')') {
                end = i - 1;
                break;
            } else {
                // Any other character is rejected; for example, the x in "2x" reaches here.
                throw new ParserException("После числа нет знака");
            }
            end = i;
        }
        parent.addChild(new NodeValue(parent, value, uMinus));
        return end;
    }

    /**
     * An operand counts as negated when it follows "(-" or sits at index 1 after a leading '-', as
     * in "-x" and "(-2)". The '-' itself matches no branch in build and is passed over. In "x-2"
     * the 2 is not negated, because the character before the '-' is x.
     */
    private boolean isNodeNegated(String expression, int s) {
        if (s >= 2 && expression.charAt(s - 1) == '-' && expression.charAt(s - 2) == '(') {
            return true;
        } else if (s == 1 && expression.charAt(s - 1) == '-') {
            return true;
        }
        return false;
    }

    private boolean isFunctionFound(String function) {
        // every single-letter function is accepted
        return true;
    }

    /**
     * replaceAll works on substrings, so longer names are rewritten before names they contain. For
     * example, "acos" and "cosec" come before "cos", "cosec" before "sec", and "log10" and "log2"
     * before "log".
     */
    private String prepareExpression(String expression) throws ParserException {
        expression = expression.replaceAll(" ", "");

        expression = expression.replaceAll("log10", Node.LOG10);
        expression = expression.replaceAll("ceil", "l");
        expression = expression.replaceAll("floor", "m");
        expression = expression.replaceAll("sqrt", Node.SQRT);
        expression = expression.replaceAll("acos", Node.ACOS);
        expression = expression.replaceAll("asin", Node.ASIN);
        expression = expression.replaceAll("atan", Node.ATAN);
        expression = expression.replaceAll("log2", Node.LOG2);
        expression = expression.replaceAll("cosec", "r");
        expression = expression.replaceAll("acot", "p");
        expression = expression.replaceAll("sin", Node.SIN);
        expression = expression.replaceAll("cos", Node.COS);
        expression = expression.replaceAll("log", Node.LN);
        expression = expression.replaceAll("abs", "g");
        expression = expression.replaceAll("tan", "h");
        expression = expression.replaceAll("exp", "n");
        expression = expression.replaceAll("cot", "o");
        expression = expression.replaceAll("ctg", "o");
        expression = expression.replaceAll("sec", "q");
        expression = expression.replaceAll("tg", "h");
        expression = expression.replaceAll("sh", Node.SH);
        expression = expression.replaceAll("ch", Node.CH);
        expression = expression.replaceAll("PI", String.valueOf(Math.PI));
        expression = expression.replaceAll("E", String.valueOf(Math.E));
        expression = expression.replaceAll("F", String.valueOf(1.618033988));
        return expression;
    }

    /**
     * Reads a signed decimal from start, taking digits, '.' and '-'. For example, "-1.5)" read
     * from index 0 gives -1.5. Double.parseDouble throws NumberFormatException if nothing was
     * read.
     */
    public static double readDigit(String s, int start) {
        String digit = "";
        for (int i = start; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (Character.isDigit(ch) || ch == '.' || ch == '-') {
                digit += String.valueOf(ch);
            } else {
                break;
            }
        }
        return Double.parseDouble(digit);
    }
}
