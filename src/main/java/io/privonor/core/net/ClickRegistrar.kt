/*
 * Records the most recent click time for each target package, but only while the host reports an
 * authenticated user. It builds a new map from the cached one and persists it under "rcc". Only
 * after that does it replace the host cache, so the existing map is never mutated in place.
 */
package io.privonor.core.net

import io.privonor.logger.JoeLogger
import io.privonor.logger.LogTag
import io.privonor.sdk.connect.bridge.ApplicationClickInfo
import io.privonor.utils.now

internal class ClickRegistrar(val host: ClickState) : (ClickInfo) -> Unit {
    override fun invoke(clickInfo: ClickInfo) {
        val logger: JoeLogger = LoggerHolder.logger.value
        val connectTag: LogTag = LogTags.bridgeTag
        val clickTag: LogTag = LogTags.clickTag
        logger.debug("New user click received")
            .withTag(connectTag, clickTag)
            .withData(
                "PackageName" to clickInfo.targetAppPackageName
            )
            .log()

        // An unauthenticated click is logged and dropped, leaving both storage and cache
        // unchanged.
        if (!host.authenticationStateHolder.authenticated) {
            LoggerHolder.logger.value.debug("User not authenticated, rejecting click registration")
                .withTag(connectTag, clickTag)
                .withData(
                    "PackageName" to clickInfo.targetAppPackageName
                )
                .log()
            return
        }
        // A repeat click for the same package overwrites that package's earlier entry.
        val newMap = host.cache.toMutableMap().apply {
            this[clickInfo.targetAppPackageName] = ApplicationClickInfo(
                now()
            )
        }.toMap()
        // Storage is written before the cache is swapped. If setObjectMap throws, the cache keeps
        // the old map.
        host.storage.setObjectMap("rcc", newMap, ApplicationClickInfo::class.java)
        host.cache = newMap

        LoggerHolder.logger.value.debug("User click registered")
            .withTag(connectTag, clickTag)
            .withData(
                "PackageName" to clickInfo.targetAppPackageName,
            )
            .log()
    }
}
