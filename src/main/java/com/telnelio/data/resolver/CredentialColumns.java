package com.telnelio.data.resolver;

import android.net.Uri;
import android.provider.BaseColumns;

public class CredentialColumns implements BaseColumns {

    public static Uri getCONTENT_URI(String authority) {
        Uri credentialUri = Uri.withAppendedPath(Uri.parse("content://" + authority), "credential");
        return credentialUri;
    }

    public static final String NAME = "name";
    public static final String TOKEN = "token";
}
