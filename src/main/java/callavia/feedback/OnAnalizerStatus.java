/*
 * Callback that receives an expression tree and a task name when that task completes.
 */
package callavia.feedback;

import callavia.expressionparser.Node;

import java.io.Serializable;

public interface OnAnalizerStatus extends Serializable {

	public void onTaskComplete(Node expression, String taskName);

}
