package com.telnelio.fragment;

import android.os.Bundle;

import com.telnelio.api.core.ApiRequestFactory;
import com.telnelio.api.core.BaseApiFragment;
import com.telnelio.data.entity.Assignment;

/**
 * Base of the older round screens (AssignmentIntroductionFragment, QuestionFragment): it keeps
 * the parent curriculum id of the route and asks the v1 service for an assignment's current
 * round. The answer comes back through handleResponse/handleError under
 * currentRoundApiRequestId; the round itself is then in the local database (RoundDBUtil).
 */
public abstract class RoundBaseFragment extends BaseApiFragment {

    /**
     * Id of the last current-round request sent by getCurrentRound.
     */
    protected int currentRoundApiRequestId;

    /**
     * The parent curriculum of the assignment, from the EXTRA_CURRICULUM_PARENT_ID argument.
     */
    protected String mParentId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mArguments != null) {
            mParentId = mArguments.getString("EXTRA_CURRICULUM_PARENT_ID");
        }
    }

    /**
     * Asks for the current round of the assignment.
     *
     * @param refreshData true to fetch it from the server even when one is stored locally.
     */
    protected void getCurrentRound(Assignment assignment, boolean refreshData) {
        currentRoundApiRequestId = invokeApiRequest(ApiRequestFactory.getCurrentRoundApiRequest(
                assignment.getModuleId(), assignment.getAssignmentId(), refreshData));
    }
}
