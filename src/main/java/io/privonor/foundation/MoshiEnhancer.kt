/*
 * Adds AnyNumberPreservingFactory and then RawJsonAdapterFactory to a Moshi builder; Moshi tries
 * added factories in that order.
 */
package io.privonor.foundation

import com.squareup.moshi.Moshi
import io.privonor.utils.joshi.AnyNumberPreservingFactory
import io.privonor.utils.joshi.RawJsonAdapterFactory

object MoshiEnhancer : (Moshi.Builder) -> Unit {
    override fun invoke(builder: Moshi.Builder) {
        builder.add(AnyNumberPreservingFactory())
        builder.add(RawJsonAdapterFactory())
    }
}
