/*
 * Declares a callback that reports a curriculum module whose state has changed.
 */
package com.telnelio.utils;

import com.telnelio.data.rest.DisplayCurriculumResource;

public interface ModuleStatusListener {
    public void onModuleStatusChanged(DisplayCurriculumResource module);
}
