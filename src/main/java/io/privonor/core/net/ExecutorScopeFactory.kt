/*
 * Creates the named executor scope, whose uncaught errors go to UncaughtExceptionLogger.
 */
package io.privonor.core.net

import io.privonor.executor.JoExecutorScope

internal object ExecutorScopeFactory : Function0<JoExecutorScope> {
    override fun invoke(): JoExecutorScope {
        return JoExecutorScope.create("io.privonor.playtime.EXEC", onError = UncaughtExceptionLogger)
    }
}
