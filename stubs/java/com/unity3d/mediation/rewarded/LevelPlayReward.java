/* Stand-in for Unity LevelPlay (com.unity3d.mediation; the served mediation-sdk needs its ad servers, which no run here may reach): only the members the app calls. */
package com.unity3d.mediation.rewarded;

public class LevelPlayReward {
    private final String name;
    private final int amount;

    public LevelPlayReward(String name, int amount) {
        this.name = name;
        this.amount = amount;
    }

    public String getName() {
        return name;
    }

    public int getAmount() {
        return amount;
    }
}
