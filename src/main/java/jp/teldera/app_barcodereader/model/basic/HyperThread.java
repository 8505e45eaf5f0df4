/*
 * A single shared worker thread polls every 50 ms and runs listener callbacks away from the
 * caller's thread. Two fixed slot arrays feed it. Up to 16 one-shot messages are each delivered
 * once to onMessage after their delay. Up to 8 bound listeners get onIdle, but only on passes
 * where no message ran. bindMessages is guarded by this object and onceMessages by the array
 * itself; where both are needed, the array lock is taken first. The thread starts lazily on a bind
 * or send.
 */
package jp.teldera.app_barcodereader.model.basic;

public class HyperThread implements Runnable {
    private static HyperThread instance = new HyperThread();
    public static HyperThread getInstance() {
        return instance;
    }
    /**
     * One slot entry: a listener with its parameter, delay and creation time, plus a countdown
     * used only for bound listeners.
     */
    private static class LocalMessage {
        HyperThreadListener listener;
        Object param;
        int delay;
        long time;

        int last_idle_count;

        LocalMessage(HyperThreadListener _listner) {
            listener = _listner;
            time = System.currentTimeMillis();
        }
        LocalMessage(HyperThreadListener _listner, Object p, int d) {
            listener = _listner;
            param = p;
            delay = d;
            time = System.currentTimeMillis();
        }
        /**
         * The countdown starts at zero, so a newly bound listener gets onIdle on its first idle
         * pass. After each call it is reset to 20, giving about 20 idle passes of at least 50 ms
         * each between calls.
         */
        LocalMessage checkIdle() {
            last_idle_count --;
            LocalMessage ret = null;
            if(last_idle_count <= 0) {
                ret = this;
            }
            return ret;
        }
        /**
         * The delay counts from when the message was created and must be strictly exceeded. With
         * 50 ms polling, a 100 ms delay runs on the first pass at which more than 100 ms have
         * passed.
         */
        LocalMessage checkDelay(){
            if(delay == 0) {
                return this;
            }
            if(time + delay < System.currentTimeMillis()) {
                return this;
            }
            return null;
        }
        void callIdle() {
            // The value onIdle returns is stored and passed to the next onIdle call, which lets a
            // listener carry state between calls.
            param = listener.onIdle(param);
            last_idle_count = 20;
        }
        void callMessage(){
            listener.onMessage(param);
        }
    }
    private Thread thread;
    private boolean exitLoop ;
    private LocalMessage bindMessages[] = new LocalMessage[8] ;
    private LocalMessage onceMessages[] = new LocalMessage[16] ;

