/*
 * Logs the new passkey's uuid under the registration tag. It then stores the passkey data under
 * the "rcp" key and caches it on the passkey holder.
 */
package io.privonor.core.net

import io.privonor.passkey.PasskeyData

import kotlin.Unit

internal class PasskeyCreatedHandler(val owner: PasskeyDependencies) : (PasskeyData) -> Unit {
    override fun invoke(data: PasskeyData) {
        logger.trace("A new passkey was successfully created.").withTag(LogTags.registrationTag)
            .withData("RewardsConnectUUID" to data.uuid).log()
        val c = owner.passkeyHolder
        c.storage.trySetObject("rcp", data, PasskeyData::class.java, false)
        c.passkeyData = data
    }

}
