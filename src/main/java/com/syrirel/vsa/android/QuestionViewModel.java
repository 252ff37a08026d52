/*
 * Holds one audit question's prompt text and the user's rating and value answers for display. Both
 * answers start at 0, never null.
 */
package com.syrirel.vsa.android;

import com.solvera.anode.AnodeObject;

public class QuestionViewModel {
    /**
     * auditQuestion and auditQuestionResponse have no accessors, so only classes in this package
     * can reach them.
     */
    AnodeObject auditQuestion;
    String promptText;
    Integer ratingResponse = 0;
    Integer valueResponse = 0;
    AnodeObject auditQuestionResponse;

    public String getPromptText() {
        return promptText;
    }

    public void setPromptText(String promptText) {
        this.promptText = promptText;
    }

    public Integer getRatingResponse() {
        return ratingResponse;
    }

    public void setRatingResponse(Integer ratingResponse) {
        this.ratingResponse = ratingResponse;
    }

    public Integer getValueResponse() {
        return valueResponse;
    }

    public void setValueResponse(Integer valueResponse) {
        this.valueResponse = valueResponse;
    }
}
