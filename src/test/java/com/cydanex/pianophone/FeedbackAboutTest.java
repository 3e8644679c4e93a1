/*
 * Tests the feedback and about screens reached from PianoActivity's menu. follow checks that the
 * last activity start targets the expected class and builds that activity from the same intent, so
 * each test can walk from screen to screen. The feedback test checks that a refused QQ number is
 * not kept and an accepted one fills the field on the next visit. The about test walks to the last
 * page of the guide and closes each screen.
 */
package com.cydanex.pianophone;

import static com.cydanex.pianophone.AppTestHelper.startPiano;
import static com.cydanex.pianophone.AppTestHelper.toasted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.umeng.fb.FeedbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedbackAboutTest {
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity takes the intent off the started list, so each follow consumes
        // one start.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // setup runs the new activity through create, start and resume.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    static Activity openFeedback(PianoActivity piano) {
        shadowOf(piano).clickMenuItem(R.id.menu_fb);
        return follow(piano, FeedbackActivity.class);
    }

    @Test
    public void feedbackAcceptsAQqOfFiveToTenCharactersAndFillsItNextTime() {
        PianoActivity piano = startPiano().get();
        Activity feedback = openFeedback(piano);
        EditText qq = (EditText) feedback.findViewById(R.id.feedback_qq);
        // The QQ field starts empty on the first visit.
        assertEquals("", qq.getText().toString());
        qq.setText("1234");
        feedback.findViewById(R.id.umeng_fb_submit).performClick();
        assertTrue(toasted("请输入4-10位的QQ号码！"));
        // The screen closes even though the number was refused.
        assertTrue(feedback.isFinishing());

        feedback = openFeedback(piano);
        // The refused number is not remembered.
        assertEquals("", ((EditText) feedback.findViewById(R.id.feedback_qq)).getText().toString());
        ((EditText) feedback.findViewById(R.id.feedback_qq)).setText("12345");
        feedback.findViewById(R.id.umeng_fb_submit).performClick();

        feedback = openFeedback(piano);
        // The accepted number fills the field on the next visit.
        assertEquals("12345", ((EditText) feedback.findViewById(R.id.feedback_qq)).getText().toString());
    }

    @Test
    public void aboutOpensTheGuideAgainWhoseGoButtonClosesIt() {
        PianoActivity piano = startPiano().get();
        shadowOf(piano).clickMenuItem(R.id.menu_about);
        AboutActivity about = follow(piano, AboutActivity.class);
        about.findViewById(R.id.button1).performClick();
        TeachActivity2 guide = follow(about, TeachActivity2.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.teach_vp);
        assertEquals(3, pager.getAdapter().getCount());
        // Index 2 is the last of the three pages, where the go button is shown.
        pager.setCurrentItem(2);
        View go = guide.findViewById(R.id.teach_btn_gon);
        assertEquals(View.VISIBLE, go.getVisibility());
        go.performClick();
        assertTrue(guide.isFinishing());
        about.findViewById(R.id.btn_back).performClick();
        assertTrue(about.isFinishing());
    }
}
