package com.cybevia.core.model;

import android.text.TextUtils;

import com.cybevia.core.helper.API;
import com.cybevia.core.helper.Validation;
import com.dravotra.helper.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Survey answers for one appy, kept only in memory until they are submitted. Only one shared
 * instance is handed out by getInstance().
 */
public class Questionnaire implements AbstractModel.SubmitableModel {

    // Static questionnaire
    private static Questionnaire instance;

    // Attributes
    private String appyId;
    private String language;
    private String md5;
    private String name;
    private String email;
    private HashMap<Long, String> surveys;

    /**
     * Returns a new questionnaire
     *
     * @param appy appy
     */
    public Questionnaire(Appy appy) {
        surveys = new HashMap<Long, String>();
        appyId = appy.getAppyId();
        language = appy.getDetail().getLanguage();
        // A random object_hash is created per instance and sent with every submit of that
        // instance. A new instance gets a new hash.
        md5 = StringHelper.random();
    }

    /**
     * Gets parameters to submit
     *
     * @return parameters
     */
    @Override
    public ArrayList<NameValuePair> getParameters() {
        // Sets common parameters
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("appy_id", appyId));
        parameters.add(new BasicNameValuePair("language", language));
        parameters.add(new BasicNameValuePair("object_hash", md5));

        // Optional name
        if (Validation.isValid(name)) {
            // Name and email are sent only when Validation accepts them. Otherwise the keys are
            // left out.
            parameters.add(new BasicNameValuePair("name", name));
        }

        // Optional email
        if (Validation.isValid(email)) {
            parameters.add(new BasicNameValuePair("email", email));
        }

        // Sets all surveys selected
        int no = 0;

        // HashMap iteration order is unspecified, so the answer indices do not follow the order
        // answers were added. no stays dense from 0: two answers give answers[0][...] and
        // answers[1][...].
        for(Map.Entry<Long, String> entry : surveys.entrySet()) {
            long surveyId = entry.getKey();
            String score = entry.getValue();
            // Each answer's survey is reloaded by its local id to fill in the question id and the
            // question text.
            Survey survey = (Survey) new Survey().findById(surveyId);

            parameters.add(new BasicNameValuePair(String.format("answers[%d][question_id]", no), survey.getSurveyId()));
            parameters.add(new BasicNameValuePair(String.format("answers[%d][question]", no), survey.getQuestion()));
            parameters.add(new BasicNameValuePair(String.format("answers[%d][score]", no), score));
            no++;
        }

        return parameters;
    }

    /**
     * Gets url to submit
     *
     * @return url
     */
    @Override
    public String getUrl() {
        return API.url("surveys");
    }

    /**
     * Called after url submitted
     *
     * @param result result
     * @param response response
     * @param json json
     */
    @Override
    public void submitDidDone(boolean result, HttpResponse response, JSONObject json) {
        // Clears instance if it is successfully submitted to the server
        if (result)
            instance = null;
    }



    /**
     * Returns an instance of this questionnaire.
     *
     * @return instance of this questionnaire
     */
    public static Questionnaire getInstance() {
        Appy appy = Appy.current();
        // A new questionnaire replaces the shared one when the current appy changes, so answers
        // never carry over to another appy. TextUtils.equals also accepts null.
        if (instance == null || !TextUtils.equals(instance.appyId, appy.getAppyId()))
            instance = new Questionnaire(appy);
        return instance;
    }

    /**
     * Clears this instance
     */
    public static void clear() {
        instance = null;
    }

    /**
     * Whether this questionnaire empty
     *
     * @return whether this questionnaire empty
     */
    public boolean isEmpty() {
        return surveys.isEmpty();
    }

    /**
     * Adds completed survey.
     *
     * @param surveyId surveyId
     * @param score score
     */
    public void addSurveyWithAnswer(long surveyId, String score) {
        // Answering the same survey again overwrites the earlier score.
        surveys.put(surveyId, score);
    }

    /**
     * Sets customer name
     *
     * @param name name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets email
     *
     * @param email email
     */
    public void setEmail(String email) {
        this.email = email;
    }
}
