package io.privonor.core.net;

/**
 * Empty marker interface with no members to implement.
 */
public interface CoreMarker {
}
