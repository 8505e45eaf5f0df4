/* Stand-in for the AdGeneration SDK (com.socdm.d.adgeneration, not served here): only the members the app calls. */
package com.socdm.d.adgeneration;

public final class ADGConsts {
    private ADGConsts() {}

    public enum ADGErrorCode { EXCEED_LIMIT, NEED_CONNECTION, NO_AD }
}
