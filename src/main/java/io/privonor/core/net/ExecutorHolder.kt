package io.privonor.core.net

import io.privonor.executor.JoExecutor
import io.privonor.executor.JoExecutorScope

object ExecutorHolder {
    /**
     * Created on first access; every runOnIo call shares this one scope.
     */
    val executorScope: Lazy<JoExecutorScope> = lazy {
        ExecutorScopeFactory.instance()
    }

    fun getExecutor(): JoExecutor = executorScope.value.io
    fun runOnIo(t: () -> Unit){
        executorScope.value.io(t)
    }
}
