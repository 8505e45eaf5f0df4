package io.privonor.foundation

import io.privonor.johttp.JoHttp

/**
 * Bundles the HTTP client with the label factory used for metric requests.
 */
internal class JoHttpLabelHolder(
    val joHttp: JoHttp,
    val labelFactory: LabelFactory
)
