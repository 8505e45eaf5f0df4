package io.privonor.core.net

/**
 * Puts a downloaded icon into the map under its package name.
 */
class IconLoadCallback(
    private val icons: MutableMap<String, ByteArray?>,
    private val packageName: String,
) {
    fun onIconLoaded(bytes: ByteArray) {
        icons[packageName] = bytes
    }
}
