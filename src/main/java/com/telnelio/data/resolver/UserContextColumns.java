package com.telnelio.data.resolver;

import android.net.Uri;
import android.provider.BaseColumns;

public class UserContextColumns implements BaseColumns {

    public static Uri getCONTENT_URI(String authority) {
        return Uri.withAppendedPath(Uri.parse("content://" + authority), "user_context");
    }

    public static final String USER_ID = "user_id";
    public static final String ACCOUNT_NAME = "account_name";
    public static final String CREDENTIAL_NAME = "credential_name";
    public static final String IS_ACTIVE = "is_active";
    public static final String ACCOUNT_ID = "account_id";
}
