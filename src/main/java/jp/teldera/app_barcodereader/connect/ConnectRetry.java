/*
 * Mutable pair of delay and alive values that image callbacks return; the defaults are 200 and 2.
 */
package jp.teldera.app_barcodereader.connect;

public class ConnectRetry {
    public int delay,alive;
    public ConnectRetry() { initialize(200,2); }
    public ConnectRetry( int delay ) { initialize(delay,2); }
    public ConnectRetry( int delay, int alive ) { initialize(delay,alive); }
    public void initialize(int delay, int alive) {
        this.delay = delay;
        this.alive = alive;
    }
}
