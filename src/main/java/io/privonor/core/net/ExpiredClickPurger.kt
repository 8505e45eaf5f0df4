package io.privonor.core.net

import io.privonor.sdk.connect.bridge.ApplicationClickInfo
import io.privonor.utils.now

/**
 * Removes expired clicks from the stored click map.
 */
internal object ExpiredClickPurger : () -> Unit {
    override fun invoke() {
        val clickState = ServiceLocator.attributionClickState.value
        val clickMap = clickState.cache

        // A click is kept when its age is at most the expiry duration; e.g. with expiry 100, a
        // click aged exactly 100 stays.
        val validClicks = clickMap.entries
            .filter { now().minus(it.value.clickTime) <= ClickState.CACHE_DURATION }
            .associate { it.key to it.value }

        // Storage and memory are rewritten only when something was removed.
        if (validClicks.size != clickMap.size) {
            LoggerHolder.logger.value
                .trace("Purged ${clickMap.size - validClicks.size} expired click(s)")
                .withTag(LogTags.clickTag)
                .withData("kept" to validClicks.size, "removed" to (clickMap.size - validClicks.size))
                .log()
            
            // Persisted first, then the in-memory map is replaced so both hold the same set.
            clickState.storage.setObjectMap("rcc", validClicks, ApplicationClickInfo::class.java)
            clickState.cache = validClicks
        }

        // Hand the click state to a listener run on the CPU executor
        val register = ClickRegistrar(clickState)
        // Registration runs on the CPU executor regardless of whether anything was purged.
        ExecutorHolder.executorScope.value.cpu(RegistrationCallbackAdder(register))
    }
}
