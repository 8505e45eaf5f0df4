package jp.co.valvilio.reward.rewardsdk.api.status;

/**
 * Corner of the reward button where its badge sits.
 */
public enum BadgePosition {
    POSITION_TOP_RIGHT
}
