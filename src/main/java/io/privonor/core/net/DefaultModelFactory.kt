package io.privonor.core.net

/**
 * Supplies a fresh ReportModel on every call, so no instance is shared.
 */
internal object DefaultModelFactory : () -> ReportModel {
    override fun invoke(): ReportModel = ReportModel()
}
