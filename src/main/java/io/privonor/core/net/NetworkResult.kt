package io.privonor.core.net

/**
 * The Rewards Connect login controller, as the service locator hands it out.
 */
interface NetworkResult
