package listener;

/**
 * Called once a request has completed successfully.
 */
public interface SuccessCallback {
	void onComplete();
}
