/*
 * Acts as the launcher: while the Festival table is empty it fills the greenDAO database from the
 * bundled asset festival.json, then starts EventAuxActivity with no link and finishes itself.
 * Loading runs on the main thread inside onCreate. The festival row is inserted after the info
 * entries, surveys, questions, answers and languages, so the emptiness check only passes over data
 * whose festival row was written.
 */
package com.zalvinia.eventapp.library.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zalvinia.eventapp.library.dao_entities_gen.DaoSession;
import com.zalvinia.eventapp.library.dao_entities_gen.Festival;
import com.zalvinia.eventapp.library.dao_entities_gen.InfoEntry;
import com.zalvinia.eventapp.library.dao_entities_gen.Language;
import com.zalvinia.eventapp.library.dao_entities_gen.Survey;
import com.zalvinia.eventapp.library.dao_entities_gen.SurveyAnswer;
import com.zalvinia.eventapp.library.dao_entities_gen.SurveyQuestion;
import com.zalvinia.eventapp.library.globals.Globals;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: loads the bundled festival data on the first start, then opens the main screen.
 */
public class Splash extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Counts Festival rows; the count is zero until loadFestivalData has reached its last
        // insert.
        if (Globals.getDaoSession().getFestivalDao().count() == 0) {
            try {
                loadFestivalData();
            } catch (IOException | JSONException e) {
                // Unreadable bundled data stops the launch instead of opening screens over an
                // empty database.
                throw new IllegalStateException("The bundled festival data can't be read", e);
            }
        }

        startActivity(new Intent(this, EventAuxActivity.class));
        // Finishing keeps Back from returning to the splash screen.
        finish();
    }

    /**
     * Expects infos [{dataKey,title,link}], surveys [{id,key,title,validTo,questions
     * [{id,text,tags,type,answers? [{id,text}]}]}] and festival {id,name,languages [string]}; a
     * missing required key throws JSONException.
     */
    private void loadFestivalData() throws IOException, JSONException {
        JSONObject data;
        try (InputStream in = getAssets().open("festival.json")) {
            // The "\A" delimiter makes the whole stream one token; an empty file throws
            // NoSuchElementException.
            data = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
        DaoSession session = Globals.getDaoSession();

        JSONArray infos = data.getJSONArray("infos");
        for (int i = 0; i < infos.length(); i++) {
            JSONObject info = infos.getJSONObject(i);
            // A null id lets SQLite assign the key, since info entries carry no id in the JSON.
            session.getInfoEntryDao().insert(new InfoEntry(null, info.getString("dataKey"),
                    info.getString("title"), info.getString("link")));
        }

        JSONArray surveys = data.getJSONArray("surveys");
        for (int i = 0; i < surveys.length(); i++) {
            JSONObject survey = surveys.getJSONObject(i);
            // Survey, question and answer ids are kept from the JSON, so the questions and answers
            // below can point at them.
            session.getSurveyDao().insert(new Survey(survey.getLong("id"), survey.getString("key"),
                    survey.getString("title"), survey.getString("validTo")));
            JSONArray questions = survey.getJSONArray("questions");
            for (int j = 0; j < questions.length(); j++) {
                JSONObject question = questions.getJSONObject(j);
                session.getSurveyQuestionDao().insert(new SurveyQuestion(question.getLong("id"), survey.getLong("id"),
                        question.getString("text"), question.getString("tags"), question.getString("type")));
                // Missing answers give null rather than an exception; the loop condition below
                // skips that case.
                JSONArray answers = question.optJSONArray("answers");
                for (int k = 0; answers != null && k < answers.length(); k++) {
                    JSONObject answer = answers.getJSONObject(k);
                    session.getSurveyAnswerDao().insert(new SurveyAnswer(answer.getLong("id"), question.getLong("id"),
                            answer.getString("text")));
                }
            }
        }

        // The festival goes in last: it marks the data as loaded.
        JSONObject festival = data.getJSONObject("festival");
        JSONArray languages = festival.getJSONArray("languages");
        for (int i = 0; i < languages.length(); i++) {
            // Language ids are left to SQLite; each row carries the festival's JSON id.
            session.getLanguageDao().insert(new Language(null, festival.getLong("id"), languages.getString(i)));
        }
        session.getFestivalDao().insert(new Festival(festival.getLong("id"), festival.getString("name")));
    }
}
