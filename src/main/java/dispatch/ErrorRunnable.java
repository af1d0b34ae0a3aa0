package dispatch;

import app.base.SpeedTest;

import java.io.IOException;

/**
 * Delivers a speed test's I/O error to its callback on the handler's thread (posted by SpeedTest,
 * like app.base.ProgressRunnable delivers the read duration).
 */
public final class ErrorRunnable implements Runnable {
    public final SpeedTest.ProgressCallback callback;

    public final IOException error;

    /** The index the caller passes (8); this runnable has one behaviour. */
    public final int kind;

    @Override
    public final void run() {
        this.callback.onError(this.error);
    }

    public ErrorRunnable(SpeedTest.ProgressCallback callback, IOException error, int kind) {
        this.callback = callback;
        this.error = error;
        this.kind = kind;
    }
}
