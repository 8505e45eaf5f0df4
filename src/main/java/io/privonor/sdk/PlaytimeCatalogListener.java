package io.privonor.sdk;

/**
 * Hears the catalog screen open and close; the argument names the catalog ("offerwall").
 */
public interface PlaytimeCatalogListener {
    void onCatalogOpened(String type);

    void onCatalogClosed(String type);
}
