/*
 * Receives a ConnectClient when it reports; ConnectClientController implements it to route
 * results.
 */
package jp.teldera.app_barcodereader.connect;

public interface ConnectClientObserver {
    public void update( final ConnectClient connectClient );
}
