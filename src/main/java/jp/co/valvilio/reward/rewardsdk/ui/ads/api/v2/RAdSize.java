/*
 * Lists the fixed ad sizes, each with a pixel width and height and a lowercase name sent to the
 * API, and maps incoming strings back to a size.
 */
package jp.co.valvilio.reward.rewardsdk.ui.ads.api.v2;

/**
 * enum defines the supported ad size
 */
public enum RAdSize {
    BANNER(320, 50, "banner"),
    LARGEBANNER(320, 100, "largebanner"),
    RECTANGLE(300, 250, "rectangle"),
    FULLSCREEN(300, 400, "fullscreen");


    private final int width;
    private final int height;
    private final String apiName;

    RAdSize(int width, int height, String apiName) {
        this.width = width;
        this.height = height;
        this.apiName = apiName;
    }

    /**
     * Matching is exact and case-sensitive against upper-case names. "RECTANGLE" gives RECTANGLE,
     * while "rectangle", null or any unknown text falls back to BANNER. Both "FULLCRESSN" and
     * "FULLSCREEN" give FULLSCREEN.
     */
    public static RAdSize fromValue(String value) {
        if (value != null)
            switch (value) {
                case "LARGEBANNER":
                    return LARGEBANNER;
                case "RECTANGLE":
                    return RECTANGLE;
                case "FULLCRESSN":
                case "FULLSCREEN":
                    return FULLSCREEN;
            }
        return BANNER;
    }

    public int getW() {
        return width;
    }

    public int getH() {
        return height;
    }

    public String toAPI() {
        return apiName;
    }
}
