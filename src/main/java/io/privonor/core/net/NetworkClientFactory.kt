/*
 * Supplies a new DatabaseHelper built from the held Context on every invocation.
 */
package io.privonor.core.net

import android.content.Context

internal class NetworkClientFactory(private val context: Context) : () -> DatabaseHelper {
    override fun invoke(): DatabaseHelper {
        return DatabaseHelper(context)
    }

}
