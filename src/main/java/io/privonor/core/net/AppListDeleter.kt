/*
 * Deletes AppList rows whose package_name appears in the given set when invoked.
 */
package io.privonor.core.net

import kotlin.Unit

class AppListDeleter(
    val dbHolder: PartnerAppRepository,
    val packageNames: Set<String>
) : () -> Unit {
    override fun invoke() {
        // There is one ? placeholder per name, so two names give "package_name IN (?,?)" bound to
        // those names.
        dbHolder.database.value.writableDatabase.delete(
            "AppList",
            "package_name IN (" + packageNames.joinToString(",") { "?" } + ")",
            packageNames.toTypedArray()
        )
    }

}
