package com.segment.analytics.internal.integrations.crittercism;

public final class R {
    private R() {}
}
