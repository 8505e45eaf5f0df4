package model;

/**
 * An action whose logging failed, stored for a later retry. The payload is the action code and
 * date sealed with the SDK's key, so a stored row that was changed fails verification.
 */
public class FailedAction {
    private long id;
    private String actionCode;
    private String actionDate;
    private String payload;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getActionCode() {
        return actionCode;
    }

    public void setActionCode(String actionCode) {
        this.actionCode = actionCode;
    }

    public String getActionDate() {
        return actionDate;
    }

    public void setActionDate(String actionDate) {
        this.actionDate = actionDate;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }
}
