/*
 * Pairs an audit question with its response object. It reads the question text and type, and keeps
 * the answer in the response's "value" field as a string.
 */
package com.syrirel.vsa.android;

import com.solvera.anode.AnodeObject;

public class AuditQuestionViewModel {

    AnodeObject auditQuestion;
    AnodeObject auditResponse;

    public enum AuditQuestionType {
        Rating,
        IntegerValue,
        StringValue,
        YesNo,
    }

    AuditQuestionViewModel(AnodeObject question, AnodeObject response) {
        auditQuestion = question;
        auditResponse = response;
    }

    /**
     * Only "rate", "integer" and "yesno" map to their own types, and every other string falls
     * through to StringValue.
     */
    public AuditQuestionType getQuestionType() {
        String questionTypeString = auditQuestion.getString("question_type");
        if (questionTypeString.equals("rate")) {
            return AuditQuestionType.Rating;
        }
        if (questionTypeString.equals("integer")) {
            return AuditQuestionType.IntegerValue;
        }
        if (questionTypeString.equals("yesno")) {
            return AuditQuestionType.YesNo;
        }
        return AuditQuestionType.StringValue;
    }

    public String getQuestion() {
        return auditQuestion.getString("question");
    }

    /**
     * Caps at 5 with no lower bound, e.g. a stored "7" reads as 5 and "-2" stays -2.
     */
    public Integer getRating() { return Math.min(5, getResponseValue());}

    public void setRating(Integer rating) { setResponseValue(Math.min(5,rating)); }

    /**
     * Integer.parseInt throws NumberFormatException on a non-numeric stored value.
     */
    public Integer getResponseValue() { return Integer.parseInt(auditResponse.getString("value")); }

    public void setResponseValue(Integer value) {
        // Stored as text, e.g. 3 becomes "3", which getResponseValue parses back.
        auditResponse.setObject("value", value.toString());
    }


}
