package com.segment.analytics.internal.integrations.bugsnag;

public final class R {
    private R() {}
}
