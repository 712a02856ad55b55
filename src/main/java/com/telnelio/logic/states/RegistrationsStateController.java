/*
 * Chooses the screen to open for a registration, by how many curricula the local database holds
 * for it, and returns it in a NavigationResult whose first two arguments are always true and an
 * empty string.
 */
package com.telnelio.logic.states;

import android.content.Context;

import com.telnelio.data.entity.Curriculum;
import com.telnelio.data.util.CurriculumDBUtil;
import com.telnelio.logic.AbstractStateController;
import com.telnelio.logic.IntentFactory;
import com.telnelio.logic.NavigationResult;

import java.util.List;

public class RegistrationsStateController extends AbstractStateController {

    public RegistrationsStateController(Context context) {
        super(context);
    }

    @Override
    public NavigationResult navigateTo(String action, Object... params) {
        // params must hold the registration id at index 0 and a Boolean at index 1; a null Boolean
        // throws when unboxed.
        String registrationId = (String) params[0];
        boolean overriding = (Boolean) params[1];

        List<Curriculum> chapters = CurriculumDBUtil.getAll(mContext, registrationId);
        Integer chaptersSize = chapters.size();

        // More than one curriculum opens the curricula list. Exactly one goes straight to its
        // modules. None falls through with the registration id unchanged.
        if (chaptersSize != null && chaptersSize > 1)
            return new NavigationResult(
                    true,
                    "",
                    IntentFactory.getInstance().getCurriculaIntent(mContext,
                            registrationId));

        if (chaptersSize != null && chaptersSize == 1) {
            // With one curriculum, its curriculum id replaces the registration id, so the modules
            // intent receives that curriculum's id.
            registrationId = chapters.get(0).getCurriculumId();
        }

        // Both the multi-curriculum and the other paths pass null for the first two arguments of
        // getModulesIntent.
        return new NavigationResult(
                true,
                "",
                IntentFactory.getInstance().getModulesIntent(mContext, null, null, registrationId, overriding));

    }

}
