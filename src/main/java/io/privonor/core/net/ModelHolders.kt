package io.privonor.core.net

import io.privonor.storage.Storage

/**
 * The report data the SDK collects; one per report.
 */
class ReportModel

/**
 * Binds the SDK's storage for the parts that read shared preferences through it.
 */
class SharedPreferencesHolder(val storage: Storage)

/**
 * The campaigns the user has viewed, kept in storage.
 */
class ViewedCampaignsCache(val storage: Storage)
