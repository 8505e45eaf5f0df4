/*
 * Fetches the app set id asynchronously and writes it to initializer.prefs together with its scope
 * as text. invoke starts the fetch, and storeAppSetId runs only from the success listener, so
 * nothing is stored when the fetch fails.
 */
package io.privonor.core.net

import com.google.android.gms.appset.AppSetIdInfo
import com.google.android.gms.tasks.OnSuccessListener
import io.privonor.sdk.internal.DateParser
import kotlin.Unit

/**
 * Requests the app set id and stores it together with its scope.
 */
class AppSetIdRequest(val initializer: InitRun) : Function0<Unit> {

    override fun invoke() {
        requestAppSetId()
    }

    fun requestAppSetId() {
        DateParser.fetchAppSetId(initializer.context, OnSuccessListener<AppSetIdInfo> { info -> storeAppSetId(initializer, info) })
    }

    companion object {
        @JvmStatic
        fun storeAppSetId(initializer: InitRun, appSetIdInfo: AppSetIdInfo) {
            initializer.prefs.set("PRIVONOR_APP_SET_IO", appSetIdInfo.id)
            val scope: String
            // Scope codes other than SCOPE_APP, known or unknown, are stored as "developer".
            scope = when (appSetIdInfo.scope) {
                AppSetIdInfo.SCOPE_APP ->  "app"
                AppSetIdInfo.SCOPE_DEVELOPER -> "developer"
                else ->  "developer"
            }
            initializer.prefs.set("PRIVONOR_APP_SET_SCOPE", scope)
        }
    }
}
