package com.umeng.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.fb.util.FeedBackListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the feedback SDK, whose server can't be had: it opens FeedbackActivity, a plain
 * feedback screen, and keeps what is submitted in memory instead of sending it.
 */
public class UMFeedbackService {
    static FeedBackListener listener;
    static Map<String, String> contactMap, remarkMap;
    /** Each submitted feedback: its content with the contact and remark maps set by then. */
    static final List<Object[]> feedbacks = new ArrayList<Object[]>();

    /**
     * Empty here, so no reply notification is ever set up, whereas the SDK uses this call to turn
     * on notice of developer replies.
     */
    public static void enableNewReplyNotification(Context context, NotificationType type) {
    }

    public static void setFeedBackListener(FeedBackListener feedBackListener) {
        listener = feedBackListener;
    }

    public static void setContactMap(Map<String, String> map) {
        contactMap = map;
    }

    public static void setRemarkMap(Map<String, String> map) {
        remarkMap = map;
    }

    public static void openUmengFeedbackSDK(Activity activity) {
        activity.startActivity(new Intent(activity, FeedbackActivity.class));
    }
}
