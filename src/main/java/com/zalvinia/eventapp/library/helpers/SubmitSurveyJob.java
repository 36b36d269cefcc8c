package com.zalvinia.eventapp.library.helpers;

import com.zalvinia.eventapp.library.globals.Globals;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

/**
 * Sends a survey's answers to the backend once the network is there, and again while it fails.
 */
public class SubmitSurveyJob extends Job {
    private final String mJson;

    public SubmitSurveyJob(String json) {
        super(new Params(1).requireNetwork());
        mJson = json;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        Globals.getWebRequestsEngine().submitSurvey(mJson);
    }

    @Override
    protected void onCancel() {
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return true;
    }
}
