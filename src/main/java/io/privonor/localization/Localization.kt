package io.privonor.localization

import io.privonor.core.net.ServiceLocator

/**
 * A text the SDK shows, named by its string resource.
 */
class LocalizationKey(val resourceName: String)

/**
 * Looks the SDK's texts up among the host app's string resources, in the device's language; a text
 * without a resource is shown under its resource name.
 */
class Localization {
    fun localizedStringFor(key: LocalizationKey): String {
        val context = ServiceLocator.appContext
        val id = context.resources.getIdentifier(key.resourceName, "string", context.packageName)
        return if (id != 0) context.getString(id) else key.resourceName
    }
}
