/*
 * Pairs an invalid-action flag with a boxed invalidTill value that may be null.
 */
package reward.data;

import java.util.Locale;

public class InvalidActionInfo {
    private boolean invalidAction;

    private Long invalidTill;

    public Long getInvalidTill() {
        return invalidTill;
    }

    public boolean isInvalidAction() {
        return invalidAction;
    }

    @Override
    public String toString() {
        // %d accepts a null Long and prints "null", so toString works before invalidTill is set.
        return String.format(Locale.ENGLISH,"InvalidAction: %b, InvalidTill: %d", invalidAction, invalidTill);
    }

    public void setInvalidAction(boolean invalidAction) {
        this.invalidAction = invalidAction;
    }

    public void setInvalidTill(Long invalidTill) {
        this.invalidTill = invalidTill;
    }
}
