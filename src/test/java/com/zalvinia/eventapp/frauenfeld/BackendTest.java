/*
 * Checks EventBackend's redeem statuses and queued survey submission against the backend server
 * that AppTestBase starts.
 */
package com.zalvinia.eventapp.frauenfeld;

import static org.junit.Assert.assertEquals;

import com.zalvinia.eventapp.library.globals.Globals;
import com.zalvinia.eventapp.library.globals.Preferences;
import com.zalvinia.eventapp.library.helpers.SubmitSurveyJob;

import org.junit.Test;

public class BackendTest extends AppTestBase {

    @Test
    public void aRedeemedCodeIsInvalidAvailableClaimedOrClaimedByThisDevice() throws Exception {
        // A submission from another device claims TENT2, so this device then reads it as claimed.
        Globals.getWebRequestsEngine().submitSurvey(submission("another-device", "TENT2"));
        assertEquals("invalid_code", redeem("UNKNOWN"));
        assertEquals("available", redeem("TENT1"));
        assertEquals("claimed", redeem("TENT2"));

        mServer.stop();
        assertEquals("error", redeem("TENT1"));
    }

    @Test
    public void aQueuedSubmissionClaimsItsCodeForThisDevice() throws Exception {
        Globals.getEventJobManager().getJobManager()
                .addJobInBackground(new SubmitSurveyJob(submission(Preferences.getDeviceId(), "TENT1")));
        // The job runs in the background, so the status is polled until the claim shows.
        waitFor(() -> redeem("TENT1").equals("claimed_self"));
    }

    /**
     * For example, d and TENT1 give
     * {"DeviceID":"d","Festival":1,"Survey":{"ID":1,"Answers":[{"question":1,"answer":"TENT1"}]}}.
     */
    private static String submission(String deviceId, String code) {
        return "{\"DeviceID\":\"" + deviceId + "\",\"Festival\":1,"
                + "\"Survey\":{\"ID\":1,\"Answers\":[{\"question\":1,\"answer\":\"" + code + "\"}]}}";
    }
}
