/*
 * Starts HTTP requests on background workers, tracks the ones still running and routes their
 * results. connect and connect_image build a ConnectClient, register this controller as its
 * observer and store the client and its ClientThread in per-instance lists guarded by the lock on
 * this, then run it on a ThreadPoolChain. connect_async stores them instead in static lists shared
 * by every controller and guarded by g_connectClients, runs them on a plain Thread, and returns
 * the client's toString() as the handle postConnectCancel matches. update() removes a reporting
 * client from its lists, then either calls the client's own callback or passes it to the
 * IConnectResponse set here.
 */
package jp.teldera.app_barcodereader.connect;

import android.content.Context;
import android.net.ConnectivityManager;

import java.util.ArrayList;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.MyAsyncTaskManager;
import jp.teldera.app_barcodereader.model.basic.ThreadPoolChain;
import jp.teldera.app_barcodereader.model.basic.ThreadPoolManager;
import jp.teldera.app_barcodereader.model.exception.NetworkNotFoundException;
import jp.teldera.app_barcodereader.model.exception.TaskAbortException;
import jp.teldera.app_barcodereader.util.LogUtil;

public class ConnectClientController implements ConnectClientObserver {
    /**
     * Clients started by connect or connect_image that have not reported yet; update removes an
     * entry, and its index being -1 means no notification is sent.
     */
    private ArrayList<ConnectClient> connectClients = new ArrayList<>();
    /**
     * Workers for the instance clients; waitDropEvent and threadExitWait read this list, and only
     * exitClientThread removes entries from it.
     */
    private ArrayList<ClientThread > connectThreads = new ArrayList<>();
    /**
     * Receiver for instance completions; while null, notifyObservers does nothing and returns
     * NOTIFY_UNKNOWN.
     */
    private IConnectResponse response;
    /**
     * Starts false, so even with a response set, completions go to onConnectDropped until
     * enableObserver is called.
     */
    private boolean enableResponse;

    /**
     * Results of notifyObservers: update keeps a stream client's thread entry only on
     * NOTIFY_SUCCESS and removes it for the other two.
     */
    private static final int NOTIFY_DROPPED = 1;
    private static final int NOTIFY_SUCCESS = 0;
    private static final int NOTIFY_UNKNOWN = -1;

    public void setObserver(IConnectResponse response) {
        synchronized (this) {
            this.response = response;
        }
    }
    public void deleteObserver() {
        synchronized (this) {
            this.response = null;
        }
    }

    public void enableObserver() {
        synchronized (this) {
            this.enableResponse = true;
        }
    }
    public void disableObserver() {
        synchronized (this) {
            this.enableResponse = false;
        }
    }

    /**
     * Because delivery is off, every pending instance completion goes through the dropped path,
     * which removes its thread entry; this returns once connectThreads is empty and does not wait
     * for async requests.
     */
    public void disableObserverWait() {
        disableObserver();
        waitDropEvent();
    }

    protected boolean checkObserver() {
        synchronized (this) {
            return enableResponse;
        }
    }
    /**
     * Response is set and enabled: the client goes to an async task from MyAsyncTaskManager and
     * NOTIFY_SUCCESS is returned. Disabled, or the task is aborted: onConnectDropped runs on the
     * calling thread and NOTIFY_DROPPED is returned.
     */
    protected int notifyObservers(final ConnectClient connectClient) {
        if (response != null) {
            if ( checkObserver() ) {
                try
                {
                    MyAsyncTaskManager.getInstance().
                            getUsableAsyncTask(response).execute_need2join(response, connectClient);
                }catch(TaskAbortException ex) {
                    response.onConnectDropped(connectClient);
                    return NOTIFY_DROPPED;
                }
                return NOTIFY_SUCCESS;
            }
            else {
                response.onConnectDropped(connectClient);
                return NOTIFY_DROPPED;
            }
        }
        return NOTIFY_UNKNOWN;
    }
    /**
     * The overloads without a RequestParam use ConnectClient.getDefaultRequestParam().
     */
    public void connect(ConnectType type, String json) {
        connect(type, json, ConnectClient.getDefaultRequestParam());
    }
    public void connect(ConnectType type, String json, final RequestParam param) {
        connect_native(type, json, param);
    }

    /**
     * The URL comes from ConnectConfig.factoryImageUrl with param1, and the request body is empty.
     */
    public void connect_image(ConnectType type, String param1) {
        connect_native_image(type, param1, ConnectClient.getDefaultRequestParam());
    }
    public void connect_image(ConnectType type, String param1, RequestParam param) {
        connect_native_image(type, param1, param);
    }

    public String connect_async(IConnectAsyncResponse response, ConnectType type, String json) {
        return connect_async(response, type, json, ConnectClient.getDefaultRequestParam());
    }
    public String connect_async(IConnectAsyncResponse response, ConnectType type, String json, final RequestParam param) {
        return connect_native_async(type, json, param, response );
    }

