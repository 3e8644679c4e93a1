package com.cydanex.pianophone;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
