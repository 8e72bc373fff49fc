package com.w.argps2;

public final class BuildConfig {

    public static final boolean DEBUG = false;
}
