/*
 * Builds a scrolling form from the survey whose Key equals the data descriptor, and keeps each
 * shown question's current answer in mAnswers by question id. Text and choice inputs seed their
 * entry when they are created. A photo question gets an entry only after the camera writes
 * mPhotoFile and onActivityResult uploads the reduced image and stores the returned image id.
 * onSaveInstanceState and onCreateView carry the pending capture's file and question id across a
 * restart, so that result can still be matched. submit then replaces the local UserSurvey's
 * answers for the shown questions, marks it submitted and queues a SubmitSurveyJob before
 * finishing.
 */
package com.zalvinia.eventapp.library.modules.survey;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalvinia.eventapp.library.R;
import com.zalvinia.eventapp.library.dao_entities_gen.Survey;
import com.zalvinia.eventapp.library.dao_entities_gen.SurveyAnswer;
import com.zalvinia.eventapp.library.dao_entities_gen.SurveyDao;
import com.zalvinia.eventapp.library.dao_entities_gen.SurveyQuestion;
import com.zalvinia.eventapp.library.data.realm_models.local_user_survey_result.UserAnswer;
import com.zalvinia.eventapp.library.data.realm_models.local_user_survey_result.UserSurvey;
import com.zalvinia.eventapp.library.globals.Globals;
import com.zalvinia.eventapp.library.globals.Preferences;
import com.zalvinia.eventapp.library.globals.Utils;
import com.zalvinia.eventapp.library.helpers.SubmitSurveyJob;
import com.zalvinia.eventapp.library.modules.BaseFragment;
import com.zalvinia.eventapp.library.networking.EventBackend;
import com.zalvinia.modules.awlcommonslib.commons.SimpleTextWatcher;
import com.fasterxml.jackson.core.JsonProcessingException;

import io.realm.RealmList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The survey of the key in the data descriptor, one input a question by its type: "text",
 * "choice" or "photo"; "hidden" questions are answered elsewhere, and their answers are kept.
 * Submit stores the answers in the local UserSurvey, sends them, and closes with RESULT_OK.
 */
public class SurveyFragment extends BaseFragment {
    private static final int TAKE_PHOTO_REQUEST = 100;

    /**
     * Loaded once in onCreateView; its id keys both the local result and the submitted JSON.
     */
    private Survey mSurvey;
    /**
     * Created empty on first open, so submit always has an answer list to edit.
     */
    private UserSurvey mUserSurvey;
    // The answer given on this screen to each shown question, by question id.
    private final Map<Long, String> mAnswers = new LinkedHashMap<>();
    /**
     * Set together with mPhotoIV once a take-photo click has created mPhotoFile, and read when the
     * camera returns.
     */
    private SurveyQuestion mPhotoQuestion;
    private ImageView mPhotoIV;
    private File mPhotoFile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The camera's file comes back when the process was killed while the camera was open.
        long photoQuestionId = -1;
        // onSaveInstanceState writes both keys together; without them photoQuestionId stays -1 for
        // the comparison in the loop below.
        if (savedInstanceState != null && savedInstanceState.getString("photoFile") != null) {
            mPhotoFile = new File(savedInstanceState.getString("photoFile"));
            photoQuestionId = savedInstanceState.getLong("photoQuestion");
        }
        mSurvey = Globals.getDaoSession().getSurveyDao().queryBuilder()
                .where(SurveyDao.Properties.Key.eq(getDataDescriptor()))
                .unique();
        // Realm writes need a transaction, and the empty RealmList lets submit walk and extend the
        // list without a null check.
        mUserSurvey = mUserContentRealm.where(UserSurvey.class).equalTo("id", mSurvey.getId()).findFirst();
        if (mUserSurvey == null) {
            mUserContentRealm.beginTransaction();
            mUserSurvey = mUserContentRealm.createObject(UserSurvey.class);
            mUserSurvey.setId(mSurvey.getId());
            mUserSurvey.setAnswers(new RealmList<UserAnswer>());
            mUserContentRealm.commitTransaction();
        }

        LinearLayout form = new LinearLayout(getActivity());
        form.setOrientation(LinearLayout.VERTICAL);
        // A question of any other type gets no view and no mAnswers entry, which is what leaves
        // its stored answer untouched on submit.
        for (SurveyQuestion question : mSurvey.getQuestions()) {
            if ("text".equals(question.getType())) {
                addLabel(form, question);
                form.addView(createTextInput(question.getId()));
            } else if ("choice".equals(question.getType())) {
                addLabel(form, question);
                form.addView(createChoiceInput(question.getId(), question.getAnswers()));
            } else if ("photo".equals(question.getType())) {
                addLabel(form, question);
                // After a restore, the saved photo question is rebound to its new ImageView so
                // that the pending camera result can still land.
                ImageView photoIV = addPhotoInput(form, question);
                if (question.getId() == photoQuestionId) {
                    mPhotoQuestion = question;
                    mPhotoIV = photoIV;
                }
            }
        }

        Button submitBtn = new Button(getActivity());
        submitBtn.setText(R.string.SURVEY_SUBMIT);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        form.addView(submitBtn);

