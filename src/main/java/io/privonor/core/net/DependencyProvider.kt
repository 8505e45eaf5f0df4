package io.privonor.core.net

/**
 * Builds a ManifestParserHolder around the wrapper info from ServiceLocator, returned as Any.
 */
internal object DependencyProvider : () -> Any {
    override fun invoke(): Any {
        return ManifestParserHolder(
            manifestParser = ServiceLocator
                .getWrapperInfo()
        )
    }
}
