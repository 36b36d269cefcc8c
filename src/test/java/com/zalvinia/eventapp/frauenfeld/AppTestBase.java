package com.zalvinia.eventapp.frauenfeld;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.zalvinia.eventapp.frauenfeld.modules.cleantent.QRReaderActivity;
import com.zalvinia.eventapp.library.data.realm_models.local_user_survey_result.UserSurvey;
import com.zalvinia.eventapp.library.globals.Globals;
import com.zalvinia.eventapp.library.modules.EventAuxActivity;
import com.zalvinia.eventapp.library.modules.Splash;
import com.zalvinia.eventapp.library.networking.EventBackend;
import com.zalvinia.eventapp.library.networking.EventUrlFormatter;
import com.nostra13.universalimageloader.core.ImageLoader;

import backend.EventBackendServer;
import io.realm.Realm;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each test starts the app through Splash, which loads the bundled festival data, beside a
 * backend stand-in that knows the codes TENT1 and TENT2.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected EventBackendServer mServer;
    protected Splash mSplash;
    protected Intent mMainScreen;

    @Before
    public void startApp() throws Exception {
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.backend_url)).getPort();
        mServer = new EventBackendServer(port, "TENT1", "TENT2");
        mServer.start();
        mSplash = Robolectric.buildActivity(Splash.class).setup().get();
        mMainScreen = shadowOf(mSplash).getNextStartedActivity();
    }

    @After
    public void stopApp() {
        mServer.stop();
        Globals.getEventJobManager().getJobManager().stop();
        ImageLoader.getInstance().destroy();
    }

    protected static EventAuxActivity open(String link) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventAuxActivity.class).putExtra("navigate_to", link);
        return Robolectric.buildActivity(EventAuxActivity.class, intent).setup().get();
    }

    /** The clean-tent survey's local result. */
    protected static UserSurvey userSurvey() {
        return Globals.getUserContentRealm().where(UserSurvey.class).equalTo("id", 1L).findFirst();
    }

    protected static void setStatus(String status) {
        Realm realm = Globals.getUserContentRealm();
        realm.beginTransaction();
        userSurvey().setStatus(status);
        realm.commitTransaction();
    }

    /** Scans on the clean-tent screen, with the scanner's result; gives what the screen opens then. */
    protected static Intent scanned(Activity cleanTent, String status, String code, String url) {
        cleanTent.findViewById(R.id.qr_scan).performClick();
        Intent scanner = shadowOf(cleanTent).getNextStartedActivity();
        Globals.getEventBus().postSticky(new QRReaderActivity.QRReaderActivityResultEvent(status, code, url));
        shadowOf(cleanTent).receiveResult(scanner, Activity.RESULT_OK, null);
        return shadowOf(cleanTent).getNextStartedActivity();
    }

    /** Runs the main looper until the condition holds, for five seconds at most. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /** The status that the backend gives this device for the code, or "error". */
    protected static String redeem(String code) throws Exception {
        final String[] status = new String[1];
        Globals.getWebRequestsEngine().redeemCoupon("tentandwin", code, new EventBackend.Callback<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                status[0] = response.optString("status");
            }

            @Override
            public void onErrorResponse() {
                status[0] = "error";
            }
        });
        waitFor(() -> status[0] != null);
        return status[0];
    }

    /** The page that the backend shows of the profile that claimed the code. */
    protected static String profilePage(String code) throws Exception {
        return new Scanner(new URL(EventUrlFormatter.format("profile/" + code)).openStream()).useDelimiter("\\A").next();
    }

    /** Lets the camera intent resolve, as a phone with a camera app does. */
    protected static void installCamera() {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** Answers the camera intent that the activity started with a photo in the asked file. */
    protected static void takePhoto(Activity activity, int resultCode) throws Exception {
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        ImageIO.write(new BufferedImage(1280, 860, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(activity).receiveResult(capture, resultCode, null);
    }
}
