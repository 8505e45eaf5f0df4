package jp.co.valvilio.reward.rewardsdk.api.status;

/**
 * Why a logged action was not recorded.
 */
public enum RakutenRewardApiError {
    INVALID_APP_CODE,
    INVALID_ACTION_CODE,
    USER_NOT_CONSENT,
    MISSION_REACHED_CAP,
    UNEXPECTED_ERROR,
    SDK_FEATURE_DISABLED
}
