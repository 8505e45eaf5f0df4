/*
 * Executor type carrying a caller-chosen label, printed as Custom(label=...).
 */
package io.privonor.executor

internal data class CustomExecutorType(val label: String) : JoExecutor.Type() {
    override fun toString(): String = "Custom(label=$label)"
}
