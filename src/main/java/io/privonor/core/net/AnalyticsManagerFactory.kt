/*
 * Factory function object that builds a new AnalyticsManager on every invocation.
 */
package io.privonor.core.net

object AnalyticsManagerFactory : () -> AnalyticsManager {

    override fun invoke(): AnalyticsManager {
        return AnalyticsManager()
    }
}
