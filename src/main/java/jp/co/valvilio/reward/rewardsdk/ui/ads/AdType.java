package jp.co.valvilio.reward.rewardsdk.ui.ads;

/**
 * Kind of ad a view shows, as the ad server numbers it (typeId).
 */
public enum AdType {
    DFPWEB(1);

    private final int value;

    AdType(int value) {
        this.value = value;
    }

    public int toInt() {
        return value;
    }
}
