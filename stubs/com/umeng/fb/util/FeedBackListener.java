package com.umeng.fb.util;

import android.app.Activity;

import java.util.Map;

/**
 * Stand-in for the feedback SDK's listener, which no registry serves: the feedback screen calls
 * onResetFB when it opens and onSubmitFB when the user submits.
 */
public interface FeedBackListener {
    void onResetFB(Activity activity, Map<String, String> contactMap, Map<String, String> remarkMap);

    void onSubmitFB(Activity activity);
}
