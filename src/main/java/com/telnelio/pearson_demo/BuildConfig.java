package com.telnelio.pearson_demo;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
