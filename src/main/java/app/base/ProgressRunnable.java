/*
 * Runnable that reports a read duration to the callback's onReadDone. SpeedTest posts it to a
 * Handler so the duration arrives on that handler's thread.
 */
package app.base;

public final class ProgressRunnable implements Runnable {
    public final SpeedTest.ProgressCallback callback;

    public final long endTime;

    public final long startTime;

    @Override
    public final void run() {
        this.callback.onReadDone(this.endTime - this.startTime);
    }

    /**
     * Argument order is end before start; the reported value is endTime minus startTime in
     * milliseconds.
     */
    public ProgressRunnable(SpeedTest.ProgressCallback callback, long endTime, long startTime) {
        this.callback = callback;
        this.endTime = endTime;
        this.startTime = startTime;
    }
}