    /**
     * The observer is registered and the lists are filled before start(), so a client that reports
     * at once is already listed; otherwise update would find index -1 and send no notification.
     */
    protected void connect_native(ConnectType type, String json, final RequestParam param) {
        String url = ConnectConfig.getUrl(type);
        ConnectClient connectClient = new ConnectClient(type, url, json, param);
        connectClient.addObserver(this);
        ClientThread thread = new ClientThread(connectClient, false);
        synchronized (this) {
            connectClients.add(connectClient);
            connectThreads.add(thread);
        }
        thread.start();
    }
    protected void connect_native_image(ConnectType type, String param1, final RequestParam param) {
        String url = ConnectConfig.factoryImageUrl(type, param1);
        ConnectClient connectClient = new ConnectClient(type, url, "", param);
        connectClient.addObserver(this);
        ClientThread thread = new ClientThread(connectClient, false);
        synchronized (this) {
            connectClients.add(connectClient);
            connectThreads.add(thread);
        }
        thread.start();
    }

    /**
     * Async path: the response becomes the client's own callback, the client runs on a dedicated
     * Thread, and it is listed in the static lists under the same monitor that update and
     * postConnectCancel use.
     */
    protected String connect_native_async(ConnectType type, String body, final RequestParam param, IConnectAsyncResponse response) {
        String url = ConnectConfig.getUrl(type);
        ConnectClient connectClient = new ConnectClient(type, url, body, param);
        connectClient.setCallBack(response);
        connectClient.addObserver(this);
        ClientThread connectThread = new ClientThread(connectClient, true);
        synchronized (g_connectClients) {
            g_connectClients.add(connectClient);
            g_connectThreads.add(connectThread);
        }
        connectThread.start();
        // This string is the only handle the caller gets; postConnectCancel compares against it.
        return connectClient.toString();
    }

    /**
     * Polls with Thread.yield and no timeout, taking the lock only for each size check so that
     * update can remove entries between checks; it returns at once when no instance threads are
     * listed.
     */
    public void waitDropEvent() {
        LogUtil.s("waitDropEvent()");
        boolean wait;
        synchronized (this) {
            wait = (connectThreads.size() == 0 ? false : true);
        }
        if (wait)
        {
            while (true)
            {
                boolean wait2;
                synchronized (this) {
                    wait2 = (connectThreads.size() == 0 ? false : true);
                }
                if ( wait2 == false) {
                    return;
                }
                try {
                    Thread.yield();
                } catch (Exception ex) {
                }
            }
        }
    }
    /**
     * Joins a snapshot copy so that no lock is held while waiting; each join is capped at 2000 ms,
     * so three stuck workers delay the caller by about 6 s, and interruptions are ignored.
     */
    private void threadExitWait()
    {
        ArrayList<ClientThread> threads;
        synchronized (this) {
            threads = new ArrayList<>(connectThreads);
        }
        try {
            for (int i = 0; i < threads.size(); i++) {
                ClientThread thread = threads.get(i);
                try {
                    thread.join(2000);
                } catch (InterruptedException ex) {
                }
            }
        }catch(Exception ex){}
    }
    /**
     * Not synchronized, so the lock on this is not held while joining; update() needs that lock to
     * remove entries.
     */
    public boolean connectCancel(boolean mayInterruptIfRunning) {
        boolean success = connectCancelAsync(mayInterruptIfRunning);
        threadExitWait();
        return success;
    }
    /**
     * Only instance clients are cancelled; returns true when at least one client.cancel call
     * returned true, and false for an empty list.
     */
    public synchronized boolean connectCancelAsync(boolean mayInterruptIfRunning) {
        boolean success = false;
        int cancel = 0;
        if (connectClients != null) {
            if (connectClients.size() > 0) {
                for (int i = 0; i < connectClients.size(); i++) {
                    ConnectClient client = connectClients.get(i);
                    if ( client != null && client.cancel(mayInterruptIfRunning) ) cancel++;
                }
            }
        }
        if (cancel != 0) {
            success = true;
        }
        return success;
    }

    /**
     * Cancels every static-list client whose toString() equals the handle from connect_async, and
     * does nothing if none matches; entries leave the lists only when the client later reports to
     * update.
     */
    public void postConnectCancel(String pointer) {
        synchronized (g_connectClients) {
            if (g_connectClients.size() > 0) {
                for (int i = g_connectClients.size()-1; i >= 0; i--) {
                    final ConnectClient client = g_connectClients.get(i);
                    if (client != null) {
                        if (client.toString().equals(pointer)) client.cancel(true);
                    }
                }
            }
        }
    }

    /**
     * Runs one client, either on a chain from ThreadPoolManager or, for async requests, on its own
     * Thread; match compares clients with equals.
     */
    private class ClientThread implements Runnable {
        private Thread thread;
        private ThreadPoolChain pool;
        private boolean useThread;
        private ConnectClient client;

        public ClientThread(ConnectClient client, boolean useThread) {
            this.client = client;
            this.useThread = useThread;
        }

        public boolean match( ConnectClient client ) {
            if(this.client.equals(client))
                return true;
            return false;
        }

