/*
 * Robolectric tests of ProfileEditingActivity, which edits an already submitted survey profile
 * and, with the finalize extra, also takes a final photo and then locks the profile. Before each
 * test, storeProfile commits survey 1 with answers to questions 1 to 6 into the user-content
 * Realm. openEditor starts the editor on that survey, and finalize editors first show a pop-up
 * that pressPopUpOk confirms. The tests drive the editor's views and check results in the stored
 * survey, the preferences, the views, or the backend's redeem status and profile page.
 */
package com.zalvinia.eventapp.frauenfeld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalvinia.eventapp.frauenfeld.modules.cleantent.ProfileEditingActivity;
import com.zalvinia.eventapp.library.data.realm_models.local_user_survey_result.UserAnswer;
import com.zalvinia.eventapp.library.data.realm_models.local_user_survey_result.UserSurvey;
import com.zalvinia.eventapp.library.globals.Globals;

import io.realm.Realm;
import io.realm.RealmList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class ProfileEditingTest extends AppTestBase {

    /** A submitted profile: answers to the bundled survey's questions 1 to 6. */
    @Before
    public void storeProfile() {
        Realm realm = Globals.getUserContentRealm();
        realm.beginTransaction();
        UserSurvey survey = realm.createObject(UserSurvey.class);
        survey.setId(1);
        survey.setStatus("submitted");
        survey.setAnswers(new RealmList<UserAnswer>());
        // Answer i goes to question i + 1, so "Anna" answers question 2, which the editor shows in
        // name_tv, and "1" answers question 6, the choice shown as spinner position 0.
        String[] answers = {"TENT1", "Anna", "Muster", "anna@example.org", "0790000000", "1"};
        for (int i = 0; i < answers.length; i++) {
            UserAnswer answer = realm.createObject(UserAnswer.class);
            answer.setQuestion(i + 1);
            answer.setAnswer(answers[i]);
            survey.getAnswers().add(answer);
        }
        // Committed before any editor opens, so the editor loads these answers.
        realm.commitTransaction();
    }

    @Test
    public void anEditedProfileReachesTheBackendOnSubmit() throws Exception {
        ProfileEditingActivity editor = openEditor(false).get();
        EditText name = (EditText) editor.findViewById(R.id.name_tv);
        assertEquals("Anna", name.getText().toString());
        assertEquals("First name", name.getHint().toString());
        Spinner status = (Spinner) editor.findViewById(R.id.status_spinner);
        // Stored answer "1" gives position 0, and after selecting position 2 the profile page is
        // expected to list "3", so a choice is stored as its position plus one.
        assertEquals(0, status.getSelectedItemPosition());

        name.setText("Berta");
        status.setSelection(2);
        // Runs queued main-thread work, such as the spinner's selection, before the click.
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.submit_btn).performClick();
        assertTrue(editor.isFinishing());
        // Submitting does not wait for the backend, so the test polls until TENT1 counts as
        // claimed by this device, which the backend grants only once a survey with an answer equal
        // to TENT1 arrives.
        waitFor(() -> redeem("TENT1").equals("claimed_self"));
        String profile = profilePage("TENT1");
        assertTrue(profile.contains("<li>Berta</li>") && profile.contains("<li>3</li>"));
    }

    @Test
    public void finalizingTakesTheFinalPhotoAndThenLocksTheProfile() throws Exception {
        installCamera();
        // A cancelled camera result must leave submit hidden; this editor is torn down before the
        // second one opens.
        ActivityController<ProfileEditingActivity> cancelled = openEditor(true);
        pressPopUpOk(cancelled.get());
        takePhoto(cancelled.get(), Activity.RESULT_CANCELED);
        assertEquals(View.GONE, cancelled.get().findViewById(R.id.submit_btn).getVisibility());
        cancelled.pause().stop().destroy();

        ProfileEditingActivity editor = openEditor(true).get();
        pressPopUpOk(editor);
        takePhoto(editor, Activity.RESULT_OK);
        View submit = editor.findViewById(R.id.submit_btn);
        waitFor(() -> submit.getVisibility() == View.VISIBLE);
        // The final photo is stored as question 8, right after the six stored answers at index 6.
        // Its answer "1" is the backend's image id for its first upload: the backend answers with
        // its image count, and the cancelled photo sent nothing.
        UserAnswer finalPhoto = userSurvey().getAnswers().get(6);
        assertEquals(8, finalPhoto.getQuestion());
        assertEquals("1", finalPhoto.getAnswer());

        submit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Submitting a finalize editor sets the cleantent_finalized preference and shows a
        // thank-you pop-up under the same "dialog" tag.
        assertTrue(Globals.getPreferences().getBooleanValueOrFalseForKey("cleantent_finalized"));
        View popUp = editor.getSupportFragmentManager().findFragmentByTag("dialog").getView();
        assertEquals(editor.getString(R.string.CLEANTENT_FINALISE_THANKYOU_TITLE),
                ((TextView) popUp.findViewById(R.id.title_tv)).getText().toString());
        assertFalse(editor.findViewById(R.id.name_tv).isEnabled());
        assertEquals(View.GONE, submit.getVisibility());
        // A newly opened editor is locked too, so the lock outlives this activity instance.
        assertFalse(openEditor(true).get().findViewById(R.id.name_tv).isEnabled());
    }

    @Test
    public void theFinalPhotoReachesAnEditorRecreatedWhileTheCameraWasOpen() throws Exception {
        installCamera();
        ActivityController<ProfileEditingActivity> killed = openEditor(true);
        pressPopUpOk(killed.get());
        Bundle state = new Bundle();
        killed.saveInstanceState(state);
        // The editor is saved after the pop-up is confirmed and rebuilt from that state with the
        // same intent, as when Android recreates an activity while the camera is in front; only
        // the new instance gets the photo result.
        ProfileEditingActivity editor = Robolectric.buildActivity(ProfileEditingActivity.class, killed.getIntent()).setup(state).get();

        takePhoto(editor, Activity.RESULT_OK);
        waitFor(() -> editor.findViewById(R.id.submit_btn).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aFinalPhotoUploadAnsweredAfterTheEditorClosedIsDropped() throws Exception {
        installCamera();
        ActivityController<ProfileEditingActivity> editor = openEditor(true);
        pressPopUpOk(editor.get());
        // EventBackendServer.handle is synchronized on the server object, so inside this block the
        // upload request waits while the editor is destroyed and its pending main-thread work
        // runs.
        synchronized (mServer) { // holds the stand-in's reply until the editor is gone
            takePhoto(editor.get(), Activity.RESULT_OK);
            editor.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Waits up to 250 × 20 ms = 5 s for the released reply to post work to the main looper,
        // then runs it; the survey must still hold only the six stored answers, with no question 8
        // added.
        for (int i = 0; i < 250 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, userSurvey().getAnswers().size());
    }

    private static ActivityController<ProfileEditingActivity> openEditor(boolean finalize) {
        // surveyId is a long matching the stored survey's id 1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileEditingActivity.class)
                .putExtra("surveyId", 1L)
                .putExtra("finalize", finalize);
        return Robolectric.buildActivity(ProfileEditingActivity.class, intent).setup();
    }

    private static void pressPopUpOk(ProfileEditingActivity editor) {
        // Runs the pending fragment transaction first; without it findFragmentByTag("dialog")
        // finds nothing and the chained calls throw.
        shadowOf(Looper.getMainLooper()).idle();
        editor.getSupportFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.ok_btn).performClick();
    }
}
