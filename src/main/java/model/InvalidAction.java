package model;

/**
 * An action code the server refused, with the time (epoch milliseconds) until which it stays
 * refused.
 */
public class InvalidAction {
    private String actionCode;
    private Long invalidTill;

    public String getActionCode() {
        return actionCode;
    }

    public void setActionCode(String actionCode) {
        this.actionCode = actionCode;
    }

    public Long getInvalidTill() {
        return invalidTill;
    }

    public void setInvalidTill(Long invalidTill) {
        this.invalidTill = invalidTill;
    }

    /**
     * A record without an end time never expires.
     */
    public boolean isExpired() {
        return invalidTill != null && invalidTill < System.currentTimeMillis();
    }
}
