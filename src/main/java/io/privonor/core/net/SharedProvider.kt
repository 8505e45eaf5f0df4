package io.privonor.core.net

import com.squareup.moshi.Moshi as Joshi
import io.privonor.utils.TimeJsonAdapter
import io.privonor.utils.Time

/**
 * Builds the SDK's shared Joshi, which also reads and writes Time values.
 */
internal object SharedProvider : () -> Joshi {
    override fun invoke(): Joshi = Joshi.Builder().add(Time::class.java, TimeJsonAdapter).build()
}
