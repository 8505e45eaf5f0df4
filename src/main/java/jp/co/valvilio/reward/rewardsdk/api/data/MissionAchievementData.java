/*
 * Holds one mission achievement as plain fields with setters and getters. claim() passes the
 * achievement's action, date and custom flag to RewardActionManager.
 */
package jp.co.valvilio.reward.rewardsdk.api.data;

import app.reward.action.RewardActionManager;

import java.util.Date;

public class MissionAchievementData {
    private String name;
    private String iconUrl;
    private String instruction;
    private String action;
    /**
     * Stays 0 until setPoint is called; no range is checked.
     */
    private int point;
    private boolean custom;
    private String notificationType;
    private Date achievedDate;

    public void setName(String name) {
        this.name = name;
    }

    public void setIconurl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    public void setNotificationtype(String notificationtype) {
        this.notificationType = notificationtype;
    }

    public void setAchievedDate(Date achievedDate) {
        this.achievedDate = achievedDate;
    }

    /**
     * Claims only when both action and achievedDate are set; otherwise the call does nothing and
     * raises no error. The custom flag is passed as stored, which is false unless setCustom was
     * called.
     */
    public void claim() {
        if (this.action != null && this.achievedDate != null) {
            RewardActionManager.getInstance().claim(action, achievedDate, custom);
        }
    }

    public String getName() {
        return name;
    }

    public String getIconurl() {
        return iconUrl;
    }

    public String getInstruction() {
        return instruction;
    }

    public String getAction() {
        return action;
    }

    public int getPoint() {
        return point;
    }

    public boolean isCustom() {
        return custom;
    }

    public String getNotificationtype() {
        return notificationType;
    }

    public Date getAchievedDate() {
        return achievedDate;
    }
}
