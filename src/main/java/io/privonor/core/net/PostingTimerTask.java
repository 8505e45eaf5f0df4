package io.privonor.core.net;

import java.util.TimerTask;

public final class PostingTimerTask
        extends TimerTask {
    public PostingTimerTask(WebViewSession owner) {
        this.owner = owner;
    }

    public final WebViewSession owner;
    @Override
    public final void run() {
        // The action runs later on the main thread, not on the timer thread.
        RequestQueueProvider.mainHandler.post(new MainThreadTimerAction(this));
    }
}
