package io.privonor.core.net

/**
 * Each call builds a new controller instance; nothing is cached here.
 */
object CatalogControllerFactory : () -> PlaytimeCatalogController {
    override fun invoke(): PlaytimeCatalogController {
        return PlaytimeCatalogController()
    }

}
