/*
 * Reports a result as an error type string plus an AppException.
 */
package listener;

import app.errors.AppException;

public interface ResultListener {
	void onResult( String errorType, AppException exception );
}
