/*
 * Sends POST requests to backend URLs built by EventUrlFormatter and parses each response body as
 * one JSON object. redeemCoupon and uploadImage pass their body to enqueue, which runs post on a
 * shared cached thread pool. The outcome is posted through a main-looper Handler, so their
 * callbacks run on the main thread. submitSurvey calls post directly on the caller's thread.
 */
package com.zalvinia.eventapp.library.networking;

import android.os.Handler;
import android.os.Looper;

import com.zalvinia.eventapp.library.globals.Preferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The event backend's requests. Each answer is a JSON object; the asynchronous ones run off the
 * main thread and call back on it.
 */
public class EventBackend {

    /**
     * For an enqueued request, exactly one of the two methods is called, on the main thread.
     */
    public interface Callback<T> {
        void onResponse(T response);

        /**
         * The request failed, or its answer is not JSON.
         */
        void onErrorResponse();
    }

    /**
     * Shared by all instances; a cached pool starts threads as requests arrive and reuses idle
     * ones.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Answers "status": "invalid_code", "available", "claimed_self" or "claimed", the last two
     * with the "url" of the profile that holds the code.
     */
    public void redeemCoupon(String type, String code, Callback<JSONObject> callback) {
        try {
            JSONObject args = new JSONObject()
                    .put("Type", type)
                    .put("Code", code)
                    .put("DeviceID", Preferences.getDeviceId());
            // The body is the UTF-8 bytes of a JSON object with Type, Code and DeviceID.
            enqueue("coupon/redeem", "application/json", args.toString().getBytes(StandardCharsets.UTF_8), callback);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Answers "status": "success" with the stored image's "imageId".
     */
    public void uploadImage(File image, String path, Callback<JSONObject> callback) {
        // The whole file is read into memory and the stream closed before the request is queued.
        try (InputStream in = new FileInputStream(image)) {
            enqueue("upload/" + path, "image/jpeg", readAll(in), callback);
        } catch (IOException e) {
            // A read failure reports on the calling thread, not through the main Handler.
            callback.onErrorResponse();
        }
    }

    /**
     * Sends a survey's answers; blocks, so it runs on a job's thread.
     */
    public JSONObject submitSurvey(String json) throws IOException, JSONException {
        return post("survey/submit", "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private void enqueue(final String path, final String contentType, final byte[] body,
                         final Callback<JSONObject> callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // An IOException, or a body that is not a JSON object, leaves response null.
                // HttpURLConnection's getInputStream also throws for 4xx and 5xx statuses, so
                // those count as errors too.
                JSONObject response = null;
                try {
                    response = post(path, contentType, body);
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
                // Copied into a final so the main-thread Runnable can read it.
                final JSONObject result = response;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            callback.onErrorResponse();
                        } else {
                            callback.onResponse(result);
                        }
                    }
                });
            }
        });
    }

    private JSONObject post(String path, String contentType, byte[] body) throws IOException, JSONException {
        // For example, coupon/redeem becomes the backend_url string followed by coupon/redeem.
        HttpURLConnection connection = (HttpURLConnection) new URL(EventUrlFormatter.format(path)).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            // The body is written and its stream closed before the response is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            try (InputStream in = connection.getInputStream()) {
                return new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
            }
        } finally {
            // Runs on success and on every exception path, so the connection is released either
            // way.
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Copies 8 KB chunks until read returns -1 at the end of the stream.
        for (int read; (read = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
