package io.privonor.sdk;

/**
 * Hears the SDK events that are mapped for the publisher.
 */
public interface PlaytimeEventListener {
    void onReceive(PlaytimeEvent event);
}
