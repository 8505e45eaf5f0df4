package io.privonor.core.net

import android.app.Application
import java.util.concurrent.atomic.AtomicReference

/**
 * Knows the host app's package, so that SDK work runs only in its main process.
 */
object ProcessChecker {
    @JvmField
    val currentPackage = AtomicReference<String>()

    @JvmField
    val lastPackage = AtomicReference<String>()

    /**
     * The main process carries the package's name; an unknown package counts as main.
     */
    @JvmStatic
    fun isMainProcess(): Boolean {
        val packageName = currentPackage.get() ?: return true
        return Application.getProcessName() == packageName
    }
}
