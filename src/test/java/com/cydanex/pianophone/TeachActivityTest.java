/*
 * Runs TeachActivity twice under Robolectric. The first launch must show a three-page guide whose
 * go button appears only on the last page; pressing it stores isFirst false and hands over to
 * PianoActivity. The second launch must read that flag and forward at once.
 */
package com.cydanex.pianophone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TeachActivityTest {
    @Test
    public void firstStartShowsTheGuideAndGoOpensThePianoForGood() {
        TeachActivity guide = Robolectric.setupActivity(TeachActivity.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.teach_vp);
        View go = guide.findViewById(R.id.teach_btn_gon);
        assertEquals(3, pager.getAdapter().getCount());
        ImageView page = (ImageView) pager.getChildAt(0).findViewById(R.id.imageView1);
        // The first page's image must be built from drawable one; the shadow reports the resource
        // id the drawable was created from.
        assertEquals(R.drawable.one, shadowOf(page.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, go.getVisibility());
        // Index 2 is the last of the three pages. Stepping back to 1 checks that the button is
        // hidden again, so its visibility follows the current page rather than being shown once
        // and left.
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, go.getVisibility());
        pager.setCurrentItem(1);
        assertEquals(View.GONE, go.getVisibility());
        pager.setCurrentItem(2);

        go.performClick();
        // The default passed is true, so only a stored false lets this pass.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("piano", 0).getBoolean("isFirst", true));
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(PianoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(true, guide.isFinishing());

        // Preferences outlive the first activity within this test, so this launch sees isFirst
        // false, skips the guide, starts the piano and finishes.
        TeachActivity again = Robolectric.setupActivity(TeachActivity.class);
        assertEquals(PianoActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals(true, again.isFinishing());
    }
}
