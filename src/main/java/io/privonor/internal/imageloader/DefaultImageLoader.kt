/*
 * Loads images by wrapping each request in an ImageLoadTask that it hands to the executor's io
 * scope, passing itself along so the task can reach this loader. The companion holds an LRU bitmap
 * cache shared by all instances, with keys built from the URL and optional dimensions.
 */
package io.privonor.internal.imageloader

import android.graphics.Bitmap
import android.util.LruCache
import io.privonor.executor.JoExecutorScope
import io.privonor.foundation.ImageLoadTask

internal class DefaultImageLoader(val exec: JoExecutorScope) : PrivonorImageLoader {

    companion object {
        @JvmField
        val memoryCache = object : LruCache<String, Bitmap>(CACHE_SIZE) {
            // Entries are weighed by their bitmap byte count, so the limit caps total bitmap
            // memory rather than the number of entries.
            override fun sizeOf(key: String, value: Bitmap) = value.byteCount
        }

        private const val CACHE_SIZE = 10 * 1024 * 1024
    }

    fun getCacheKey(imageURL: String, imageWidth: Int?, imageHeight: Int?):String {
        // Dimensions join the key only when both are present, so ("a.png", 100, 50) gives
        // "a.png-100-50" but ("a.png", 100, null) gives "a.png".
        return if(imageWidth != null && imageHeight != null){
                "${imageURL}-${imageWidth}-${imageHeight}"
            }else{
                imageURL
            }
    }


    override fun loadImage(
        imageURL: String,
        imageWidth: Int?,
        imageHeight: Int?,
        onSuccess: (Bitmap) -> Unit,
        onError: (Exception) -> Unit
    ) {
        exec.io(ImageLoadTask(this,imageURL,imageWidth,imageHeight,onError,onSuccess))
    }

}
