package io.privonor.core.net

/**
 * The version string is fixed here; parts are e.g. "4.3.0" -> ["4", "3", "0"].
 */
class SdkVersion {
    /**
     * Returns the major, minor and patch part of the SDK version.
     */
    val versionParts: List<String> = "4.3.0".split(".")
}
