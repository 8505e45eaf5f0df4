package io.privonor.core.net

internal class ManifestParseAction(private val manifestParser: WrapperInfo) :
    () -> Any {

    override fun invoke(): Any {
        // Returns the application metadata as Any, so callers must cast it.
        return manifestParser.applicationMetaData()
    }
}
