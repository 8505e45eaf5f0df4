package io.privonor.executor

/**
 * The kinds of executor a JoExecutorScope holds; error reports name them.
 */
object CpuType : JoExecutor.Type() {
    override fun toString(): String = "Cpu"
}

object IoType : JoExecutor.Type() {
    override fun toString(): String = "Io"
}

object UiType : JoExecutor.Type() {
    override fun toString(): String = "Ui"
}
