package com.alvoria.phone.model;

/**
 * One question of a pre-registration questionnaire: id, subject, question type (6 region picker,
 * 1 option picker, other values free text), whether an answer is required (1 required), case type,
 * and content (for option questions a JSON array of {key, value} items).
 */
public class Satisfaction {
    private String id;
    private String subject;
    private int qesType;
    private int isRequired;
    private String caseType;
    private String content;

    public String getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public int getQesType() {
        return qesType;
    }

    public int getIsRequired() {
        return isRequired;
    }

    public String getCaseType() {
        return caseType;
    }

    public String getContent() {
        return content;
    }
}
