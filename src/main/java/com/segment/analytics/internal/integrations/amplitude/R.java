package com.segment.analytics.internal.integrations.amplitude;

public final class R {
    private R() {}
}
