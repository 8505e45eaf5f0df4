package listener;

import response.ImageResult;

/**
 * Result of an ImageDownloadTask: the decoded image, or why it could not be had.
 */
public interface ImageDownloadListener {
	void downloadBitmapImage( ImageResult result );

	void downloadBitmapImageFailed( String message );
}
