/*
 * Scans QR codes and redeems those whose path ends in "tw/<code>" with the backend, showing a
 * success or failure overlay. The scanner fragment's listener hands each read to validateQRCode,
 * which pauses scanning while one code is handled. A rejected or invalid code shows the fail
 * overlay, and after two seconds the overlay is removed and scanning resumes. Any other redemption
 * status shows the success overlay, posts a sticky result event and finishes the activity two
 * seconds later. A network error resumes scanning without an overlay.
 */
package com.zalvinia.eventapp.frauenfeld.modules.cleantent;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvinia.eventapp.frauenfeld.R;
import com.zalvinia.eventapp.library.globals.Globals;
import com.zalvinia.eventapp.library.networking.EventBackend;
import com.zalvinia.eventapp.library.qr_reader.EventQRScannerFragment;
import com.zalvinia.eventapp.library.qr_reader.EventQRScannerListener;
import com.journeyapps.barcodescanner.BarcodeResult;

import org.json.JSONException;
import org.json.JSONObject;

public class QRReaderActivity extends FragmentActivity {
    /**
     * Paused on each read; resumed by OverlayRemovingRunnable or by the error callback.
     */
    private EventQRScannerFragment mEventQRScannerFragment;
    /**
     * Parent the result overlay is inflated into and later removed from.
     */
    private RelativeLayout mQRScannerContainer;

    @Override
    public void onCreate(final Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);

        setContentView(R.layout.clean_tent_qr_reader);

        ImageButton actionbar_navigation_ib = (ImageButton) findViewById(R.id.navigation_ib);
        actionbar_navigation_ib.setImageResource(R.drawable.actionbar_up_button);
        actionbar_navigation_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QRReaderActivity.this.onBackPressed();
            }
        });

        // Title supplied by the launching screen under the "screen_title" extra.
        String title = getIntent().getExtras()
                .getString("screen_title");
        TextView header = (TextView) findViewById(R.id.header_title_tv);
        header.setText(title);

        mEventQRScannerFragment = (EventQRScannerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.qr_scanner_fragment);
        mQRScannerContainer = (RelativeLayout) findViewById(R.id.qr_scanner_container);
        mEventQRScannerFragment.setEventQRScannerListener(new EventQRScannerListener() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                String code = result.getText();

                // A read with no text is ignored and scanning keeps running.
                if (code != null) {
                    validateQRCode(code);
                }
            }
        });
    }

    private void validateQRCode(String qrCode) {
        // Pausing first keeps further reads from starting parallel redemptions while this one is
        // handled.
        mEventQRScannerFragment.pause();

        // For "a/tw/ABC123" the parts are a, tw and ABC123, so ABC123 is redeemed. A bare "ABC123"
        // has one part and is rejected.
        final String[] parts = qrCode.split("/");
        final String code = parts[parts.length - 1];
        if (parts.length >= 2 &&
                parts[parts.length - 2].equals("tw")) {

            Globals.getWebRequestsEngine().redeemCoupon("tentandwin", code, new EventBackend.Callback<JSONObject>() {
                @Override
                public void onResponse(JSONObject responseObject) {
                    try {
                        String status = responseObject.getString("status");

                        if (status.equals("invalid_code")) {
                            showOverlay(false);

                            restartQRScan();
                        } else {
                            String url = "";
                            // A URL is read only for claimed and claimed_self; any other status
                            // that is not invalid_code still counts as success, with an empty URL.
                            if (status.equals("claimed_self") || status.equals("claimed")) {
                                url = responseObject.getString("url");
                            }

                            showOverlay(true);

                            finishQRScan(status, code, url);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        showOverlay(false);

                        restartQRScan();
                    }
                }

                @Override
                public void onErrorResponse() {
                    // On a network error scanning resumes at once and no overlay is shown.
                    mEventQRScannerFragment.resume();
                }
            });
        } else {
            showOverlay(false);

            restartQRScan();
        }
    }

    private void showOverlay(boolean isSuccessful) {
        // Inflating with the container as root attaches the overlay to it; OverlayRemovingRunnable
        // later finds it by its container id.
        View result = View.inflate(this, R.layout.clean_tent_qr_code_redeem_results, mQRScannerContainer);
        ImageView pictogramIV = (ImageView) result.findViewById(R.id.pictogram_iv);

        pictogramIV.setImageResource((isSuccessful) ? R.drawable.scanner_ico_success :
                                                    R.drawable.scanner_ico_fail);
        // Both colours use alpha 0x80, so the pictogram background is half transparent over the
        // camera view.
        pictogramIV.setBackgroundColor((isSuccessful) ? 0x8092E82F : 0x80AB0000);
    }

    private void restartQRScan() {
        Handler handler = new Handler();
        // The delay keeps the fail overlay visible for two seconds before it is removed and
        // scanning resumes.
        handler.postDelayed(new OverlayRemovingRunnable(), 2000 /*2 seconds*/);
    }

    private void finishQRScan(String status, String resultQRCode, String url) {
        // Posted sticky, so a subscriber that registers after this activity finishes still
        // receives the result.
        Globals.getEventBus().postSticky(new QRReaderActivityResultEvent(status, resultQRCode, url));

        Handler handler = new Handler();
        // The scanner stays paused and the success overlay stays up until the activity finishes.
        handler.postDelayed(new QRActivityFinishingRunnable(), 2000 /*2 seconds*/);
    }

    private class OverlayRemovingRunnable implements Runnable {
        @Override
        public void run() {
            View result = mQRScannerContainer.findViewById(R.id.clean_tent_qr_code_redeem_results_container);
            if (result != null) {
                mQRScannerContainer.removeView(result);
            }
            mEventQRScannerFragment.resume();
        }
    }

    private class QRActivityFinishingRunnable implements Runnable {
        @Override
        public void run() {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Carries the redemption status, the redeemed code (the last path segment) and the URL, which
     * is empty unless the code was claimed.
     */
    public static class QRReaderActivityResultEvent {
        public final String mStatus;
        public final String mResultQRCode;
        public final String mUrl;

        public QRReaderActivityResultEvent(String status, final String resultQRCode, String url) {
            mStatus = status;
            mResultQRCode = resultQRCode;
            mUrl = url;
        }
    }
}
