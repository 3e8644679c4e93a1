package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * Stand-in for the feedback SDK's screen: it shows the app's layout umeng_fb_send_feedback, lets
 * the app's listener fill and check it, keeps the content on submit and closes.
 */
public class FeedbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResources().getIdentifier("umeng_fb_send_feedback", "layout", getPackageName()));
        if (UMFeedbackService.listener != null) {
            UMFeedbackService.listener.onResetFB(this, UMFeedbackService.contactMap, UMFeedbackService.remarkMap);
        }
        findViewById(id("umeng_fb_submit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UMFeedbackService.listener != null) {
                    UMFeedbackService.listener.onSubmitFB(FeedbackActivity.this);
                }
                String content = ((EditText) findViewById(id("umeng_fb_content"))).getText().toString();
                UMFeedbackService.feedbacks.add(new Object[]{content, UMFeedbackService.contactMap, UMFeedbackService.remarkMap});
                finish();
            }
        });
    }

    private int id(String name) {
        return getResources().getIdentifier(name, "id", getPackageName());
    }
}
