/*
 * Builds the JSON-backed request objects behind the ApiRequest interface, one new and unexecuted
 * request per call. Callers hand the result to ApiRequestInvokerManager.invoke, directly or
 * through BaseApiFragment.invokeApiRequest. The manager keys running requests by getId(), so
 * requests with equal ids share one execution and its result. On an expired session,
 * BaseApiFragment first calls getUserContextsApiRequest and, only after it succeeds,
 * getSetUserContextApiRequest.
 */
package com.telnelio.api.core;

import com.telnelio.api.json.JsonCreateRefresherApiRequest;
import com.telnelio.api.json.JsonGetAssigmentsApiRequest;
import com.telnelio.api.json.JsonGetCurrentRoundApiRequest;
import com.telnelio.api.json.JsonGetCurriculumsApiRequest;
import com.telnelio.api.json.JsonGetLearnersApiRequest;
import com.telnelio.api.json.JsonGetModule;
import com.telnelio.api.json.JsonGetRegistrationsApiRequest;
import com.telnelio.api.json.JsonGetReviewResultsApiRequest;
import com.telnelio.api.json.JsonGetUserContextsApiRequest;
import com.telnelio.api.json.JsonPutCurrentRoundApiRequest;
import com.telnelio.api.json.JsonSetUserContextApiRequest;
import com.telnelio.data.rest.JsonUser;

public class ApiRequestFactory {

    /**
     * BaseApiFragment's relogin fills these from the stored account key and saved credentials.
     */
    public static ApiRequest<?> getUserContextsApiRequest(String accountId,
            String userName, String password) {
        return new JsonGetUserContextsApiRequest(accountId, userName, password);
    }

    public static ApiRequest<?> getSetUserContextApiRequest(String accountId,
            String userId, String token) {
        return new JsonSetUserContextApiRequest(accountId, userId, token);
    }

    public static ApiRequest<?> getRegistrationsApiRequest(boolean refreshData) {
        return new JsonGetRegistrationsApiRequest(refreshData);
    }

    public static ApiRequest<?> getCurriculumsApiRequest(String curriculumId,
            boolean refresh) {
        // Held in a local and returned unchanged, so it behaves like the one-line factories.
        ApiRequest<?> apiRequest = new JsonGetCurriculumsApiRequest(curriculumId,
                refresh);

        return apiRequest;
    }

    public static ApiRequest<?> getAssignmentsApiRequest(String curriculumId) {
        return new JsonGetAssigmentsApiRequest(curriculumId);
    }

    public static ApiRequest<?> getDownloadModuleApiRequest(
            String moduleId, String assignmentId) {
        return new JsonGetModule(moduleId, assignmentId);
    }

    /**
     * The constructor receives assignmentId before moduleId, unlike the other module and
     * assignment pairs here, so callers must keep this method's parameter order.
     */
    public static ApiRequest<String> getCurrentRoundApiRequest(
            String moduleId, String assignmentId, boolean refreshData) {
        return new JsonGetCurrentRoundApiRequest(assignmentId, moduleId,
                refreshData);
    }

    public static ApiRequest<?> putCurrentRoundApiRequest(String moduleId,
            String assignmentId, int roundNumber) {
        return new JsonPutCurrentRoundApiRequest(moduleId, assignmentId,
                roundNumber);
    }

    /**
     * Declared ApiRequest<String>, so callers get the String response type without a cast.
     */
    public static ApiRequest<String> getCreateRefresherApiRequest(
            String moduleId, String assignmentId) {
        return new JsonCreateRefresherApiRequest(moduleId, assignmentId);
    }

    public static ApiRequest<?> getReviewResultsApiRequest(String moduleId,
            String assignmentId) {
        return new JsonGetReviewResultsApiRequest(moduleId, assignmentId);
    }

    public static ApiRequest<?> getLearnersApiRequest(JsonUser user){
        return new JsonGetLearnersApiRequest(user);
    }

}
