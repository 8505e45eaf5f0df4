package io.privonor.foundation

import com.squareup.moshi.Moshi as Joshi
import io.privonor.utils.joshi.AnyNumberPreservingFactory
import io.privonor.utils.joshi.RawJsonAdapterFactory

/**
 * Adds adapters that keep numbers as parsed and pass raw JSON through.
 */
object JoshiEnhancer : (Joshi.Builder) -> Unit {
    override fun invoke(builder: Joshi.Builder) {
        builder.add(AnyNumberPreservingFactory())
        builder.add(RawJsonAdapterFactory())
    }
}
