package com.telnelio.data.resolver;

import android.net.Uri;
import android.provider.BaseColumns;

public class ModuleColumns implements BaseColumns {

    public static Uri getCONTENT_URI(String authority) {
        return Uri.withAppendedPath(Uri.parse("content://" + authority), "module");
    }

    public static final String USER_ID = "user_id";
    public static final String MODULE_ID = "module_id";
    public static final String DESCRIPTION = "description";
    public static final String NAME = "name";
    public static final String INTRODUCTION = "introduction";
    public static final String ZIP_URL = "zip_url";
    public static final String SIZE = "size";
    public static final String LAST_ACCESS = "last_access";
}
