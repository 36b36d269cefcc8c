package com.zalvinia.eventapp.library.data.realm_models.local_user_survey_result;

import io.realm.RealmObject;

/**
 * The answer to one survey question: text, a chosen answer's id or an image id.
 */
public class UserAnswer extends RealmObject {
    private long question;
    private String answer;

    public long getQuestion() {
        return question;
    }

    public void setQuestion(long question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
