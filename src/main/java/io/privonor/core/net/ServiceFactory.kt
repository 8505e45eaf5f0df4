package io.privonor.core.net

/**
 * Each call builds a new controller instance; nothing is cached here.
 */
object ServiceFactory : () -> PlaytimeCatalogController {
    override fun invoke(): PlaytimeCatalogController {
        return PlaytimeCatalogController()
    }

}
