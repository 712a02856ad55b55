package com.telnelio.data.resolver;

import android.net.Uri;
import android.provider.BaseColumns;

public class CurriculumColumns implements BaseColumns {

    public static Uri getCONTENT_URI(String authority) {
        return Uri.withAppendedPath(Uri.parse("content://" + authority), "curriculum");
    }

    public static final String USER_ID = "user_id";
    public static final String CURRICULUM_ID = "curriculum_id";
    public static final String CURRICULUM_KEY = "curriculum_key";
    public static final String PARENT_ID = "parent_id";
    public static final String ROOT_ID = "root_id";
    public static final String IS_MODULE = "is_module";
    public static final String NAME = "name";
    public static final String DESCRIPTION = "description";
    public static final String HAS_ASSIGNMENTS = "has_assignments";
    public static final String LAST_UPDATE = "last_update";
}
