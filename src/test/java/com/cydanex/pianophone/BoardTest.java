/*
 * End-to-end tests of the online song board against a running Parse server. Before each test the
 * Songs and Comment tables are emptied and PianoActivity is started. Each test seeds rows straight
 * into Parse and drives the screens through their views. It waits for background tasks with
 * waitUntil and then checks both the adapters on screen and the rows saved on the server. Helpers
 * address list rows by data position and open CommentActivity from the intent the piano started.
 */
package com.cydanex.pianophone;

import static com.cydanex.pianophone.AppTestHelper.answerDialog;
import static com.cydanex.pianophone.AppTestHelper.offline;
import static com.cydanex.pianophone.AppTestHelper.startPiano;
import static com.cydanex.pianophone.AppTestHelper.toasted;
import static com.cydanex.pianophone.AppTestHelper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.TextView;

import com.cydanex.entity.CommentEntity;
import com.cydanex.entity.SongEntity;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

/** The online song board against the Parse server that server/start.sh starts. */
@RunWith(RobolectricTestRunner.class)
public class BoardTest {
    PianoActivity piano;

    @Before
    public void start() throws ParseException {
        // Deletes up to 1000 rows per table, so each test starts from empty tables and can count
        // rows exactly.
        for (String table : new String[]{"Songs", "Comment"}) {
            for (ParseObject row : new ParseQuery<ParseObject>(table).setLimit(1000).find()) {
                row.delete();
            }
        }
        piano = startPiano().get();
    }

    static void seedSong(String username, String songname, int lovecount, int iden) throws ParseException {
        ParseObject song = new ParseObject("Songs");
        song.put("username", username);
        song.put("songname", songname);
        // Each seeded song gets its own score, the name followed by 30 digits, which a tapped row
        // must copy into the score box.
        song.put("song", songname + "-123456789012345678901234567890");
        song.put("lovecount", lovecount);
        song.put("iden", iden);
        song.save();
    }

    static List<ParseObject> find(String table, String key, Object value) throws ParseException {
        // Ordering by iden makes index 0 the row with the lowest iden.
        return new ParseQuery<ParseObject>(table).whereEqualTo(key, value).orderByAscending("iden").find();
    }

