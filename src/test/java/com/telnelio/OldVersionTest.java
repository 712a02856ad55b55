/*
 * Checks the JSON helpers for rounds and answers without any server. A rounds response is parsed
 * into questions that each carry the round number and assignment id. An extra don't-know choice is
 * appended to the server's answers, whose id is derived from the question's uuid. A response with
 * a non-zero error code yields null. When answers are serialized back, picking that don't-know
 * choice is sent as a null answer uuid.
 */
package com.telnelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telnelio.data.entity.RoundQuestion;
import com.telnelio.utils.JsonUtil;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The older-version classes that do real work a test can reach. */
@RunWith(RobolectricTestRunner.class)
public class OldVersionTest {

    @Test
    public void v1RoundParsesAndItsDontKnowAnswerGoesBackAsNull() throws Exception {
        String json = "{\"errorCode\":0,\"round\":2,\"questionSequence\":["
                + "{\"questionUuid\":\"q1\",\"answerSequence\":[\"a1\",\"a2\"]}]}";
        RoundQuestion q = JsonUtil.parseGetRoundsResponseJson(json, "as1").quizQuestions.get(0);
        assertEquals(2, q.roundNumber);
        assertEquals("as1", q.assignmentId);
        // The server listed two answers, and the parser appended a third, don't-know choice at
        // index 2.
        assertEquals(3, q.answerChoices.size());
        assertEquals("q1i dont know", q.answerChoices.get(2).answerId);
        assertNull(JsonUtil.parseGetRoundsResponseJson("{\"errorCode\":5}", "as1"));

        q.firstAnswerId = q.answerChoices.get(2).answerId;
        q.secondAnswerId = "a2";
        // All four timestamps are given fixed values before serializing, so they are set when the
        // answer list is built.
        q.start_question_timestamp = q.end_question_timestamp = 0L;
        q.start_question_review_timestamp = q.end_question_review_timestamp = 0L;
        JSONArray sent = new JSONArray(JsonUtil.createQuestionAnswers(java.util.Arrays.asList(q)));
        // The first answer was the appended don't-know choice, and it is sent as JSON null rather
        // than as its made-up id.
        assertTrue(sent.getJSONObject(0).isNull("firstAnswerUuid"));
        assertEquals("a2", sent.getJSONObject(0).getString("secondAnswerUuid"));
    }
}
