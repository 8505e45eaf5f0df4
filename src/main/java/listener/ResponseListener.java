/*
 * Receives either a successful ApiResponse or a status code with a message.
 */
package listener;

import response.ApiResponse;

public interface ResponseListener {
	void onSuccess( ApiResponse response );

	void onFailure( int statusCode, String message );
}
