/*
 * Loads a bitmap for a URL, first from the shared memory cache keyed by URL and size, else by
 * downloading and decoding it, then caches the result. Success is delivered through the loader's
 * executor, and any exception, including a download failure, goes to onError.
 */
package io.privonor.foundation

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import io.privonor.internal.imageloader.DefaultImageLoader
import java.net.URL

internal class ImageLoadTask(
    private val loader: DefaultImageLoader,
    private val url: String,
    private val width: Int?,
    private val height: Int?,
    private val onError: (Exception) -> Unit,
    private val onSuccess: (Bitmap) -> Unit
) : () -> Unit {

    override fun invoke() {
        try {
            val cacheKey = loader.getCacheKey(url, width, height)
            val cachedBitmap = DefaultImageLoader.memoryCache.get(cacheKey)

            val bitmap = cachedBitmap ?: run {
                val originalBitmap = URL(url).openStream().use { BitmapFactory.decodeStream(it) }
                // Scaling happens only when both sizes are set; if only one is set, the original
                // bitmap is cached and returned.
                if (width != null && height != null) {
                    val scaled = Bitmap.createScaledBitmap(originalBitmap, width, height, true)
                    DefaultImageLoader.memoryCache.put(cacheKey, scaled)
                    scaled
                } else {
                    DefaultImageLoader.memoryCache.put(cacheKey, originalBitmap)
                    originalBitmap
                }
            }

            loader.exec.cpu { onSuccess(bitmap) }
        } catch (e: Exception) {
            onError(e)
        }
    }
}
