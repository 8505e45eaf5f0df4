/*
 * Deletes a package's RewardLevel rows above a given level. For example, level 2 removes levels 3
 * and up and keeps 2 and below.
 */
package io.privonor.core.net

import kotlin.Unit

class RewardLevelDeleter(
    val dbHolder: PartnerAppRepository,
    val level: Int,
    val packageName: String
) : () -> Unit {
    override fun invoke() {
        // The Int level is written into the SQL text, while the package name is bound as a
        // parameter.
        dbHolder.database.value.writableDatabase.delete(
            "RewardLevel",
            "package_name = ? AND level > $level",
            arrayOf(packageName)
        )
    }

}
