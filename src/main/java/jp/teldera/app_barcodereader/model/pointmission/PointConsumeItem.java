/*
 * Immutable value that holds a mission id string and two integer point amounts, set once in the
 * constructor and exposed only through getters, with no checks on any of them.
 */
package jp.teldera.app_barcodereader.model.pointmission;

public class PointConsumeItem
{
    private final String rakutenMissionId;
    private final int solvvyPoints;
    private final int rakutenPoints;


    public PointConsumeItem(String rakutenMissionId, int solvvyPoints, int rakutenPoints)
    {
        this.rakutenMissionId = rakutenMissionId;
        this.solvvyPoints = solvvyPoints;
        this.rakutenPoints = rakutenPoints;
    }


    public String getRakutenMissionId() {
        return rakutenMissionId;
    }

    public int getSolvvyPoints() {
        return solvvyPoints;
    }

    public int getRakutenPoints() {
        return rakutenPoints;
    }
}
