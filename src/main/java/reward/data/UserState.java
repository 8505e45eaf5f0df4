/*
 * Holds a user's login and block-list flags and point counts, and converts them into the reward
 * SDK's user object.
 */
package reward.data;

import jp.co.valvilio.reward.rewardsdk.api.data.RakutenRewardUser;

public class UserState {

    private boolean logined;
    private boolean inblocklist;
    private int unclaimed;
    private int point;

    public RakutenRewardUser toRewardUser() {
        RakutenRewardUser rewardUser = new RakutenRewardUser();
        // A user on the block list is never reported as signed in
        boolean signin = logined && false == inblocklist;
        rewardUser.setSignin(signin);
        // The point and unclaimed counts are copied unchanged, whether or not the user ends up
        // signed in.
        rewardUser.setPoint(point);
        rewardUser.setUnclaimed(unclaimed);
        return rewardUser;
    }

    public void setLogined(boolean logined) {
        this.logined = logined;
    }

    public void setInblocklist(boolean inblocklist) {
        this.inblocklist = inblocklist;
    }

    public void setUnclaimed(int unclaimed) {
        this.unclaimed = unclaimed;
    }

    public void setPoint(int point) {
        this.point = point;
    }
}
