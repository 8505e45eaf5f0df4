package io.privonor.core.net

internal class ManifestParseAction(private val manifestParser: WrapperInfo) :
    () -> Any? {

    override fun invoke(): Any? {
        // Returns the application metadata (null when there is none) as Any?, so callers must cast it.
        return manifestParser.applicationMetaData()
    }
}
