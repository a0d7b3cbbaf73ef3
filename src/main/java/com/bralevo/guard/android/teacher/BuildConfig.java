package com.bralevo.guard.android.teacher;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
