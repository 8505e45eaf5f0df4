/*
 * Holds one WrapperInfo reference so it can be passed around.
 */
package io.privonor.core.net

class ManifestParserHolder(val manifestParser: WrapperInfo)
