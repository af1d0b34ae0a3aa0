// Stand-in for firebase-jobdispatcher (com.firebase:firebase-jobdispatcher), which is not served here.
// Only the members the app calls; written from its callers.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs a scheduled job at once in this process: creates its JobService, then on the main thread
 * attaches it, calls onCreate and onStartJob, and destroys it when onStartJob reports no work left.
 */
public class GooglePlayDriver implements Driver {
    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public int schedule(final Job job) {
        final JobService service;
        try {
            service = job.service.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return FirebaseJobDispatcher.SCHEDULE_RESULT_BAD_SERVICE;
        }
        new Handler(Looper.getMainLooper()).post(() -> service.start(context, job));
        return FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
    }
}
