package com.segment.analytics.internal.integrations.flurry;

public final class R {
    private R() {}
}
