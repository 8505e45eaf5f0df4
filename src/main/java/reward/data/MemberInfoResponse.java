/*
 * Member status response that combines an active flag, a mission, the user state and
 * invalid-action details, and inherits the enabled flag from Flag.
 */
package reward.data;

public class MemberInfoResponse extends Flag {
    private boolean active;
    private Mission mission;
    /**
     * The object fields stay null until their setters run, and the getters return whatever was
     * last set.
     */
    private UserState user;
    private InvalidActionInfo invalidAction;

    public void setInvalidAction(InvalidActionInfo invalidAction) {
        this.invalidAction = invalidAction;
    }

    public InvalidActionInfo getInvalidAction() {
        return invalidAction;
    }


    public UserState getUserState() {
        return user;
    }

    public Mission getMission() {
        return mission;
    }

    public boolean isActive() {
        return active;
    }


    public void setUserState(UserState userState) {
        this.user = userState;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setMission(Mission mission) {
        this.mission = mission;
    }

}
