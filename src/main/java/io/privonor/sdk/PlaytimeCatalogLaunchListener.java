package io.privonor.sdk;

/**
 * Hears whether Playtime.showCatalog could start the catalog screen.
 */
public interface PlaytimeCatalogLaunchListener {
    void onCatalogLaunched();

    void onError(PlaytimeException error);
}
