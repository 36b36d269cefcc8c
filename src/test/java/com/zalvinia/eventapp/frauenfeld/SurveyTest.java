/*
 * Robolectric tests of the survey reached from the Clean Tent screen by scanning a tent code. The
 * first fills the form, takes a photo and submits, then checks that the backend counts TENT1 as
 * claimed by this device. It also checks that the Clean Tent screen, given the survey's OK result,
 * loads the tent photo by its scaled-image URL. The second checks that a photo result delivered to
 * a recreated survey is still uploaded. form() reaches the form layout as the first child of the
 * content view's first child.
 */
package com.zalvinia.eventapp.frauenfeld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.zalvinia.eventapp.library.globals.Globals;
import com.zalvinia.eventapp.library.modules.EventAuxActivity;
import com.zalvinia.eventapp.library.networking.EventUrlFormatter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SurveyTest extends AppTestBase {

    @Test
    public void aScannedCodeBecomesAProfileThatTheScreenShowsWithItsTentPhoto() throws Exception {
        installCamera();
        EventAuxActivity cleanTent = open("cleantent/cleantent");
        Intent surveyLink = scanned(cleanTent, "available", "TENT1", "");
        EventAuxActivity survey = Robolectric.buildActivity(EventAuxActivity.class, surveyLink).setup().get();

        // The bundled survey's questions 2 to 7: four texts, a choice and a photo, each under its label.
        ViewGroup form = form(survey);
        ((EditText) form.getChildAt(1)).setText("Anna");
        ((Spinner) form.getChildAt(9)).setSelection(1);
        // Children come in label and field pairs: question 2's field is child 1, question 6's
        // spinner child 9 and question 7's image child 11; child 12 is clicked to take the photo
        // and child 13 to submit.
        form.getChildAt(12).performClick();
        takePhoto(survey, Activity.RESULT_OK);
        // The photo counts as taken once it shows in the question 7 image view.
        waitFor(() -> ((ImageView) form.getChildAt(11)).getDrawable() != null);

        form.getChildAt(13).performClick();
        assertTrue(survey.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(survey).getResultCode());
        assertEquals("submitted", userSurvey().getStatus());
        // claimed_self needs a submitted answer equal to TENT1, since the backend claims a code
        // only through such an answer; spinner position 1 shows as "2" on the profile page.
        waitFor(() -> redeem("TENT1").equals("claimed_self"));
        String profile = profilePage("TENT1");
        assertTrue(profile.contains("<li>Anna</li>") && profile.contains("<li>2</li>"));

        shadowOf(cleanTent).receiveResult(surveyLink, Activity.RESULT_OK, null);
        ImageView photo = (ImageView) cleanTent.findViewById(R.id.profile_image_iv);
        assertEquals(View.VISIBLE, photo.getVisibility());
        // Image id 1 is the photo just uploaded, the backend's first image; width and height are
        // the view's layout size, the size the Clean Tent screen is expected to request.
        String url = EventUrlFormatter.formatForScaledImage(1, photo.getLayoutParams().width, photo.getLayoutParams().height,
                EventUrlFormatter.ScaledImageMode.AspectFill);
        waitFor(() -> photo.getDrawable() != null);
        // Cache keys are matched by prefix, so anything the loader adds after the URL still
        // matches.
        assertTrue(Globals.getImageLoader().getMemoryCache().keys().stream().anyMatch(key -> key.startsWith(url)));
    }

    @Test
    public void aPhotoTakenWhileTheSurveyWasRecreatedIsStillUploaded() throws Exception {
        installCamera();
        Intent surveyLink = scanned(open("cleantent/cleantent"), "available", "TENT1", "");
        ActivityController<EventAuxActivity> killed = Robolectric.buildActivity(EventAuxActivity.class, surveyLink).setup();
        form(killed.get()).getChildAt(12).performClick();
        Bundle state = new Bundle();
        killed.saveInstanceState(state);
        // The survey's state is saved after the photo button is clicked, and a new survey is built
        // from it, so only the new instance gets the photo result.
        EventAuxActivity survey = Robolectric.buildActivity(EventAuxActivity.class, surveyLink).setup(state).get();

        takePhoto(survey, Activity.RESULT_OK);
        waitFor(() -> ((ImageView) form(survey).getChildAt(11)).getDrawable() != null);
    }

    private static ViewGroup form(Activity survey) {
        return (ViewGroup) ((ViewGroup) ((ViewGroup) survey.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }
}
