/*
 * Receives a single integer status value through one callback.
 */
package listener;

public interface StatusListener {
	void onStatus( int status );
}
