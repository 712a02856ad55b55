package com.segment.analytics.internal.integrations.countly;

public final class R {
    private R() {}
}
