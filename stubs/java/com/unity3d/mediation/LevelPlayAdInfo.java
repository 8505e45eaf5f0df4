/* Stand-in for Unity LevelPlay (com.unity3d.mediation; the served mediation-sdk needs its ad servers, which no run here may reach): only the members the app calls. */
package com.unity3d.mediation;

public class LevelPlayAdInfo {
    private final String adNetwork;

    public LevelPlayAdInfo(String adUnitId, String adNetwork) {
        this.adNetwork = adNetwork;
    }

    public String getAdNetwork() {
        return adNetwork;
    }
}
