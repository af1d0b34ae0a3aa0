// Stand-in for firebase-jobdispatcher (com.firebase:firebase-jobdispatcher), which is not served here.
// Only the members the app calls; written from its callers.
package com.firebase.jobdispatcher;

/** What a running JobService is told about its job. */
public interface JobParameters {
    String getTag();
}
