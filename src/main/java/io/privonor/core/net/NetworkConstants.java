package io.privonor.core.net;

/**
 * Final class that declares no members or constants.
 */
public final class NetworkConstants {
}
