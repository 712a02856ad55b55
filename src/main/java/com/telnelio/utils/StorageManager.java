/*
 * Deletes downloaded modules until the stored content fits under the storage limit from
 * Preferences.
 */
package com.telnelio.utils;

import android.content.Context;

import com.telnelio.data.manager.DisplayCurriculumManager;
import com.telnelio.data.rest.DisplayCurriculumResource;

import java.util.List;

public class StorageManager {

    public static void deleteOldestContent(Context context) {
        long toFreeUpLocalStorage;
        DisplayCurriculumManager curriculumStore = new DisplayCurriculumManager(context);
        List<DisplayCurriculumResource> ordered = curriculumStore.readAllOrdered();
        // A value of zero or below means the limit has been reached; for example, a limit of 100
        // and a total of 120 give -20.
        toFreeUpLocalStorage = Preferences.getStorageMax(context) - curriculumStore.getTotalSize();
        if (ordered != null) {
            // Each deletion adds its size back: starting from -20, deleting sizes 15 and then 10
            // gives -5 and then 5, and the loop stops. Modules are taken in readAllOrdered's
            // order, and those with last access 0 are skipped.
            for (int i = 0; i < ordered.size() && toFreeUpLocalStorage <= 0; i++) {
                DisplayCurriculumResource module = ordered.get(i);
                if (module.getLastAccess() != 0) {
                    toFreeUpLocalStorage = toFreeUpLocalStorage + module.getSize();
                    FileUtils.deleteModule(context, module, module.getCourseKey());
                }
            }
        }
    }
}
