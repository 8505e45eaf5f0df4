package io.privonor.core.net


/**
 * Returns the {@link ViewedCampaignsCleaner} held by the {@link ServiceLocator}.
 */
object SharedServiceFactory : Function0<Any> {
    /**
     * Every call returns the same shared instance held by the locator, not a new cleaner.
     */
    override fun invoke(): Any = ServiceLocator.viewedCampaignsCleaner.value as ViewedCampaignsCleaner
}
