/*
 * Checked exception declared by evaluation and analysis methods such as Node.getValue.
 */
package callavia.exceptions;

public class ComputationException extends Exception {

    public ComputationException(String message) {
        super(message);
    }
}
