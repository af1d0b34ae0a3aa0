// Stand-in for firebase-jobdispatcher (com.firebase:firebase-jobdispatcher), which is not served here.
// Only the members the app calls; written from its callers.
package com.firebase.jobdispatcher;

/** Builds jobs and hands them to its driver. */
public class FirebaseJobDispatcher {
    public static final int SCHEDULE_RESULT_SUCCESS = 0;
    public static final int SCHEDULE_RESULT_BAD_SERVICE = 4;

    private final Driver driver;

    public FirebaseJobDispatcher(Driver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public int schedule(Job job) {
        return driver.schedule(job);
    }
}
