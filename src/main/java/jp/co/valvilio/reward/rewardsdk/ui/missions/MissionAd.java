/*
 * A mission display that callers put on screen with show and remove with close.
 */
package jp.co.valvilio.reward.rewardsdk.ui.missions;

public interface MissionAd {
    void show();

    void close();
}
