/*
 * Callback pair for signalling when a task begins and ends.
 */
package events;

public interface TaskCallback {
	void onBegin();

	void onEnd();
}
