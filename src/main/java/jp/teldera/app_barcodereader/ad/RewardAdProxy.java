/*
 * Static factories that each build a new reward ad creator for one placement.
 */
package jp.teldera.app_barcodereader.ad;

public class RewardAdProxy {

    public static RewardAdCreator adCreator_videoreward01(String format) {
        RewardAdCreator creator;
        // Only the exact FORMAT_LEVELPLAY string picks LevelPlay; any other value, null included,
        // falls back to AdMob, because equals is called on the constant.
        if(RewardAdProduct.FORMAT_LEVELPLAY.equals(format)) {
            creator = new LevelPlayRewardCreator_vodeoreward01();
        }else {
            creator = new AdmobRewardCreator_vodeoreward01();
        }
        return creator;

    }

    /**
     * The wup placements always use LevelPlay, whatever format is in use.
     */
    public static RewardAdCreator adCreator_wup_scan() {
        return new LevelPlayRewardCreator_wup_scan();
    }

    public static RewardAdCreator adCreator_wup_otoku() {
        return new LevelPlayRewardCreator_wup_otoku();
    }

    public static RewardAdCreator adCreator_wup_enquete() {
        return new LevelPlayRewardCreator_wup_enquete();
    }

    public static RewardAdCreator adCreator_wup_videoreward01() {
        return new LevelPlayRewardCreator_wup_videoreward01();
    }

}
