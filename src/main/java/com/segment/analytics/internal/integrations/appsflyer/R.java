package com.segment.analytics.internal.integrations.appsflyer;

public final class R {
    private R() {}
}