        public void start() {
            if (!useThread) {
                pool = ThreadPoolManager.getInstance().allocateChain(this);
                pool.start();
            } else {
                thread = new Thread(ClientThread.this);
                thread.start();
            }
        }

        public void join() throws InterruptedException {
            join(0);
        }

        /**
         * In pool mode the chain is joined once and then cleared, so later joins return at once;
         * join() passes 0, which for Thread.join means waiting without a limit.
         */
        public void join(long millis) throws InterruptedException {
            if ( !useThread ) {
                if (pool != null) {
                    pool.join(millis);
                    pool = null;
                }
            } else {
                thread.join(millis);
            }
        }

        @Override
        public void run() {
            // In pool mode with no chain assigned, the client is not run and is reported as failed
            // with code 500.
            if( !useThread && pool == null ) {
                client.setError(new Exception("wify connect error"));
                client.setResponseCode(500);
                // エラー時の更新
                ConnectClientController.this.update(client);
                return;
            }
            if( pool != null ) LogUtil.s("Run: " + pool.count());
            // Offline at run time: the client never starts and reports a NetworkNotFoundException
            // with code 500.
            boolean on_line = ConnectClientController.checkOnLine();
            if( on_line ) {
                client.start();
            } else {
                client.setError( new NetworkNotFoundException() );
                client.setResponseCode(500);
                // エラー時の更新
                ConnectClientController.this.update(client);
            }
        }
    }

    //##############################################################################################
    // any connect clients.

    protected static ArrayList<ConnectClient> g_connectClients = new ArrayList<>();
    /**
     * Static lists shared by every controller for connect_async requests, both guarded by the
     * g_connectClients monitor.
     */
    protected static ArrayList<ClientThread > g_connectThreads = new ArrayList<>();
    /**
     * Entry point for every report: a client with a callback is matched in the static lists, and
     * any other client in the instance lists.
     */
    @Override
    public void update(final ConnectClient connectClient) {
        if( connectClient.hasCallBack() ) {
            synchronized (g_connectClients) {
                // The size is read once, but the loop breaks right after removing, so the
                // shrinking list is never indexed past its end.
                for (int i = 0, size = g_connectThreads.size(); i < size; i++) {
                    final ClientThread thread = g_connectThreads.get(i);
                    if (thread.match(connectClient)) {
                        g_connectThreads.remove(thread);
                        break;
                    }
                }
                if (g_connectClients.indexOf(connectClient) != -1) {
                    g_connectClients.remove(connectClient);
                }
            }
            // The callback runs after the static lock is released, so it may start or cancel other
            // async requests without blocking.
            connectClient.callback();
        } else {
            int index;
            synchronized (this) {
                index = connectClients.indexOf(connectClient);
                // 配列にクライアントが見つかった場合は抜く
                if (index != -1) {
                    connectClients.remove(connectClient);
                }
            }
            // A client that reports again after removal gets index -1 here, so observers are not
            // notified twice.
            if( index != -1 ) {
                // 全てのKeepAliveが終わったときにスレッドを閉じる
                int result = notifyObservers(connectClient);
                // After a successful notification a stream client's thread entry stays in
                // connectThreads, so waitDropEvent keeps waiting while it is there.
                if (result == NOTIFY_SUCCESS) {
                    if (!connectClient.isStream()) {
                        exitClientThread(connectClient);
                    }
                } else {
                    exitClientThread(connectClient);
                }
            }
        }
    }
    /**
     * Removes only the first matching entry and does not join it; a client with no entry leaves
     * the list unchanged.
     */
    private void exitClientThread(final ConnectClient connectClient) {
        synchronized (this) {
            final ArrayList<ClientThread > threads = connectThreads;
            for (int i = 0, size = threads.size(); i < size; i++) {
                final ClientThread thread = threads.get(i);
                if (thread.match(connectClient)) {
                    connectThreads.remove(thread);
                    break;
                }
            }
        }
    }

    /**
     * Static check of the active network through ConnectivityManager; no active network gives
     * false.
     */
    public static boolean checkOnLine() {
        ConnectivityManager r = (ConnectivityManager) MyApplication.getMyApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (r.getActiveNetworkInfo() != null) {
            return r.getActiveNetworkInfo().isConnected();
        }
        return false;
    }

    /**
     * Counts only instance clients, locking on the list object itself; async requests are not
     * included.
     */
    public int getConnectCount() {
        synchronized(connectClients) {
            return connectClients.size();
        }
    }
    public int getConnectCount(ConnectType type) {
        int current = 0;
        synchronized(connectClients) {
            for( ConnectClient connectClient : connectClients ) {
                if( connectClient.getType() == type ) current++;
            }
        }
        return current;
    }

    /**
     * hasConnect and emptyConnect are the two negations of the same counts.
     */
    public boolean hasConnect() {
        return getConnectCount() != 0;
    }
    public boolean hasConnect(ConnectType type) {
        return getConnectCount( type ) != 0;
    }

    public boolean emptyConnect() {
        return getConnectCount() == 0;
    }
    public boolean emptyConnect(ConnectType type) {
        return getConnectCount( type ) == 0;
    }

}
