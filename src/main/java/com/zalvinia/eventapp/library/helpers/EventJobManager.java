/*
 * Creates one job-queue JobManager for the given context and hands it out; Globals builds it once
 * during init.
 */
package com.zalvinia.eventapp.library.helpers;

import android.content.Context;

import com.path.android.jobqueue.JobManager;

/**
 * Holds the app's queue of background jobs.
 */
public class EventJobManager {
    private final JobManager mJobManager;

    public EventJobManager(Context context) {
        mJobManager = new JobManager(context);
    }

    public JobManager getJobManager() {
        return mJobManager;
    }
}