    /**
     * A null listener is ignored. The same listener may be bound more than once, taking one slot
     * each time, and a ninth bind throws.
     */
    public void bind(HyperThreadListener listener) throws Exception {
        if(listener == null) {
            return ;
        }
        synchronized(this){
            int free = findFreeIndexWithBindArray() ;
            if(free == -1) {
                throw new Exception("hyper thread is buffer full exception.") ;
            }
            bindMessages[free] = new LocalMessage(listener);
        }
        checkThread();
    }
    public void unbind(HyperThreadListener listener) {
        if(listener == null) {
            return ;
        }
        synchronized(this){
            // Only the highest-index slot holding an equal listener is cleared, so a listener
            // bound twice needs two unbind calls.
            int index = findIndexByListener(listener);
            if(index != -1) {
                bindMessages[index] = null ;
            }
        }
    }
    public void unbindAll() {
        synchronized(this){
            int count = bindMessages.length-1 ;
            for(int n=count;n>=0;n--) {
                bindMessages[n] = null ;
            }
        }
    }
    public void sendMessage(HyperThreadListener listener) {
        sendMessageDelay(listener,null,0);
    }
    public void sendMessage(HyperThreadListener listener,Object p) {
        sendMessageDelay(listener,p,0);
    }
    /**
     * With a listener, one message is queued, and it is silently dropped when all 16 slots are
     * full. With null, the message goes to every bound listener, one slot each, until the slots
     * run out.
     */
    public void sendMessageDelay(HyperThreadListener listener,Object p,int ms) {
        if(listener != null) {
            synchronized(onceMessages){
                int free = findFreeIndexWithOnceArray() ;
                if(free != -1) {
                    onceMessages[free] = new LocalMessage(listener,p,ms);
                }
            }
        } else {
            // bind に 送る
            synchronized(onceMessages) {
                synchronized(this){
                    int count = bindMessages.length-1 ;
                    for(int n=count;n>=0;n--) {
                        if(bindMessages[n] != null) {
                            int free = findFreeIndexWithOnceArray() ;
                            if(free != -1) {
                                onceMessages[free] = new LocalMessage(bindMessages[n].listener,p,ms);
                            }
                        }
                    } // for
                } // synctonized
            } // synctonized
        } // if
        checkThread();
    } // method
    /**
     * Scans from the end, so slots fill from the highest index down; returns -1 when no slot is
     * free.
     */
    static protected int findFreeIndex(LocalMessage list[]) {
        int index = -1 ;
        int count = list.length-1 ;
        for(int n=count;n>=0;n--) {
            if(list[n] == null) {
                index = n ;
                break ;
            }
        }
        return index ;
    }
    protected int findFreeIndexWithBindArray() {
        return findFreeIndex(bindMessages);
    }
    protected int findFreeIndexWithOnceArray() {
        return findFreeIndex(onceMessages);
    }
    protected int findIndexByListener(HyperThreadListener listener) {
        int index = -1 ;
        int count = bindMessages.length-1 ;
        for(int n=count;n>=0;n--) {
            LocalMessage msg = bindMessages[n] ;
            if(msg != null && msg.listener.equals(listener)) {
                index = n ;
                break ;
            }
        }
        return index ;
    }
    public void post(Runnable runnable) {
        postDelay(runnable,0) ;
    }
    /**
     * The wrapper's onIdle is never reached, because the wrapper is queued as a one-shot message
     * and is never bound.
     */
    public void postDelay(final Runnable runnable,int ms) {
        sendMessageDelay(new HyperThreadListener() {

            @Override
            public void onMessage(Object p) {
                runnable.run();
            }

            @Override
            public Object onIdle(Object p) {
                return null;
            }
        }
        , null, ms) ;
    }
    /**
     * The loop sees the flag at the start of its next pass, and a later bind or send then starts a
     * fresh thread.
     */
    public void quit() {
        this.exitLoop = true ;
    }
    protected void checkThread() {
        if(this.thread == null) {
            synchronized(this){
                if(this.thread == null) {
                    this.exitLoop = false ;
                    this.thread = new Thread(this,"hyperThread");
                    this.thread.start();
                }
            }
        }
    }

    @Override
    public void run() {
        try {
        while(this.exitLoop == false) {
            try {
                Thread.sleep(50);
            } catch (Exception e) {}
            boolean exec = false;
            for(int n=this.onceMessages.length-1;n>=0;n--){
                if(this.onceMessages[n] != null) {
                    LocalMessage msg = null ;
                    // The slot is checked again under the lock because another thread may have
                    // changed it since the unlocked check.
                    synchronized(this.onceMessages) {
                        if(this.onceMessages[n] != null) {
                            msg = this.onceMessages[n].checkDelay();
                            if( msg != null ) {
                                this.onceMessages[n] = null ;
                            }
                        }
                    }
                    if(msg != null) {
                        // Callbacks run outside the locks, so they may themselves bind listeners
                        // or send messages.
                        msg.callMessage();
                        exec = true;
                    }
                }
            }
            if(!exec) {
                for(int n=this.bindMessages.length-1;n>=0;n--){
                    if(this.bindMessages[n] != null) {
                        LocalMessage msg = null ;
                        synchronized(this){
                            if(this.bindMessages[n] != null) {
                                msg = this.bindMessages[n].checkIdle() ;
                            }
                        }
                        if(msg != null) {
                            msg.callIdle();
                        }
                    }
                } // for
            } // if
        } // while
        } finally {
            // Clearing the field lets checkThread start a new thread once the loop ends, including
            // when a callback threw.
            this.thread = null ;
        }
    }
}
