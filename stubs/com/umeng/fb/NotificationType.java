package com.umeng.fb;

/** Stand-in for the feedback SDK's way of telling of a new reply (see UMFeedbackService). */
public enum NotificationType {
    NotificationBar
}