        ScrollView root = new ScrollView(getActivity());
        root.addView(form);
        Utils.updateFonts(root);
        return root;
    }

    private void addLabel(LinearLayout form, SurveyQuestion question) {
        TextView label = new TextView(getActivity());
        label.setText(question.getText());
        form.addView(label);
    }

    private View createTextInput(final long questionId) {
        mAnswers.put(questionId, "");
        EditText input = new EditText(getActivity());
        input.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The whole current text is stored, so a blank field submits an empty string and
                // the last edit wins.
                mAnswers.put(questionId, s.toString());
            }
        });
        return input;
    }

    /**
     * The chosen answer is kept as its id.
     */
    private View createChoiceInput(final long questionId, final List<SurveyAnswer> possibleAnswers) {
        // Labels keep the order of possibleAnswers, so a spinner position indexes straight into
        // that list.
        List<String> texts = new ArrayList<>();
        for (SurveyAnswer answer : possibleAnswers) {
            texts.add(answer.getText());
        }
        Spinner input = new Spinner(getActivity());
        input.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, texts));
        // The spinner shows position 0 from the start, so its id is stored now and an untouched
        // choice still submits; get(0) needs at least one possible answer.
        mAnswers.put(questionId, String.valueOf(possibleAnswers.get(0).getId()));
        input.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Picking the third entry, for example, stores the id of possibleAnswers.get(2) as
                // a decimal string.
                mAnswers.put(questionId, String.valueOf(possibleAnswers.get(position).getId()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return input;
    }

    private ImageView addPhotoInput(LinearLayout form, final SurveyQuestion question) {
        final ImageView photoIV = new ImageView(getActivity());
        form.addView(photoIV);

        Button photoBtn = new Button(getActivity());
        photoBtn.setText(R.string.SURVEY_TAKE_PHOTO);
        photoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) == null) {
                    return;
                }
                try {
                    // If no file can be created, nothing is launched and the earlier pending state
                    // is kept.
                    mPhotoFile = Utils.createImageFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                // These are recorded just before launching, so the result matches this capture; a
                // second click before the result replaces all three.
                mPhotoQuestion = question;
                mPhotoIV = photoIV;
                // The camera writes the full picture into mPhotoFile, so the result's data intent
                // is never read.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));
                startActivityForResult(takePictureIntent, TAKE_PHOTO_REQUEST);
            }
        });
        form.addView(photoBtn);
        return photoIV;
    }

    /**
     * The photo is downsampled, uploaded, and its image id becomes the answer.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != TAKE_PHOTO_REQUEST || resultCode != Activity.RESULT_OK) {
            return;
        }
        // Decodes within an 800 by 800 bound and overwrites the same file with that bitmap, so the
        // upload sends the reduced copy.
        final Bitmap bitmap = Utils.decodeSampledBitmapFromFile(mPhotoFile.getPath(), 800, 800);
        try (FileOutputStream out = new FileOutputStream(mPhotoFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            // A capture that fails to decode or write is not uploaded.
            e.printStackTrace();
            return;
        }
        // Copied so the callback answers this capture even if another capture starts before the
        // upload returns.
        final SurveyQuestion question = mPhotoQuestion;
        final ImageView photoIV = mPhotoIV;
        Utils.showProgress(getActivity(), "");
        // EventBackend prefixes upload/, so a question with id 7 posts to
        // upload/survey_question/7.
        Globals.getWebRequestsEngine().uploadImage(mPhotoFile, "survey_question/" + question.getId(),
                new EventBackend.Callback<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Utils.dismissProgress();
                        // Any other status, or an error, keeps the previous answer and image.
                        if ("success".equals(response.optString("status"))) {
                            mAnswers.put(question.getId(), String.valueOf(response.optLong("imageId")));
                            photoIV.setImageBitmap(bitmap);
                        }
                    }

                    @Override
                    public void onErrorResponse() {
                        Utils.dismissProgress();
                    }
                });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The path and the question id are saved as the pair that onCreateView reads back.
        if (mPhotoFile != null) {
            outState.putString("photoFile", mPhotoFile.getPath());
            outState.putLong("photoQuestion", mPhotoQuestion.getId());
        }
    }

    @Override
    public void onDestroy() {
        // The progress of an unanswered upload goes with this screen's window.
        Utils.dismissProgress();
        super.onDestroy();
    }

    /**
     * Local state is committed before the send is queued, so the result reads submitted even while
     * the job is still pending.
     */
    private void submit() {
        RealmList<UserAnswer> answers = mUserSurvey.getAnswers();
        mUserContentRealm.beginTransaction();
        // Drops each stored answer for a shown question and deletes it from Realm, using the
        // iterator so the list can change while it is walked. For example, stored answers {1, 2}
        // with shown questions {2, 3} keep 1, and the next loop adds 2 and 3.
        for (Iterator<UserAnswer> iterator = answers.iterator(); iterator.hasNext(); ) {
            UserAnswer answer = iterator.next();
            if (mAnswers.containsKey(answer.getQuestion())) {
                iterator.remove();
                answer.removeFromRealm();
            }
        }
        // Adds one new UserAnswer per entry, in the order in which each question first entered
        // mAnswers.
        for (Map.Entry<Long, String> given : mAnswers.entrySet()) {
            UserAnswer answer = mUserContentRealm.createObject(UserAnswer.class);
            answer.setQuestion(given.getKey());
            answer.setAnswer(given.getValue());
            answers.add(answer);
        }
        mUserSurvey.setStatus("submitted");
        mUserContentRealm.commitTransaction();

        try {
            // Re-parsing the Jackson output into a JSONArray nests the answers as JSON rather than
            // as a quoted string.
            JSONObject survey = new JSONObject()
                    .put("ID", mSurvey.getId())
                    .put("Answers", new JSONArray(Globals.getJSONMapper().writeValueAsString(answers)));
            JSONObject args = new JSONObject()
                    .put("DeviceID", Preferences.getDeviceId())
                    .put("Festival", Utils.getFestival().getId())
                    .put("Survey", survey);
            // The job sends later in the background, so finishing the activity does not wait on
            // the network.
            Globals.getEventJobManager().getJobManager().addJobInBackground(new SubmitSurveyJob(args.toString()));
        } catch (JSONException | JsonProcessingException e) {
            // Rethrown unchecked; the local transaction has already committed by then.
            throw new IllegalStateException(e);
        }

        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }
}
