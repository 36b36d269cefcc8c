/*
 * Drives the cleantent screen and the QR scanner activity through AppTestBase's helpers and its
 * backend server. The tests cover the mode the screen opens in for each survey status and
 * validity. They also cover the overlay the scanner shows for accepted, rejected and unreachable
 * redeems, and where each scan status leads next.
 */
package com.zalvinia.eventapp.frauenfeld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvinia.eventapp.frauenfeld.modules.cleantent.ProfileEditingActivity;
import com.zalvinia.eventapp.frauenfeld.modules.cleantent.QRReaderActivity;
import com.zalvinia.eventapp.library.dao_entities_gen.Survey;
import com.zalvinia.eventapp.library.globals.Globals;
import com.zalvinia.eventapp.library.modules.EventAuxActivity;
import com.zalvinia.eventapp.library.qr_reader.EventQRScannerFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CameraPreview;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class CleanTentTest extends AppTestBase {
    /**
     * Passed as the url of claimed scan results and expected back in the web route.
     */
    private static final String PROFILE = "http://127.0.0.1:8765/profile/TENT2";

    @Test
    public void theScreenIsInStartViewOrExpiredModeByItsSurvey() {
        EventAuxActivity start = open("cleantent/cleantent");
        assertEquals("Clean Tent", ((TextView) start.findViewById(R.id.header_title_tv)).getText().toString());
        // With no status, the screen opens on its start view, where edit_profile is hidden.
        assertEquals(start.getString(R.string.CLEANTENT_WIN_MAIN_TOP), titleOf(start));
        assertEquals(View.GONE, start.findViewById(R.id.edit_profile).getVisibility());

        // Once the survey is submitted, the screen shows edit_profile and hides qr_register_scan.
        setStatus("submitted");
        EventAuxActivity view = open("cleantent/cleantent");
        assertEquals(View.VISIBLE, view.findViewById(R.id.edit_profile).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.qr_register_scan).getVisibility());

        // validTo is Zurich time: half an hour ahead of UTC's clock has passed already.
        Survey survey = Globals.getDaoSession().getSurveyDao().load(1L);
        survey.setValidTo("/Date(" + (System.currentTimeMillis() + 30 * 60 * 1000) + ")/");
        Globals.getDaoSession().getSurveyDao().update(survey);
        // Submitted and past validTo, opening the screen starts ProfileEditingActivity with
        // finalize set.
        Intent editor = shadowOf(open("cleantent/cleantent")).getNextStartedActivity();
        assertEquals(ProfileEditingActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(editor.getBooleanExtra("finalize", false));

        // With no status and validTo passed, the screen shows the expired title and starts
        // nothing.
        setStatus("");
        EventAuxActivity expired = open("cleantent/cleantent");
        assertEquals(expired.getString(R.string.CLEANTENT_EXPIRED_TITLE), titleOf(expired));
        assertNull(shadowOf(expired).getNextStartedActivity());
    }

    @Test
    public void aRedeemedCodeIsPostedAsTheStickyResult() throws Exception {
        QRReaderActivity scanner = openScanner();
        // The redeem runs asynchronously, so the overlay is polled until it appears.
        scan(scanner, "https://example.org/tw/TENT1");
        waitFor(() -> overlayOf(scanner) != null);
        assertEquals(R.drawable.scanner_ico_success, shadowOf(overlayOf(scanner).getDrawable()).getCreatedFromResId());

        // Advances the main looper's clock two seconds so delayed work runs; the sticky event then
        // carries the redeem status and the code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(scanner.isFinishing());
        QRReaderActivity.QRReaderActivityResultEvent result =
                Globals.getEventBus().getStickyEvent(QRReaderActivity.QRReaderActivityResultEvent.class);
        assertEquals("available", result.mStatus);
        assertEquals("TENT1", result.mResultQRCode);
    }

    @Test
    public void aRejectedCodeShowsTheFailOverlayAndTheScannerGoesOn() throws Exception {
        QRReaderActivity scanner = openScanner();
        // Each start of the scanner's camera ends in an error here, which has no camera.
        AtomicInteger cameraStarts = new AtomicInteger();
        ((BarcodeView) scannerOf(scanner).getView()).addStateListener((CameraPreview.StateListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {CameraPreview.StateListener.class}, (proxy, method, args) ->
                        method.getName().equals("cameraError") ? cameraStarts.incrementAndGet() : null));
        // A URL without the /tw/ segment and an unknown code both end in the fail overlay.
        for (String code : new String[] {"https://example.org/TENT1", "https://example.org/tw/UNKNOWN"}) {
            scan(scanner, code);
            waitFor(() -> overlayOf(scanner) != null);
            assertEquals(R.drawable.scanner_ico_fail, shadowOf(overlayOf(scanner).getDrawable()).getCreatedFromResId());
            // Reset after the overlay appears, so the count shows that removing the overlay two
            // seconds later restarts the camera exactly once.
            cameraStarts.set(0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertNull(overlayOf(scanner));
            waitFor(() -> cameraStarts.get() == 1);
        }

        // With the server unreachable, no overlay is shown, the scanner restarts its camera once
        // and stays open.
        mServer.stop();
        cameraStarts.set(0);
        scan(scanner, "https://example.org/tw/TENT1");
        waitFor(() -> cameraStarts.get() == 1);
        assertNull(overlayOf(scanner));
        assertFalse(scanner.isFinishing());
    }

    @Test
    public void eachScanStatusLeadsWhereTheCodeSays() {
        EventAuxActivity cleanTent = open("cleantent/cleantent");
        // An available result routes to the survey with its start page and progress bar skipped,
        // and stores the code as the first local answer.
        Intent survey = scanned(cleanTent, "available", "TENT1", "");
        assertEquals("survey/cleantent?skipStartPage=true&hideProgressBar=true", survey.getStringExtra("navigate_to"));
        assertEquals("TENT1", userSurvey().getAnswers().get(0).getAnswer());

        Intent page = scanned(cleanTent, "claimed", "TENT2", PROFILE);
        assertEquals("web/" + PROFILE, page.getStringExtra("navigate_to"));
        // Building the screen from the started intent shows a WebView as the content's first
        // child, and that WebView loads the profile URL.
        EventAuxActivity pageScreen = Robolectric.buildActivity(EventAuxActivity.class, page).setup().get();
        WebView web = (WebView) ((ViewGroup) pageScreen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(PROFILE, shadowOf(web).getLastLoadedUrl());

        // Not submitted yet: asked whether to register it again; "No" opens its page.
        assertNull(scanned(cleanTent, "claimed_self", "TENT2", PROFILE));
        // The dialog can't be dismissed without a choice; idling the looper runs the work left
        // after the No click.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("web/" + PROFILE, shadowOf(cleanTent).getNextStartedActivity().getStringExtra("navigate_to"));

        // Once the survey is submitted, a claimed_self scan opens the profile editor instead of
        // asking.
        setStatus("submitted");
        Intent editor = scanned(cleanTent, "claimed_self", "TENT2", PROFILE);
        assertEquals(ProfileEditingActivity.class.getName(), editor.getComponent().getClassName());
    }

    private static String titleOf(EventAuxActivity cleanTent) {
        return ((TextView) cleanTent.findViewById(R.id.title_text_tv)).getText().toString();
    }

    /**
     * The scanner opens with the screen title as an extra.
     */
    private static QRReaderActivity openScanner() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QRReaderActivity.class)
                .putExtra("screen_title", "Clean Tent");
        return Robolectric.buildActivity(QRReaderActivity.class, intent).setup().get();
    }

    private static EventQRScannerFragment scannerOf(QRReaderActivity scanner) {
        return (EventQRScannerFragment) scanner.getSupportFragmentManager().findFragmentById(R.id.qr_scanner_fragment);
    }

    /**
     * Feeds a decoded result straight into the scanner fragment, with no camera involved; the
     * Result has no raw bytes or points.
     */
    private static void scan(QRReaderActivity scanner, String text) {
        scannerOf(scanner).barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
    }

    /**
     * Null while no overlay is in the view tree, which the tests treat as hidden.
     */
    private static ImageView overlayOf(QRReaderActivity scanner) {
        return (ImageView) scanner.findViewById(R.id.pictogram_iv);
    }
}
