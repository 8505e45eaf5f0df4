/*
 * Returns the single PartnerAppRepository and creates it on first use.
 */
package io.privonor.core.net

import android.content.Context

internal object RepositoryProvider {
    @JvmStatic
    fun getRepository(context: Context): PartnerAppRepository {
        val existing = PartnerAppRepository.instance
        if (existing != null) return existing
        // The second check inside the lock stops two threads that both saw null from each building
        // a repository.
        synchronized(this@RepositoryProvider) {
            return PartnerAppRepository.instance ?: PartnerAppRepository(context).also {
                PartnerAppRepository.instance = it
            }
        }
    }
}
