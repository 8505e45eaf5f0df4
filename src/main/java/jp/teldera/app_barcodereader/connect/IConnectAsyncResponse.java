/*
 * Base for connect_async callbacks: it never aborts and ignores dropped, not-success and debug
 * notifications, so subclasses implement only the remaining callbacks.
 */
package jp.teldera.app_barcodereader.connect;

public abstract class IConnectAsyncResponse implements IConnectResponse {
    @Override
    public boolean isAbort() {
        return false;
    }

    @Override
    public void onConnectDropped(final ConnectClient connectClient) {}
    @Override
    public void onConnectNotSuccess(final ConnectClient connectClient) {}
    @Override
    public void onPostExecuteImpl_debug(final ConnectClient connectClient, Throwable error ) throws Exception {}

}
