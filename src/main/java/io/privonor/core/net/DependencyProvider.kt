package io.privonor.core.net

/**
 * Builds a ManifestParserHolder around the wrapper info from ServiceLocator.
 */
internal object DependencyProvider : () -> ManifestParserHolder {
    override fun invoke(): ManifestParserHolder {
        return ManifestParserHolder(
            manifestParser = ServiceLocator
                .getWrapperInfo()
        )
    }
}
