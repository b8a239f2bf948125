/*
 * Checked exception that Builder throws when an expression string cannot be parsed.
 */
package callavia.exceptions;

public class ParserException extends Exception {
    public ParserException(String s) {
        super(s);
    }
}
