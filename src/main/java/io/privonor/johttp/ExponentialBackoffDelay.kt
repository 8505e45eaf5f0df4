package io.privonor.johttp

import io.privonor.utils.Time
import io.privonor.utils.millis
import kotlin.random.Random

/** Delay function: exponential backoff with jitter.
 *  Delay range: [0.8x, 1.2x] of the exponential base.
 *  Base sequence: 250ms, 500ms, 1s, 2s, 4s, ... capped at 5s. */
object ExponentialBackoffDelay : (Int) -> Time {
    override fun invoke(attempt: Int): Time {
        // Attempt 1 gives 250ms and attempt 3 gives 1000ms. From attempt 6 on (250 shl 5 = 8000),
        // the base is capped at 5000ms.
        val base = minOf(250L shl (attempt - 1), 5000L)
        // Jitter randomly within ±20% of the base
        val jittered = (base * (0.8 + Random.nextDouble() * 0.4)).toLong()
        // For a base of 1000ms, the result falls between 800 and 1200ms.
        return millis(jittered)
    }
}
