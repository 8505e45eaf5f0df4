package jp.co.valvilio.reward.rewardsdk.api.status;

/**
 * State of the SDK as the host app sees it.
 */
public enum Status {
    OFFLINE,
    ONLINE,
    APPCODEINVALID
}
