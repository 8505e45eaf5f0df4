/*
 * Mission details that convert into MissionAchievementData by copying each field. The display type
 * becomes both a string label and a custom flag on the result. isNotificationDisplayed decides
 * from the same type whether the mission shows a notification.
 */
package reward.data;

import java.util.Date;

import jp.co.valvilio.reward.rewardsdk.api.data.MissionAchievementData;

public class Mission {

    private String name;
    private String action;
    private String iconUrl;
    private String instruction;
    private DisplayType notificationType;
    private int point;
    private Date achievedDate;

    public Date getAchievedDate() {
        return achievedDate;
    }

    public String getAction() {
        return action;
    }

    public MissionAchievementData toMissionAchievementData() {
        MissionAchievementData missionAchievementData = new MissionAchievementData();
        missionAchievementData.setName(name);
        missionAchievementData.setAction(action);
        missionAchievementData.setPoint(point);
        missionAchievementData.setIconurl(iconUrl);
        missionAchievementData.setInstruction(instruction);
        missionAchievementData.setAchievedDate(getAchievedDate());
        // With no notification type, neither the label nor the custom flag is set, so the result
        // keeps whatever MissionAchievementData starts with.
        if (notificationType != null) {
            missionAchievementData.setNotificationtype(notificationType.getLabel());
            // Compares labels, so CUSTOM sets label "CUSTOM" and custom true, while BANNER50 sets
            // "BANNER_50" and custom false.
            missionAchievementData.setCustom(DisplayType.CUSTOM.getLabel().equals(this.notificationType.getLabel()));
        }
        return missionAchievementData;
    }


    public DisplayType getNotificationType() {
        return notificationType;
    }

    public boolean isNotificationDisplayed() {
        // A null type and NODISPLAY both count as not displayed; CUSTOM, MODAL and every banner
        // type count as displayed.
        return notificationType != null && notificationType != DisplayType.NODISPLAY;
    }

    public void setAchievedDate(Date achievedDate) {
        this.achievedDate = achievedDate;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public void setNotificationType(DisplayType notificationType) {
        this.notificationType = notificationType;
    }
}