    static List<String> names(Adapter adapter) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // A row is either a SongEntity, shown by its song name, or a CommentEntity, shown by
            // its comment text.
            names.add(item instanceof SongEntity ? ((SongEntity) item).songname : ((CommentEntity) item).comment);
        }
        return names;
    }

    View row(int position, int viewId) {
        // The +1 skips the list's header view at position 0. A null convertView makes getView
        // build a fresh row, so clicks go to that row's own views.
        return piano.mylist.getAdapter().getView(position + 1, null, piano.mylist).findViewById(viewId);
    }

    void openRank() {
        piano.menu.performClick();
        piano.rank_tv.performClick();
        // Waits until the rank adapter exists and isRank has cleared.
        waitUntil(() -> piano.rankAdapter != null && !piano.isRank);
    }

    @Test
    public void rankListsSongsByLovesRefreshesAndFollowsATappedRow() throws Exception {
        seedSong("ann", "five", 5, 1);
        seedSong("bob", "nine", 9, 2);
        seedSong("cat", "one", 1, 3);
        openRank();
        // Songs are ordered by lovecount, highest first: 9, 5, 1.
        assertEquals(List.of("nine", "five", "one"), names(piano.rankAdapter));

        seedSong("dan", "twenty", 20, 4);
        Semaphore busy = new Semaphore(0), done = new Semaphore(0);
        // The queued task blocks AsyncTask's serial executor until busy is released. The load
        // started by the first click therefore cannot begin, and the second click arrives while
        // that load is still queued.
        AsyncTask.SERIAL_EXECUTOR.execute(busy::acquireUninterruptibly); // the load waits its turn
        piano.btn_refresh.performClick();
        piano.btn_refresh.performClick(); // before the load starts: ignored
        busy.release();
        // done is queued after the load, so once it is acquired every task queued before it has
        // run.
        AsyncTask.SERIAL_EXECUTOR.execute(done::release);
        done.acquire();
        waitUntil(() -> !piano.isRank);
        assertEquals(List.of("twenty", "nine", "five", "one"), names(piano.rankAdapter));

        // After the refresh, row 1 is "nine", the second of twenty, nine, five and one. Tapping
        // its text loads that score and title and closes the drawer.
        row(1, R.id.tv_content).performClick();
        assertEquals("nine-123456789012345678901234567890", piano.et_gechi.getText().toString());
        assertEquals("nine", piano.main_title.getText().toString());
        assertFalse(piano.myScroll.isOpen);
    }

    @Test
    public void searchFindsPartsOfNamesRefusesEmptyTextAndToastsNoResult() throws ParseException {
        seedSong("ann", "Moon River", 2, 1);
        seedSong("bob", "Blue Moon", 4, 2);
        seedSong("cat", "Sunrise", 6, 3);
        // A single space counts as empty text and is refused before any search starts.
        piano.et_search.setText(" ");
        piano.et_search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(toasted("亲，输入歌名喔！..."));

        piano.et_search.setText("Moon");
        piano.et_search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitUntil(() -> piano.searchAdapter != null);
        // "Moon" matches at the start and at the end of a name alike, and "Sunrise" is left out.
        assertEquals(List.of("Blue Moon", "Moon River"), names(piano.searchAdapter));
        assertEquals(piano.mysearch_tv.getText(), piano.head_title.getText());

        piano.et_search.setText("Nothing");
        piano.et_search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitUntil(() -> toasted("搜不到歌曲，请调整搜索词！"));

        piano.et_search.setText("Moon");
        piano.et_search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitUntil(() -> piano.searchAdapter.getCount() == 2 && !piano.isSearch);
        // Switching to the rank list and back must keep the two search results; the list counts
        // its header, hence the -1.
        piano.rank_tv.performClick();
        waitUntil(() -> piano.rankAdapter != null);
        piano.mysearch_tv.performClick();
        assertEquals(2, piano.mylist.getAdapter().getCount() - 1);
        // On the search list the head button asks for confirmation, and confirming empties the
        // results.
        piano.btn_refresh.performClick();
        answerDialog(null);
        assertEquals(0, piano.searchAdapter.getCount());
    }

    void post(String name, String song) {
        // With a null name only the buttons are clicked, which checks the refusals that come
        // before the dialog.
        piano.findViewById(R.id.btn_pop).performClick();
        piano.popMenu.findViewById(R.id.btn_post).performClick();
        if (name != null) {
            piano.et_weibo.setText(name);
            piano.et_songname.setText(song);
            answerDialog(null);
        }
    }

    @Test
    public void uploadRefusesShortScoresAndBlankFieldsAndGivesEachSongItsOwnIden() throws ParseException {
        post(null, null);
        assertTrue(toasted("空曲谱有啥用？"));
        piano.et_gechi.setText("123");
        post(null, null);
        assertTrue(toasted("饿！这曲也太短了吧？"));
        // 25 characters are accepted, while the 3-character score above is refused as too short.
        String tune = "1234567890123456789012345";
        piano.et_gechi.setText(tune);
        // A blank song name is refused with a toast, and nothing is uploaded.
        post("ann", " ");
        assertTrue(toasted("让更多的朋友认识你好吗！"));
        post("ann", "First");
        waitUntil(() -> toasted("上传成功！"));
        // The dialog reopens with the name from the last upload, which is also saved under "weibo"
        // in preferences.
        post(null, null);
        assertEquals("ann", piano.et_weibo.getText().toString());
        piano.et_songname.setText("Second");
        answerDialog(null);
        // The dialog closing is taken as the sign that the second upload has finished.
        waitUntil(() -> !piano.alertDialog.isShowing());

        List<ParseObject> songs = find("Songs", "username", "ann");
        assertEquals(2, songs.size());
        assertEquals("First", songs.get(0).getString("songname"));
        assertEquals(tune, songs.get(0).getString("song"));
        assertEquals(0, songs.get(0).getInt("lovecount"));
        // Each upload gets its own iden, even from the same user.
        assertTrue(songs.get(0).getInt("iden") != songs.get(1).getInt("iden"));
        assertEquals("ann", piano.getSharedPreferences("piano", 0).getString("weibo", null));
    }

    /** Polls the server without running the main looper, so the task that saves has not finished. */
    static void awaitSaved(String table, String key, Object value) throws Exception {
        // Polls for at most 200 tries of 50 ms, about ten seconds. It does not fail on timeout;
        // the assertions that follow do.
        for (int i = 0; i < 200 && find(table, key, value).isEmpty(); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void loveAddsOneToThatSongOnlyAndRefusesATapWhileSaving() throws Exception {
        seedSong("ann", "low", 3, 1);
        seedSong("bob", "high", 7, 2);
        openRank();
        // Row 1 is "low" by ann, below bob's "high" with 7 loves; love sits in the same row as the
        // text.
        TextView content = (TextView) row(1, R.id.tv_content);
        View love = ((View) content.getParent()).findViewById(R.id.btn_love);
        // The first tap raises the count in the row at once, from 3 to 4, before the save
        // finishes.
        love.performClick();
        assertEquals("4：ann-low", content.getText().toString());
        assertTrue(toasted("为他爱心+1"));
        awaitSaved("Songs", "lovecount", 4);
        // This tap comes while the save task has not finished, because the main looper has not
        // run, so it is refused.
        love.performClick();
        assertTrue(toasted("亲！不要刷爱心喔..."));
        // Runs the main looper once, so the pending save task completes.
        waitUntil(() -> true);
        List<ParseObject> songs = find("Songs", "username", "ann");
        assertEquals(4, songs.get(0).getInt("lovecount"));
        assertEquals(7, find("Songs", "username", "bob").get(0).getInt("lovecount"));
    }

    CommentActivity openComments() {
        // Row 0 is the only song. The intent its comment button started is used to build
        // CommentActivity.
        row(0, R.id.btn_comment).performClick();
        Intent open = shadowOf(piano).getNextStartedActivity();
        return Robolectric.buildActivity(CommentActivity.class, open).setup().get();
    }

    void pull(CommentActivity comments) {
        int[] at = new int[2];
        comments.myListView.getLocationInWindow(at);
        // The gesture starts 20px in from the left and 5px below the list's top, then drags 1000px
        // down. MyListView follows a third of that, 333px, which is meant to pass the header's
        // height so the release refreshes.
        float x = at[0] + 20, y = at[1] + 5;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            MotionEvent event = MotionEvent.obtain(0, i * 10, actions[i], x, y + (i == 0 ? 0 : 1000), 0);
            event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
            comments.dispatchTouchEvent(event);
        }
    }

    @Test
    public void commentsShowTheLatestFifteenLoadOlderOnPullAndSendWithAName() throws Exception {
        seedSong("ann", "tune", 1, 1);
        for (int i = 1; i <= 20; i++) {
            ParseObject comment = new ParseObject("Comment");
            comment.put("touser", "ann");
            // Comment 20 belongs to another song of ann's (iden 2), so only the 19 comments on
            // iden 1 count. The 2 ms sleeps give each comment a distinct save time.
            comment.put("iden", i == 20 ? 2 : 1);
            comment.put("fromuser", "bob");
            comment.put("content", "c" + i);
            comment.put("time", "t" + i);
            comment.save();
            Thread.sleep(2);
        }
        openRank();
        CommentActivity comments = openComments();
        waitUntil(() -> comments.commentAdapter != null);
        assertEquals("ann-tune", comments.tv_title.getText().toString());
        List<String> expected = new ArrayList<String>();
        // The latest fifteen of the 19 matching comments, c5 to c19, are listed oldest first.
        for (int i = 5; i <= 19; i++) {
            expected.add("c" + i);
        }
        assertEquals(expected, names(comments.commentAdapter));

        pull(comments);
        waitUntil(() -> toasted("刷新完成"));
        // A pull adds the four older comments above the others.
        expected.addAll(0, List.of("c1", "c2", "c3", "c4"));
        assertEquals(expected, names(comments.commentAdapter));
        pull(comments);
        // A second pull finds nothing older and toasts the no-data message.
        waitUntil(() -> toasted("暂无数据！"));

        comments.et_com.setText("hello");
        comments.findViewById(R.id.comment_send).performClick();
        // With no stored name, the first send asks for one. Answering "cat" stores it, and that
        // first tap does not send, as the count of one at the end shows.
        answerDialog("cat");
        assertTrue(toasted("可以评论啦！"));
        comments.et_com.setText(" ");
        comments.findViewById(R.id.comment_send).performClick();
        // A blank comment is refused.
        assertTrue(toasted("说点什么吧！..."));
        comments.et_com.setText("hello");
        comments.findViewById(R.id.comment_send).performClick();
        // The comment is added to the list before its save finishes.
        assertEquals("hello", comments.commentEntities.get(comments.commentEntities.size() - 1).comment);
        awaitSaved("Comment", "fromuser", "cat");
        comments.et_com.setText("again");
        comments.findViewById(R.id.comment_send).performClick();
        // A send while isSend is still set is refused.
        assertTrue(toasted("亲！不要刷屏喔..."));
        waitUntil(() -> !comments.isSend);
        ParseObject sent = find("Comment", "fromuser", "cat").get(0);
        assertEquals("ann", sent.getString("touser"));
        // touser and iden come from the song row that opened the comments.
        assertEquals(1, sent.getInt("iden"));
        assertEquals(1, find("Comment", "fromuser", "cat").size());

        comments.back(null);
        assertTrue(comments.isFinishing());
    }

    @Test
    public void aFailedLoadStillTakesCommentsAndAFailedSendIsTakenBackAndTold() throws Exception {
        seedSong("ann", "tune", 1, 1);
        // A name stored in advance lets sends skip the name dialog.
        piano.getSharedPreferences("piano", 0).edit().putString("weibo", "cat").commit();
        openRank();
        // Going offline before opening makes the first load fail.
        offline(true);
        CommentActivity comments = openComments();
        waitUntil(() -> toasted("网络获取失败！"));
        offline(false);
        comments.et_com.setText("first");
        comments.findViewById(R.id.comment_send).performClick();
        waitUntil(() -> !comments.isSend);
        // Even after the failed load, a send creates the adapter and shows the comment.
        assertEquals(List.of("first"), names(comments.commentAdapter));

        offline(true);
        comments.et_com.setText("second");
        comments.findViewById(R.id.comment_send).performClick();
        waitUntil(() -> toasted("评论发送失败！"));
        // A failed send is taken back out of the list.
        assertEquals(List.of("first"), names(comments.commentAdapter));
        offline(false);
        // Only the first comment reached the server.
        assertEquals(1, find("Comment", "fromuser", "cat").size());
    }
}
