package com.telnelio.pearson;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
