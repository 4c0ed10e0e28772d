package com.dorrovo.brotherhood;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
