package io.privonor.core.net

import io.privonor.executor.JoExecutor
import io.privonor.executor.JoExecutorScope

object ExecutorHolder {
    /**
     * Created on first access; every runOnIo call shares this one scope.
     */
    @JvmField
    val executorScope: Lazy<JoExecutorScope> = lazy {
        ExecutorScopeFactory()
    }

    @JvmStatic
    fun getExecutorScope(): JoExecutorScope = executorScope.value

    fun getExecutor(): JoExecutor = executorScope.value.io
    fun runOnIo(t: () -> Unit){
        executorScope.value.io(t)
    }
}
