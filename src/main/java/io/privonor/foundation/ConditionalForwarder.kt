package io.privonor.foundation

// Passes the value on only while the state still allows it.
class ConditionalForwarder(
    val condition: ActivityDebounceState,
    val action: (Any?) -> Unit,
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        // The value is forwarded only when cancel returns true; otherwise it is dropped.
        if (condition.cancel()) {
            action.invoke(value)
        }
    }
}
