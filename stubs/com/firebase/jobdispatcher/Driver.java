// Stand-in for firebase-jobdispatcher (com.firebase:firebase-jobdispatcher), which is not served here.
// Only the members the app calls; written from its callers.
package com.firebase.jobdispatcher;

/** Hands scheduled jobs to whatever runs them. */
public interface Driver {
    int schedule(Job job);
}
