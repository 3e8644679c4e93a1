/*
 * Robolectric tests of the piano screen itself, each starting from a fresh PianoActivity built by
 * startPiano. Helpers read the score box, collect which of the 12 keys are lit, open a drawer
 * list, click an item in the popup menu and confirm the trash dialog. The tests cover playing and
 * writing notes, following a stored score, deleting, the drawer, and each list's behaviour.
 * Favourites live in sharedPreferences, and recordings live in the folder on external storage.
 */
package com.cydanex.pianophone;

import static com.cydanex.pianophone.AppTestHelper.answerDialog;
import static com.cydanex.pianophone.AppTestHelper.press;
import static com.cydanex.pianophone.AppTestHelper.pressWith;
import static com.cydanex.pianophone.AppTestHelper.startPiano;
import static com.cydanex.pianophone.AppTestHelper.toasted;
import static com.cydanex.pianophone.AppTestHelper.touch;
import static com.cydanex.pianophone.AppTestHelper.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class PianoActivityTest {
    ActivityController<PianoActivity> controller;
    PianoActivity piano;

    @Before
    public void start() {
        controller = startPiano();
        piano = controller.get();
    }

    String score() {
        return piano.et_gechi.getText().toString();
    }

    void assertLit(Integer... keys) {
        HashSet<Integer> lit = new HashSet<Integer>();
        int blue = piano.getResources().getColor(R.color.light_bule);
        // A key counts as lit when its background ColorDrawable has the light_bule colour; indexes
        // 0 to 11 cover all 12 keys.
        for (int i = 0; i < 12; i++) {
            if (((ColorDrawable) piano.imageButtons[i].getBackground()).getColor() == blue) {
                lit.add(i);
            }
        }
        assertEquals(new HashSet<Integer>(Arrays.asList(keys)), lit);
    }

    void openList(int labelId) {
        // The menu button toggles the drawer, so it is clicked only when the drawer is closed.
        if (!piano.myScroll.isOpen) {
            piano.menu.performClick();
        }
        piano.findViewById(labelId).performClick();
    }

    void popMenu(int itemId) {
        piano.findViewById(R.id.btn_pop).performClick();
        piano.popMenu.findViewById(itemId).performClick();
    }

    void confirmTrash() {
        piano.btn_refresh.performClick();
        answerDialog(null);
    }

    @Test
    public void keysPlayTheirBlockAndWriteTheScore() {
        // All 30 sound ids loaded into the pool differ from one another.
        assertEquals(30, new HashSet<Integer>(Arrays.asList(Arrays.stream(piano.sounds).boxed().toArray(Integer[]::new))).size());
        press(piano, piano.num_3);
        pressWith(piano, piano.num_x, piano.num_3);
        pressWith(piano, piano.num_j, piano.num_3);
        press(piano, piano.num_0);
        // Plain 3 writes "3", x with 3 writes "*3", j with 3 writes "#3", and 0 writes "0". Each
        // block of 3 plays its own resource once.
        assertEquals("3*3#30", score());
        ShadowSoundPool pool = shadowOf(piano.soundPool);
        assertEquals(1, pool.getResourcePlaybacks(R.raw.dd).size());
        assertEquals(1, pool.getResourcePlaybacks(R.raw.d).size());
        assertEquals(1, pool.getResourcePlaybacks(R.raw.ddd).size());
        assertFalse(pool.wasResourcePlayed(R.raw.aa));

        // x and j held together fall through to the plain note.
        touch(piano, MotionEvent.ACTION_DOWN, piano.num_x);
        // 1 << 8 puts pointer index 1 in the action, since ACTION_POINTER_INDEX_SHIFT is 8; 2 << 8
        // is the third finger.
        touch(piano, MotionEvent.ACTION_POINTER_DOWN | 1 << 8, piano.num_x, piano.num_j);
        touch(piano, MotionEvent.ACTION_POINTER_DOWN | 2 << 8, piano.num_x, piano.num_j, piano.num_5);
        assertEquals("3*3#305", score());
        assertTrue(pool.wasResourcePlayed(R.raw.ff));
    }

    @Test
    public void aFollowedScoreLightsEachNextNoteToTheLastThenFreeModeReturns() {
        // The score is stored straight under the name "tune", then followed by tapping the first
        // row; position 0 is the header.
        piano.sharedPreferences.edit().putString("tune", "*3#51").commit();
        openList(R.id.mymusic_tv);
        piano.mylist.performItemClick(null, 1, 1);
        // "*3" lights key 10 for the * prefix and key 3.
        assertLit(10, 3);
        pressWith(piano, piano.num_x, piano.num_3);
        // Playing the lit note consumes it, so "*3#51" leaves "#51" and lights keys 11 and 5.
        assertEquals("#51", score());
        assertLit(11, 5);
        pressWith(piano, piano.num_j, piano.num_5);
        assertEquals("1", score());
        assertLit(1);
        press(piano, piano.num_1);
        // Once the last note is played, the score is empty and nothing is lit. The next press
        // writes freely again.
        assertEquals("", score());
        assertLit();
        press(piano, piano.num_2);
        assertEquals("2", score());
    }

    @Test
    public void deleteTakesTheLastTypedOrTheNextFollowedCharacterAndLongPressClears() {
        press(piano, piano.num_1);
        press(piano, piano.num_2);
        piano.btn_delete.performClick();
        // While typing, delete removes the last character: "12" becomes "1".
        assertEquals("1", score());

        openList(R.id.demo_tv);
        piano.mylist.performItemClick(null, 1, 1);
        String demo = piano.demo_music[0];
        piano.btn_delete.performClick();
        // In follow mode, delete drops the next note to play, the first character.
        assertEquals(demo.substring(1), score());
        piano.btn_delete.performLongClick();
        assertEquals("", score());
        assertLit();
        // A long press clears everything and leaves follow mode, so isMe is true again.
        assertTrue(piano.et_gechi.isMe);
    }

    @Test
    public void menuOpensAndClosesTheDrawerAndSwipeBackAndResumeCloseIt() {
        int closed = piano.myScroll.getScrollX();
        // Closed, the pane sits scrolled one window width. Opening shifts it left by the drawer's
        // width, re_bottom.
        assertEquals(piano.windowWidth, closed);
        piano.menu.performClick();
        assertTrue(piano.myScroll.isOpen);
        assertEquals(closed - piano.re_bottom.getWidth(), piano.myScroll.getScrollX());
        piano.menu.performClick();
        assertFalse(piano.myScroll.isOpen);
        assertEquals(closed, piano.myScroll.getScrollX());

        piano.menu.performClick();
        // The point is midway between the drawer's edge and the screen's right edge; a 50px swipe
        // left from there closes the drawer.
        float x = (piano.re_bottom.getWidth() + piano.windowWidth) / 2f, y = 300;
        piano.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        MotionEvent swipe = MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y, 0);
        swipe.addBatch(20, x - 50, y, 1, 1, 0);
        piano.dispatchTouchEvent(swipe);
        assertFalse(piano.myScroll.isOpen);
        assertEquals(closed, piano.myScroll.getScrollX());

        piano.menu.performClick();
        piano.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(piano.myScroll.isOpen);
        // Back closes the drawer instead of finishing the activity.
        assertFalse(piano.isFinishing());

        piano.menu.performClick();
        // Pausing and resuming closes an open drawer.
        controller.pause().resume();
        assertFalse(piano.myScroll.isOpen);
    }

    @Test
    public void eachListShowsItsTitleAndHeadButtonAndBackReturnsToTheLabels() {
        int[] labels = {R.id.rank_tv, R.id.demo_tv, R.id.mymusic_tv, R.id.myrecord_tv};
        for (int label : labels) {
            openList(label);
            waitUntil(() -> piano.mylist.getAdapter() != null);
            assertEquals(((TextView) piano.findViewById(label)).getText(), piano.head_title.getText());
            assertEquals(View.VISIBLE, piano.mylist.getVisibility());
            assertEquals(View.GONE, piano.rank_tv.getVisibility());
            // The rank list's head button shows the refresh icon; every other list shows the trash
            // icon.
            int button = label == R.id.rank_tv ? R.drawable.refresh : R.drawable.trash;
            assertEquals(button, shadowOf(piano.btn_refresh.getDrawable()).getCreatedFromResId());
            ((ViewGroup) piano.headView).getChildAt(0).performClick();
            assertEquals(View.VISIBLE, piano.rank_tv.getVisibility());
            assertEquals(View.GONE, piano.mylist.getVisibility());
        }
        waitUntil(() -> piano.rankAdapter != null);
        openList(R.id.mysearch_tv);
        // Before any search, the search label only toasts a hint and the labels stay shown.
        assertTrue(toasted("你可以尝试在搜索框找歌曲喔.."));
        assertEquals(View.VISIBLE, piano.rank_tv.getVisibility());
    }

    @Test
    public void demoSongsAreFollowedAndCannotBeDeleted() {
        openList(R.id.demo_tv);
        String[] names = piano.getResources().getStringArray(R.array.demo_name);
        // The list counts its header too, hence the -1.
        assertEquals(names.length, piano.mylist.getAdapter().getCount() - 1);
        // Position 2 is the second demo, index 1 of the arrays.
        piano.mylist.performItemClick(null, 2, 2);
        assertEquals(piano.getResources().getStringArray(R.array.demo_music)[1], score());
        assertEquals(names[1], piano.main_title.getText().toString());
        assertFalse(piano.myScroll.isOpen);
        assertFalse(piano.et_gechi.isMe);

        openList(R.id.demo_tv);
        confirmTrash();
        // Demos cannot be trashed; the toast appears and the list keeps every row.
        assertTrue(toasted("试玩专辑不能被删除的喔！"));
        assertEquals(names.length, piano.mylist.getAdapter().getCount() - 1);
    }

    @Test
    public void favouritesRefuseShortScoresAndBlankNamesAndAreListedFollowedAndEmptied() {
        popMenu(R.id.btn_save);
        assertTrue(toasted("空曲谱有啥用？"));
        String tune = "1234567890123456789012345";
        // 24 characters are refused as too short; the full 25 are accepted below.
        piano.et_gechi.setText(tune.substring(1));
        popMenu(R.id.btn_save);
        assertTrue(toasted("饿！这曲也太短了吧？"));
        piano.et_gechi.setText(tune);
        popMenu(R.id.btn_save);
        // A blank name is refused, and nothing is written to the preferences.
        answerDialog("  ");
        assertTrue(toasted("这是什么歌？"));
        assertTrue(piano.sharedPreferences.getAll().isEmpty());
        popMenu(R.id.btn_save);
        answerDialog("count");
        assertTrue(toasted("收藏成功！"));
        // The favourite is stored with its name as the key and the score as the value.
        assertEquals(tune, piano.sharedPreferences.getString("count", null));

        piano.et_gechi.clearAll();
        openList(R.id.mymusic_tv);
        assertEquals(1, piano.mylist.getAdapter().getCount() - 1);
        piano.mylist.performItemClick(null, 1, 1);
        assertEquals(tune, score());
        assertEquals("count", piano.main_title.getText().toString());

        openList(R.id.mymusic_tv);
        confirmTrash();
        assertTrue(toasted("我的收藏已全部清空！"));
        assertTrue(piano.sharedPreferences.getAll().isEmpty());
        assertEquals(0, piano.mylist.getAdapter().getCount() - 1);
    }

    @Test
    public void recordingsAreNamedOrDroppedListedPlayedAndDeleted() throws Exception {
        File folder = new File("/sdcard/PianoPhone/rec");
        for (File old : folder.listFiles()) {
            old.delete();
        }
        TextView record = (TextView) piano.popMenu.findViewById(R.id.btn_record);
        popMenu(R.id.btn_record);
        assertEquals("停止", record.getText().toString());
        assertTrue(toasted("开始录音咯..."));
        // The recording's temporary file lies in the recordings folder.
        assertEquals(folder, new File(piano.mFileName).getParentFile());
        assertTrue(new File(piano.mFileName).createNewFile()); // what the device's recorder writes
        popMenu(R.id.btn_record);
        assertEquals("录音", record.getText().toString());
        answerDialog("take");
        assertTrue(toasted("已经保存录音文件！"));
        // The temporary file was renamed to the name given, so the folder holds only "take".
        assertArrayEquals(new String[]{"take"}, folder.list());

        popMenu(R.id.btn_record);
        assertTrue(new File(piano.mFileName).createNewFile());
        popMenu(R.id.btn_record);
        // An empty name drops the recording, and its file does not stay in the folder.
        answerDialog("");
        assertTrue(toasted("这首是失败作品吧？"));
        assertArrayEquals(new String[]{"take"}, folder.list());

        // Registers a 1000 ms clip at that path, so Robolectric's MediaPlayer can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/PianoPhone/rec/take"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        openList(R.id.myrecord_tv);
        piano.mylist.performItemClick(null, 1, 1);
        assertNotNull(piano.mPlayer);
        assertEquals("take", piano.main_title.getText().toString());
        assertTrue(toasted("开始播放录音..."));
        piano.mylist.performItemClick(null, 1, 1);
        // A second tap on the playing row stops playback and releases the player.
        assertNull(piano.mPlayer);
        assertTrue(toasted("暂停播放录音..."));

        confirmTrash();
        // Trash on the recordings list empties both the folder and the list.
        assertEquals(0, folder.list().length);
        assertEquals(0, piano.mylist.getAdapter().getCount() - 1);
    }

    @Test
    public void shareOpensAChooserForText() {
        popMenu(R.id.btn_share);
        Intent chooser = shadowOf(piano).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a plain-text ACTION_SEND intent that carries the shared text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertNotNull(send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
