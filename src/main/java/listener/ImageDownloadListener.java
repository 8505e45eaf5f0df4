package listener;

import response.ImageResult;

/**
 * Result of an ImageDownloadTask2: the decoded image, or why it could not be had.
 */
public interface ImageDownloadListener {
	void downloadBitmapImage( ImageResult result );

	void downloadBitmapImageFailed( String message );
}
