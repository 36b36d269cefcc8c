/*
 * Lets the user view and edit their locally stored answers to one survey, and in finalize mode
 * take and upload a closing photo. onCreate loads the survey by id from the DAO session and finds
 * or creates the matching UserSurvey in Realm. It then routes each question, by a marker in its
 * tags, to one form widget, filled from the cached answer. When not finalizing, edits are written
 * straight back to Realm through updateUserAnswer. In finalize mode a CleanTentPopUpEvent arriving
 * on the event bus between onStart and onStop starts the camera, and onActivityResult uploads the
 * photo and stores the returned image id as an answer. Submit queues all answers to the server,
 * and setFinalizedMode locks the form once the preference flag is set.
 */
package com.zalvinia.eventapp.frauenfeld.modules.cleantent;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalvinia.eventapp.frauenfeld.R;
import com.zalvinia.eventapp.library.dao_entities_gen.Survey;
import com.zalvinia.eventapp.library.dao_entities_gen.SurveyAnswer;
import com.zalvinia.eventapp.library.dao_entities_gen.SurveyQuestion;
import com.zalvinia.eventapp.library.data.realm_models.local_user_survey_result.UserAnswer;
import com.zalvinia.eventapp.library.data.realm_models.local_user_survey_result.UserSurvey;
import com.zalvinia.eventapp.library.globals.Globals;
import com.zalvinia.eventapp.library.globals.Preferences;
import com.zalvinia.eventapp.library.globals.Utils;
import com.zalvinia.eventapp.library.helpers.SubmitSurveyJob;
import com.zalvinia.eventapp.library.networking.EventBackend;
import com.zalvinia.eventapp.library.networking.EventUrlFormatter;
import com.zalvinia.modules.awlcommonslib.commons.SimpleTextWatcher;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import io.realm.Realm;
import io.realm.RealmList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileEditingActivity extends FragmentActivity {
    /**
     * Survey loaded from the DAO session; its question list decides which widgets get filled and
     * which question takes the final photo.
     */
    private Survey mSurvey;
    private ImageView mProfileIV;
    private EditText mNameET;
    private EditText mLastNameET;
    private EditText mMailET;
    private EditText mPhoneET;
    private Spinner mStatusSpinner;
    private Button mSubmitBtn;
    private Realm mRealm;
    private TextView mTitleTV;
    /**
     * Live Realm list belonging to the UserSurvey; findCachedAnswer searches it and
     * onActivityResult replaces the photo answer in it, always inside a Realm transaction.
     */
    private List<UserAnswer> mCachedAnswers;
    /**
     * File the camera writes into; set in onEvent, carried across process death by
     * onSaveInstanceState, and read back in onActivityResult.
     */
    private File mPhotoFile;

    @Override
    public void onCreate(final Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);

        setContentView(R.layout.clean_tent_profile_edit);

        // Every Realm read and write in this activity goes through this instance, which onDestroy
        // closes.
        mRealm = Globals.getUserContentRealm();

        // The camera's file comes back when the process was killed while the camera was open.
        if (savedInstanceBundle != null && savedInstanceBundle.getString("photoFile") != null) {
            mPhotoFile = new File(savedInstanceBundle.getString("photoFile"));
        }

        ImageButton actionbar_navigation_ib = (ImageButton) findViewById(R.id.navigation_ib);
        actionbar_navigation_ib.setImageResource(R.drawable.actionbar_up_button);
        actionbar_navigation_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The up button reports RESULT_OK whether or not anything was changed.
                setResult(Activity.RESULT_OK);

                ProfileEditingActivity.this.finish();
            }
        });

        mTitleTV = (TextView) findViewById(R.id.header_title_tv);
        mProfileIV = (ImageView) findViewById(R.id.profile_image_iv);
        mNameET = (EditText) findViewById(R.id.name_tv);
        mLastNameET = (EditText) findViewById(R.id.lastname_tv);
        mMailET = (EditText) findViewById(R.id.mail_tv);
        mPhoneET = (EditText) findViewById(R.id.phone_tv);
        mStatusSpinner = (Spinner) findViewById(R.id.status_spinner);
        mSubmitBtn = (Button) findViewById(R.id.submit_btn);

        Bundle bundle = getIntent().getExtras();
        // The same id selects both the DAO survey and the Realm UserSurvey.
        long surveyId = bundle.getLong("surveyId");
        // When true, field edits are not written back, the photo step is offered, and submitting
        // finalizes instead of closing.
        final boolean finalize = bundle.getBoolean("finalize");

        mSurvey = Globals.getDaoSession()
                .getSurveyDao()
                .load(surveyId);

        mTitleTV.setText(mSurvey.getTitle());

        // Realm writes need a transaction, so an empty UserSurvey is created in its own
        // transaction; after this block mCachedAnswers below is a list, possibly empty.
        UserSurvey userSurvey = mRealm.where(UserSurvey.class).equalTo("id", surveyId).findFirst();
        if (userSurvey == null) {
            mRealm.beginTransaction();
            userSurvey = mRealm.createObject(UserSurvey.class);
            userSurvey.setId(surveyId);
            userSurvey.setAnswers(new RealmList<UserAnswer>());
            mRealm.commitTransaction();
        }

        // ******************
        //
        // Set all questions and answers, which are cached locally
        //
        // ******************
        mCachedAnswers = userSurvey.getAnswers();
        // matches with .* on both sides works as a contains test on the tag string. The branches
        // are tried in order, so a question carrying several markers is handled only by the first
        // that matches. Only questions that already have a cached answer get prefilled and a
        // listener, so a field without one is shown but its edits are not stored.
        for (final SurveyQuestion question : mSurvey.getQuestions()) {
            if (question.getTags().matches(".*tent_photo.*")) {
                final UserAnswer cachedAnswer = findCachedAnswer(question.getId());
                // The photo answer holds the server image id as a decimal string, which is parsed
                // to build the scaled image URL.
                if (cachedAnswer != null) {
                    DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                            .cacheOnDisk(true)
                            .cacheInMemory(true)
                            .build();
                    int image_width = getResources().getDisplayMetrics().widthPixels;
                    // For a 1080 px wide screen: 1080 * 430 / 640 = 725.625, truncated by integer
                    // division to 725 px high.
                    int image_height = image_width * 430 / 640; // 640:430 aspect ratio
                    mProfileIV.setLayoutParams(new LinearLayout.LayoutParams(image_width, image_height));

                    // The server is asked for an image scaled to exactly the view's size with
                    // aspect fill, so the loader does not have to rescale it.
                    String url = EventUrlFormatter.formatForScaledImage(Long.parseLong(cachedAnswer.getAnswer()), image_width, image_height, EventUrlFormatter.ScaledImageMode.AspectFill);
                    Globals.getImageLoader()
                            .displayImage(url, mProfileIV, displayImageOptions);
                }
            } else if (question.getTags().matches(".*user:firstname.*")) {
                mNameET.setHint(question.getText());
                final UserAnswer cachedAnswer = findCachedAnswer(question.getId());
                if (cachedAnswer != null) {
                    mNameET.setText(cachedAnswer.getAnswer());
                    // The watcher is attached after setText, so prefilling the field does not
                    // trigger a write.
                    if (!finalize) {
                        // Every text change commits its own Realm transaction through
                        // updateUserAnswer.
                        mNameET.addTextChangedListener(new SimpleTextWatcher() {
                            @Override
                            public void afterTextChanged(Editable s) {
                                updateUserAnswer(cachedAnswer, s.toString());
                            }
                        });
                    }
                }
            } else if (question.getTags().matches(".*user:lastname.*")) {
                mLastNameET.setHint(question.getText());
                final UserAnswer cachedAnswer = findCachedAnswer(question.getId());
                if (cachedAnswer != null) {
                    mLastNameET.setText(cachedAnswer.getAnswer());
                    if (!finalize) {
                        mLastNameET.addTextChangedListener(new SimpleTextWatcher() {
                            @Override
                            public void afterTextChanged(Editable s) {
                                updateUserAnswer(cachedAnswer, s.toString());
                            }
                        });
                    }
                }
            } else if (question.getTags().matches(".*user:email.*")) {
                mMailET.setHint(question.getText());
                final UserAnswer cachedAnswer = findCachedAnswer(question.getId());
                if (cachedAnswer != null) {
                    mMailET.setText(cachedAnswer.getAnswer());
                    if (!finalize) {
                        mMailET.addTextChangedListener(new SimpleTextWatcher() {
                            @Override
                            public void afterTextChanged(Editable s) {
                                updateUserAnswer(cachedAnswer, s.toString());
                            }
                        });
                    }
                }
            } else if (question.getTags().matches(".*user:phone.*")) {
                mPhoneET.setHint(question.getText());
                final UserAnswer cachedAnswer = findCachedAnswer(question.getId());
                if (cachedAnswer != null) {
                    mPhoneET.setText(cachedAnswer.getAnswer());
                    if (!finalize) {
                        mPhoneET.addTextChangedListener(new SimpleTextWatcher() {
                            @Override
                            public void afterTextChanged(Editable s) {
                                updateUserAnswer(cachedAnswer, s.toString());
                            }
                        });
                    }
                }
            } else if (question.getTags().matches(".*TWFlirtState.*")) {
                // The spinner's options are the question's SurveyAnswer entries; the cached answer
                // holds the chosen option's id as a string, not its position.
                final List<SurveyAnswer> possibleAnswers = question.getAnswers();

                final UserAnswer cachedAnswer = findCachedAnswer(question.getId());

                mStatusSpinner.setAdapter(new ArrayAdapter<SurveyAnswer>(
                        this,
                        android.R.layout.simple_list_item_1,
                        possibleAnswers) {

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // Both overrides replace ArrayAdapter's default toString label with the
                        // option text and apply the app font, for the closed spinner and its
                        // drop-down list.
                        TextView view = (TextView) super.getView(position, convertView, parent);
                        view.setText(getItem(position).getText());
                        Utils.updateFont(view);

                        return view;
                    }

                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
                        view.setText(getItem(position).getText());
                        Utils.updateFont(view);

                        return view;
                    }
                });
                mStatusSpinner.setPrompt(question.getText());
                if (cachedAnswer != null && !finalize) {
                    mStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            updateUserAnswer(cachedAnswer, String.valueOf(possibleAnswers.get(position).getId()));
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                }
                if (cachedAnswer != null) {
                    // Maps the stored id back to a position. For example, a cached "17" with
                    // option ids 15, 17 and 19 gives index 1.
                    int index = Iterables.indexOf(possibleAnswers,
                            new Predicate<SurveyAnswer>() {
                                @Override
                                public boolean apply(SurveyAnswer input) {
                                    return input.getId() == Long.parseLong(cachedAnswer.getAnswer());
                                }
                            });

                    mStatusSpinner.setSelection(index);
                }
            }
        }

        // ******************
        //
        // Set OnClickListener for submitting given and local answers
        //
        // ******************
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The answers are queued for submission before either branch, so both the normal
                // and the finalize path send them.
                submitSurveyOnServer();

                // The flag is stored before setFinalizedMode runs, because that method reads it to
                // decide whether to lock the form.
                if (finalize) {
                    Globals.getPreferences()
                            .storeBooleanValueForKey("cleantent_finalized", true);

                    showCleanTentPopUp(CleanTentPopUp.MODE.FINAL);

                    setFinalizedMode();
                } else {
                    setResult(Activity.RESULT_OK);

                    ProfileEditingActivity.this.finish();
                }
            }
        });

        // On first entry in finalize mode, submit stays hidden until the photo upload succeeds
        // (onActivityResult shows it again). The popup asks for the photo, and the button is
        // relabelled for the final step.
        if (finalize && !Globals.getPreferences().getBooleanValueOrFalseForKey("cleantent_finalized")) {
            mSubmitBtn.setVisibility(View.GONE);

            showCleanTentPopUp(CleanTentPopUp.MODE.PHOTO);

            mSubmitBtn.setText(R.string.CLEANTENT_WIN_MAIN_REGISTER_FINALISE_BUTTON);
        }

        // Called on every creation; it acts only when the finalized flag is stored, so an already
        // finalized survey always opens read-only with no submit button.
        setFinalizedMode();

        // Fonts are applied last, once all text has been set.
        Utils.updateFonts(findViewById(R.id.root));
    }

    /**
     * Removes any dialog already shown under the "dialog" tag before showing the new one, so
     * popups do not stack. The transaction goes on the back stack, so back dismisses the popup.
     */
    private void showCleanTentPopUp(CleanTentPopUp.MODE mode) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        DialogFragment cleanTentPopUp = CleanTentPopUp.newInstance(mode);
        cleanTentPopUp.show(ft, "dialog");
    }

    /**
     * Delivered by the event bus only while registered between onStart and onStop. EXTRA_OUTPUT
     * makes the camera write the full image into mPhotoFile instead of returning it in the result
     * intent, which is why onActivityResult reads the file. Request code 100 is matched there.
     */
    public void onEvent(CleanTentPopUp.CleanTentPopUpEvent event) {
        // Pass a new intent to the built-in camera app.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            try {
                mPhotoFile = Utils.createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (mPhotoFile != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(mPhotoFile));
                startActivityForResult(takePictureIntent, 100);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result intent is not read, because the image was written to mPhotoFile.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // The upload target is the question tagged cleanTentFinalPhoto, not the tent_photo
            // question whose image is shown at the top.
            final SurveyQuestion finalPhotoQuestion = Iterables.tryFind(mSurvey.getQuestions(), new Predicate<SurveyQuestion>() {
                @Override
                public boolean apply(SurveyQuestion input) {
                    return input.getTags().matches(".*cleanTentFinalPhoto.*");
                }
            }).orNull();
            if (finalPhotoQuestion != null) {
                // The capture is downsampled against an 800x800 bound and written back over the
                // same file as a JPEG before upload; a capture that fails to decode or write is not
                // uploaded.
                Bitmap bitmap = Utils.decodeSampledBitmapFromFile(mPhotoFile.getPath(), 800, 800);
                try (FileOutputStream out = new FileOutputStream(mPhotoFile)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                // The progress indicator is dismissed by both upload callbacks and, if the screen
                // goes first, by onDestroy.
                Utils.showProgress(this, "");
                Globals.getWebRequestsEngine().uploadImage(mPhotoFile, "survey_question/" + finalPhotoQuestion.getId(), new EventBackend.Callback<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject responseObject) {
                        Utils.dismissProgress();
                        // A reply that comes after onDestroy has closed mRealm is dropped.
                        if (isDestroyed()) {
                            return;
                        }
                        try {
                            // Only a "success" status with an imageId changes anything; other
                            // statuses leave the answers and the hidden submit button as they
                            // were.
                            if (responseObject.getString("status").equals("success")) {
                                long imageId = responseObject.getLong("imageId");

                                final UserAnswer finalPhotoAnswer = new UserAnswer();
                                finalPhotoAnswer.setQuestion(finalPhotoQuestion.getId());
                                finalPhotoAnswer.setAnswer(String.valueOf(imageId));

                                // In one transaction, every existing answer for the photo question
                                // is dropped from the list and deleted from Realm, so exactly one
                                // answer for it remains afterwards.
                                mRealm.beginTransaction();
                                for (Iterator<UserAnswer> iterator = mCachedAnswers.iterator(); iterator.hasNext(); ) {
                                    UserAnswer item = iterator.next();
                                    if (item.getQuestion() == finalPhotoAnswer.getQuestion()) {
                                        iterator.remove();
                                        item.removeFromRealm();
                                    }
                                }

                                // copyToRealm returns the managed copy of the standalone object,
                                // and that copy is what the list holds.
                                mCachedAnswers.add(mRealm.copyToRealm(finalPhotoAnswer));
                                mRealm.commitTransaction();

                                // Reveals the submit button that was hidden on entry to finalize
                                // mode.
                                mSubmitBtn.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorResponse() {
                        Utils.dismissProgress();
                    }
                });
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop limits popup events to while the screen is
        // visible.
        Globals.getEventBus().register(this);
    }

    @Override
    public void onStop() {
        Globals.getEventBus().unregister(this);
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPhotoFile != null) {
            outState.putString("photoFile", mPhotoFile.getPath());
        }
    }

    /**
     * Each call is a complete transaction on the UI thread, made by the field and spinner
     * listeners on every change.
     */
    private void updateUserAnswer(UserAnswer answer, String value) {
        mRealm.beginTransaction();

        answer.setAnswer(value);

        mRealm.commitTransaction();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // The progress of an unanswered upload goes with this screen's window.
        Utils.dismissProgress();
        mRealm.close();
    }

    /**
     * Linear scan that returns the first answer whose question id matches, or null when the
     * question has no cached answer.
     */
    private UserAnswer findCachedAnswer(final long questionId) {
        return Iterables.tryFind(mCachedAnswers, new Predicate<UserAnswer>() {
            @Override
            public boolean apply(UserAnswer input) {
                return input.getQuestion() == questionId;
            }
        }).orNull();
    }

    /**
     * Builds {DeviceID, Festival, Survey: {ID, Answers}}. The answers are serialized with the
     * Jackson mapper, then parsed back into a JSONArray so they nest as JSON rather than as a
     * string. If either exception is thrown, the job is still queued with whatever fields were put
     * before it.
     */
    private void submitSurveyOnServer() {
        final UserSurvey userSurvey = mRealm.where(UserSurvey.class).equalTo("id", mSurvey.getId()).findFirst();
        JSONObject args = new JSONObject();
        try {
            args.put("DeviceID", Preferences.getDeviceId());
            args.put("Festival", Utils.getFestival()
                    .getId());

            JSONObject survey = new JSONObject();
            survey.put("ID", mSurvey.getId());

            String answers = Globals.getJSONMapper().writeValueAsString(userSurvey.getAnswers());
            survey.put("Answers", new JSONArray(answers));

            args.put("Survey", survey);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }

        // Sending happens inside SubmitSurveyJob on the job manager, so this returns before any
        // network traffic.
        Globals.getEventJobManager()
                .getJobManager()
                .addJobInBackground(new SubmitSurveyJob(args.toString()));
    }

    /**
     * Disables the four text fields and the spinner and hides submit when the finalized flag is
     * stored. Otherwise it does nothing, so it never re-enables a locked form.
     */
    public void setFinalizedMode() {
        if (Globals.getPreferences().getBooleanValueOrFalseForKey("cleantent_finalized")) {
            mNameET.setEnabled(false);
            mNameET.setFocusable(false);
            mLastNameET.setEnabled(false);
            mLastNameET.setFocusable(false);
            mMailET.setEnabled(false);
            mMailET.setFocusable(false);
            mPhoneET.setEnabled(false);
            mPhoneET.setFocusable(false);
            mStatusSpinner.setEnabled(false);
            mSubmitBtn.setVisibility(View.GONE);
        }
    }
}
