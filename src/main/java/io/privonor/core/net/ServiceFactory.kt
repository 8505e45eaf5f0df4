package io.privonor.core.net

/**
 * Each call builds a new controller instance; nothing is cached here.
 */
object ServiceFactory : () -> Any {
    override fun invoke(): Any {
        return PlaytimeCatalogController()
    }

}
