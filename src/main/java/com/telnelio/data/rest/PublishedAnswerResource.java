/*
 * Holds one published answer to a question as a droidparts row: the raw answer text, whether it is
 * correct, and the self and question URIs. The HTML form of the text is built on first request,
 * cached in a nullable column, and written back to storage through PublishedAnswerManager.
 */
package com.telnelio.data.rest;

import android.content.Context;

import com.telnelio.data.manager.PublishedAnswerManager;
import com.telnelio.utils.HtmlUtil;
import com.telnelio.utils.StringUtils;

import java.io.Serializable;

import org.droidparts.annotation.sql.Column;
import org.droidparts.model.Entity;

public class PublishedAnswerResource extends Entity implements Serializable {

    private static final long serialVersionUID = -8607610370279975878L;

    @Column
    private String answerRc;
    @Column(nullable = true)
    private String answerRcParsed;
    @Column
    private boolean isCorrect;
    @Column
    private String self;
    @Column
    private String questionUri;
    @Column
    private String userKey;

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public void setSelf(String self) {
        this.self = self;
    }

    public String getSelf() {
        return self;
    }

    public void setQuestionUri(String questionUri) {
        this.questionUri = questionUri;
    }

    public String getQuestionUri() {
        return questionUri;
    }

    public void setAnswerRc(String answerRc) {
        this.answerRc = answerRc;
    }

    public String getAnswerRc() {
        return answerRc;
    }

    public boolean isCorrect() {
        return isCorrect;
    }

    public void setCorrect(boolean isCorrect) {
        this.isCorrect = isCorrect;
    }

    public String getAnswerParsed(Context context) {
        // Parses and saves only while StringUtils.isNullOrEmpty reports no cached text. Later
        // calls return the cached string without touching storage.
        if (StringUtils.isNullOrEmpty(answerRcParsed)) {
            answerRcParsed = HtmlUtil.processRawHtml(context, answerRc);
            // Writes this object back so the parsed text survives a reload. This getter therefore
            // performs a storage write and needs a Context.
            new PublishedAnswerManager(context).update(this);
        }
        return answerRcParsed;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PublishedAnswerResource that = (PublishedAnswerResource) o;
        // Equality uses answerRc, isCorrect, questionUri and self, with null equal to null.
        // userKey and the parsed cache are ignored, so a parsed copy and an unparsed copy compare
        // equal.
        if (answerRc == null) {
            if (that.answerRc != null)
                return false;
        } else if (!answerRc.equals(that.answerRc))
            return false;

        if (isCorrect != that.isCorrect) return false;

        if (questionUri == null) {
            if (that.questionUri != null)
                return false;
        } else if (!questionUri.equals(that.questionUri))
            return false;

        if (self == null) {
            if (that.self != null)
                return false;
        } else if (!self.equals(that.self))
            return false;

        return true;
    }
}
