package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the usage statistics SDK, which no registry serves: it takes the app's calls and
 * reports nothing.
 */
public class MobclickAgent {
    public static void onError(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
