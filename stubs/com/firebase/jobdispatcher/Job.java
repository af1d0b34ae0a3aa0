// Stand-in for firebase-jobdispatcher (com.firebase:firebase-jobdispatcher), which is not served here.
// Only the members the app calls; written from its callers.
package com.firebase.jobdispatcher;

/** A job: the JobService class that runs it and its tag. */
public final class Job implements JobParameters {
    final Class<? extends JobService> service;
    private final String tag;

    private Job(Builder builder) {
        service = builder.service;
        tag = builder.tag;
    }

    @Override
    public String getTag() {
        return tag;
    }

    public static final class Builder {
        private Class<? extends JobService> service;
        private String tag;

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Job build() {
            return new Job(this);
        }
    }
}
