package io.privonor.internal.imageloader

import android.graphics.Bitmap

/**
 * Loads an image from a URL, scaled when both sizes are given; the result comes back on a callback.
 */
interface PrivonorImageLoader {
    fun loadImage(
        imageURL: String,
        imageWidth: Int?,
        imageHeight: Int?,
        onSuccess: (Bitmap) -> Unit,
        onError: (Exception) -> Unit
    )
}
