/*
 * Holds one boolean, exposed through the enabled getter and setter.
 */
package reward.data;

public class Flag {
    private boolean flag;

    public boolean getEnabled() {
        return flag;
    }

    public void setEnabled(boolean flag) {
        this.flag = flag;
    }
}
