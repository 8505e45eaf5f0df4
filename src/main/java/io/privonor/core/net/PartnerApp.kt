package io.privonor.core.net

/**
 * A partner app row: the campaign the user clicked or viewed for it, whether it is installed and
 * what it earned.
 */
class PartnerApp {
    var packageName: String = ""
    var installClicked: Long = 0L
    var installed: Boolean = false
    var clickUuid: String? = null
    var viewUuid: String? = null
    var creativeSetUuid: String? = null
    var targetingGroupUuid: String? = null
    var clickUrl: String? = null
    var viewUrl: String? = null
    var campaignUuid: String? = null
    var usage: Long = 0L
    var lastRewardTime: Long = 0L
    var appName: String? = null
    var installedAt: Long = 0L
    var postInstallRewardCoins: Int = 0
    var hideEngagementNotif: Boolean = false
    var campaignType: String? = null

    /**
     * Set while the app's usage is being sent.
     */
    var sending: Boolean = false
    var tag: String? = null
    var longRunningInfo: String? = null

    val name: String?
        get() = appName

    /**
     * An app that paid a reward already.
     */
    val isRewards: Boolean
        get() = lastRewardTime > 0

    /**
     * An installed app the user may be reminded to play.
     */
    val isEngagement: Boolean
        get() = installed && !hideEngagementNotif
}

/**
 * One reward level of a partner app: the seconds of play it needs and what it pays.
 */
class RewardLevel {
    var level: Int = 0
    var packageName: String? = null
    var seconds: Long = 0L
    var value: Long = 0L
    var currency: String? = null
}

/**
 * An installed app with the seconds played in it.
 */
class AppSummary {
    var packageName: String? = null
    var installedAt: Long = 0L
    var flags: Int = 0
    var secondsSum: Long = 0L
}
