package com.telnelio.data.resolver;

import android.net.Uri;
import android.provider.BaseColumns;

public class CredentialColumns implements BaseColumns {

    public static Uri getCONTENT_URI(String authority) {
        return Uri.withAppendedPath(Uri.parse("content://" + authority), "credential");
    }

    public static final String NAME = "name";
    public static final String TOKEN = "token";
}
