/*
 * Holds a time-limited boost factor with start and end dates, built directly or parsed from the
 * EventBoost keys of a JSON object, and isRunningNow tells whether the boost applies at this
 * moment.
 */
package io.privonor.sdk.internal;

import java.util.Date;

import org.json.JSONObject;

final public class PlaytimePromoEvent {

    public final double factor;
    public final Date startDate;
    public final Date endDate;

    public PlaytimePromoEvent(double factor, Date startDate, Date endDate) {

        this.factor = factor;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public PlaytimePromoEvent(JSONObject json) {
        // A missing factor defaults to 1.0, which isRunningNow never treats as running.
        factor = json.optDouble("EventBoostFactor", 1.0);
        startDate = DateParser.parseDate(json.optString("EventBoostStartDate", null));
        endDate = DateParser.parseDate(json.optString("EventBoostStopDate", null));
    }

    public Date getEndDate() {
        return endDate;
    }

    public double getFactor() {
        return factor;
    }

    public Date getStartDate() {
        return startDate;
    }

    /**
     * Requires both dates, a factor above 1.0, and now strictly inside the window; at exactly
     * startDate or endDate it returns false.
     */
    public boolean isRunningNow() {
        final Date now = new Date();

        return startDate != null &&
                endDate != null &&
                factor > 1.0 &&
                now.after(startDate) &&
                now.before(endDate);
    }
}
