package jp.co.valvilio.reward.rewardsdk.api.status;

/**
 * Image style of the reward button: LIGHT for dark backgrounds, DARK for light ones.
 */
public enum RewardButtonColorType {
    LIGHT,
    DARK
}
