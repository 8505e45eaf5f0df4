/*
 * Immutable, serializable record of one locally held point-mission entry: its creation time,
 * action, cycle and points, plus an id used only by return entries and one used only by merge
 * entries. PointMissionManager creates these, keeps them in its holding list and prunes them.
 * action is a long because some special actions exceed the int range.
 */
package jp.teldera.app_barcodereader.model.pointmission;

import java.io.Serializable;

public class PointMissionHoldingItem implements Serializable {
    private static final long serialVersionUID = -7786821927375862033L;

    private final long timestamp;
    private final long action;
    private final String cycle;
    private final int points;
    private final String returnId;    // ポイント返還の場合だけある返還ID
    private final String oldId;       // 引継の場合の古いID


    public PointMissionHoldingItem(long timestamp, long action, String cycle, int points, String returnId, String oldId)
    {
        this.timestamp = timestamp;
        this.action = action;
        this.cycle = cycle;
        this.points = points;
        this.returnId = returnId;
        this.oldId = oldId;
    }


    public long getTimestamp() {
        return timestamp;
    }

    public long getAction() {
        return action;
    }

    public String getCycle() {
        return cycle;
    }

    public int getPoints() {
        return points;
    }

    public String getReturnId()
    {
        return returnId;
    }

    public String getOldId() {
        return oldId;
    }
}
