package com.lordaren.android;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
