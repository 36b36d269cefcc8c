/*
 * Realm record of this device's answers to one survey, keyed by the survey's id so there is at
 * most one record per survey.
 */
package com.zalvinia.eventapp.library.data.realm_models.local_user_survey_result;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * This device's answers to a survey, under the survey's id; status "submitted" once sent.
 */
public class UserSurvey extends RealmObject {
    /**
     * The survey's id, shared with the Survey rows that Splash loads with ids from the JSON.
     */
    @PrimaryKey
    private long id;
    private String status;
    /**
     * One UserAnswer per answered question.
     */
    private RealmList<UserAnswer> answers;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public RealmList<UserAnswer> getAnswers() {
        return answers;
    }

    public void setAnswers(RealmList<UserAnswer> answers) {
        this.answers = answers;
    }
}
