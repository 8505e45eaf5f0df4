package io.privonor.core.net

import com.squareup.moshi.Moshi
import io.privonor.utils.TimeJsonAdapter
import io.privonor.utils.Time

/**
 * Builds the SDK's shared Moshi, which also reads and writes Time values.
 */
internal object MoshiFactory : () -> Moshi {
    override fun invoke(): Moshi = Moshi.Builder().add(Time::class.java, TimeJsonAdapter).build()
}
