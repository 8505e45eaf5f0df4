package jp.co.valvilio.reward.rewardsdk.api.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The reward user as last reported by the server: sign-in state, points, unclaimed achievements and
 * the mission list.
 */
public class RakutenRewardUser {
    private boolean signin;
    private int point;
    private int unclaimed;
    private List achievementsList = new ArrayList();

    public boolean isSignin() {
        return signin;
    }

    public void setSignin(boolean signin) {
        this.signin = signin;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public int getUnclaimed() {
        return unclaimed;
    }

    public void setUnclaimed(int unclaimed) {
        this.unclaimed = unclaimed;
    }

    public List getAchievementsList() {
        return achievementsList;
    }

    public void setAchievementsList(List achievementsList) {
        this.achievementsList = achievementsList;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RakutenRewardUser)) {
            return false;
        }
        RakutenRewardUser other = (RakutenRewardUser) o;
        return signin == other.signin && point == other.point && unclaimed == other.unclaimed
                && Objects.equals(achievementsList, other.achievementsList);
    }

    @Override
    public int hashCode() {
        return Objects.hash(signin, point, unclaimed, achievementsList);
    }
}
