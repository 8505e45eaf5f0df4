/* Stand-in for Unity LevelPlay (com.unity3d.mediation; the served mediation-sdk needs its ad servers, which no run here may reach): only the members the app calls. */
package com.unity3d.mediation.rewarded;

public class LevelPlayReward {
    public LevelPlayReward(String name, int amount) {}
}
