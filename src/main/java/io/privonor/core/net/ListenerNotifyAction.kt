/*
 * Passes the click info to each callback in the registry's request set, in iteration order.
 */
package io.privonor.core.net

internal class ListenerNotifyAction(private val clickInfo: ClickInfo): Function0<Unit> {
    override fun invoke() {
        for (element in RequestRegistry.getRequestSet()) {
            element.invoke(clickInfo)
        }
    }
}
