/*
 * Measures storage throughput by writing a temporary file and then reading it back on the calling
 * thread, which blocks until both passes end. A handler-driven runnable reports the bytes moved
 * during each one-second window through a counter shared between the two threads, first as write
 * progress, then as read progress. Write completion is reported directly on the calling thread,
 * while the read duration and any IOException are posted to the handler. The temp file is deleted
 * after a successful read.
 */
package app.base;

import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import dispatch.ErrorRunnable;

/**
 * Helper class that performs read and write speed tests.
 */
public final class SpeedTest {
  private static final int BUFFER_SIZE = 32768;

  public interface ProgressCallback {
    void onWriteDone();
    void onReadDone(long durationMs);
    void onWriteProgress(long bytesWrittenSinceLastTime);
    void onReadProgress(long bytesReadSinceLastTime);
    void onError(IOException e);
  }

  /**
   * Writes and then reads back the temp file, reporting the bytes moved every second
   * and the read duration at the end.
   */
  public static void runSpeedTest(final File tmpFile, final long fileSize, final Handler handler,
                                  final ProgressCallback callback) {
    // Atomic because the worker thread adds to it while the handler's runnable reads and resets
    // it.
    final AtomicInteger progressCounter = new AtomicInteger();
    byte[] buffer = new byte[BUFFER_SIZE];
    OutputStream os = null;
    InputStream is = null;

    try {
      Log.e("@@@@@@@@@@@@@","tmp file path: "+tmpFile.getAbsolutePath());
      os = new FileOutputStream(tmpFile);
      long blocks = 1;
      // Blocks round up and every block writes the full buffer, so the file grows to a multiple of
      // 32768 bytes: 100000 gives 3 blocks plus a remainder of 1696, so 4 blocks or 131072 bytes.
      // Sizes of 32768 or less, including 0, give one block.
      if (BUFFER_SIZE < fileSize) {
        blocks = fileSize / BUFFER_SIZE;
        if ((fileSize % BUFFER_SIZE) != 0) {
          blocks++;
        }
      }
      Log.e("@@@@@@@@@@@@","Blocks: "+ blocks);
      // Reports the bytes written in the last second, resets the counter and reschedules itself
      // every 1000 ms until its callbacks are removed.
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          callback.onWriteProgress(progressCounter.get());
          progressCounter.set(0);
          handler.postDelayed(this, 1000);
        }
      }, 1000);
      for (int i = 0; i < blocks; i++) {
        os.write(buffer);
        progressCounter.addAndGet(BUFFER_SIZE);
      }
      os.flush();
      os.close();
      long writeEndTime = System.currentTimeMillis();
      callback.onWriteDone();
      // Clears every pending callback and message on this handler, not only the write reporter,
      // before the read reporter is started.
      handler.removeCallbacksAndMessages(null);
      progressCounter.set(0);
      // Read timing starts at the write end, so it also counts onWriteDone and the handler setup.
      long readStartTime = writeEndTime;

      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          callback.onReadProgress(progressCounter.get());
          progressCounter.set(0);
          handler.postDelayed(this, 1000);
        }
      }, 1000);
      is = new FileInputStream(tmpFile);
      int byteRead;
      // Reads to end of stream into the same buffer; only the counter records progress, the data
      // is discarded.
      while ((byteRead = is.read(buffer)) != -1) {
        progressCounter.addAndGet(byteRead);
      }
      Log.e("@@@@@@@@@@@ >2", "" + byteRead);
      is.close();
      long readEndTime = System.currentTimeMillis();
      if (tmpFile.exists()) {
        tmpFile.delete();
      }
      // Posted rather than called so onReadDone runs on the handler's thread.
      ProgressRunnable pr = new ProgressRunnable(callback, readEndTime, readStartTime);
      handler.post(pr);
    } catch (IOException e) {
      ErrorRunnable er = new ErrorRunnable(callback, e, 8);
      handler.post(er);
      e.printStackTrace();
      // A pass that failed leaves its stream open; closing one already closed does nothing.
      try {
        if (os != null) os.close();
        if (is != null) is.close();
      } catch (IOException ignored) {
      }
    }
  }

}
