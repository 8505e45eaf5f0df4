/*
 * Factory that builds a new Session on the application context on each call.
 */
package io.privonor.core.net

object SessionFactory : () -> ApiClient {

    override fun invoke(): ApiClient {
        return Session(ServiceLocator.appContext)
    }
}
