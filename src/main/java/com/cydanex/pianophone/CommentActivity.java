/*
 * Shows and posts comments for one song passed in under the key song. On create it loads the
 * newest 15 Comment records matching the song's user and iden, reversed into oldest-first order.
 * Pulling the list to refresh fetches the next older page of 15 and puts it at the top. Sending
 * needs a name saved in the piano preferences under weibo, which a dialog asks for. A sent comment
 * is added to the list at once while a background save runs, and it is removed again if the save
 * fails.
 */
package com.cydanex.pianophone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.cydanex.adapter.CommentAdapter;
import com.cydanex.entity.CommentEntity;
import com.cydanex.entity.SongEntity;
import com.cydanex.util.CommonHelper;
import com.cydanex.util.LogHelper;
import com.cydanex.views.MarqueeText;
import com.cydanex.views.MyListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CommentActivity extends Activity {
    Activity activity=this;

    MarqueeText tv_title;
    EditText et_com;
    MyListView myListView;
    SongEntity songEntity;
    List<CommentEntity> commentEntities;
    CommentAdapter commentAdapter;
    AlertDialog alertDialog;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    String str_com,myname;
    /**
     * This is true while a save is in flight. SendAsync.onPreExecute sets it synchronously inside
     * execute, so quick repeated taps get the warning toast.
     */
    boolean isSend=false;

    /**
     * This counts the pages already loaded, starting at 1 for the first 15 shown, so the first
     * refresh skips 15 and the next skips 30.
     */
    int page_index=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the activity with MobclickAgent's error reporting before the layout is set.
        MobclickAgent.onError(activity);
        setContentView(R.layout.activity_comment);
        commentEntities=new ArrayList<>();
        // The caller must put the song in the extras; it decides which comments are loaded and
        // where new ones are sent.
        songEntity=(SongEntity)getIntent().getExtras().getSerializable("song");
        et_com=(EditText)findViewById(R.id.et_msg);
        tv_title=(MarqueeText)findViewById(R.id.tv_comment_title);
        tv_title.setText(songEntity.username+"-"+songEntity.songname);
        myListView=(MyListView)findViewById(R.id.comment_list);

        myListView.setonRefreshListener(onRefreshListener);
        // The dialog is created here, but CommentAsync shows it before loading and dismisses it
        // after.
        alertDialog=CommonHelper.showProgressDialog(activity, "正在获取");
        preferences=getSharedPreferences("piano", Context.MODE_PRIVATE);
        editor=preferences.edit();

        // commentAdapter is only assigned in CommentAsync.onPostExecute, so send and refresh
        // depend on this first load having finished.
        new CommentAsync().execute();
    }

    public void back(View view){
        finish();
    }

    public void send(View view){
        str_com=et_com.getText().toString().trim();
        myname=preferences.getString("weibo", "");
        // With no stored name, the dialog is shown instead of sending. The typed comment is not
        // sent then and must be sent again once a name is saved.
        if(myname.trim().equals("")){
            final EditText editText=new EditText(activity);
            editText.setHint("你的新浪微博昵称");
            editText.setTextColor(Color.WHITE);
            editText.setSingleLine();
            editText.setBackgroundResource(R.drawable.edit_blue_bg);
            new AlertDialog.Builder(activity).setTitle("我是谁？").setView(editText).
                    setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String name=editText.getText().toString().trim();
                            // A blank name is refused and nothing is stored, so the next send
                            // shows this dialog again.
                            if(!name.equals("")) {
                                editor.putString("weibo",name);
                                // commit writes synchronously, so the name is in place before the
                                // next send reads it.
                                editor.commit();
                                CommonHelper.showComToast(activity, "可以评论啦！", R.drawable.yes, Toast.LENGTH_SHORT);
                            }else
                                CommonHelper.showComToast(activity, "要认真填写你的微博名喔！",R.drawable.no,Toast.LENGTH_SHORT);
                        }
                    }).setNegativeButton("取消",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
        }else {
            if (!str_com.equals("")) {
                if (!isSend) {
                    // The save gets the name and the trimmed text, while the same text goes into
                    // the list straight away, so the list shows it before the server holds it.
                    new SendAsync().execute(myname, str_com);
                    CommentEntity commentEntity = new CommentEntity();
                    commentEntity.fromuser = myname;
                    commentEntity.time = CommonHelper.getDate();
                    commentEntity.comment = str_com;
                    // Adding at size() appends the comment as the newest, bottom row. SendAsync's
                    // failure path removes the last entry on that basis.
                    commentEntities.add(commentEntities.size(), commentEntity);
                    commentAdapter.notifyDataSetChanged();
                    myListView.setSelection(commentAdapter.getCount());
                } else
                    CommonHelper.showComToast(activity, "亲！不要刷屏喔...", R.drawable.no, Toast.LENGTH_SHORT);
            } else
                CommonHelper.showComToast(activity, "说点什么吧！...", R.drawable.no, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Pull-to-refresh loads older comments, and onRefreshComplete is called after every attempt,
     * whatever the result.
     */
    public MyListView.OnRefreshListener onRefreshListener=new MyListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            new AddAsync().execute();
        }
    };

    /**
     * The first load fills commentEntities in the background, and the adapter is attached
     * afterwards.
     */
    class CommentAsync extends AsyncTask<String,Integer,Boolean>{
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                ParseQuery query = new ParseQuery("Comment");
                query.whereEqualTo("touser", songEntity.username);
                query.whereEqualTo("iden", songEntity.iden);
                query.setLimit(15);
                // Descending order with a limit of 15 takes the newest 15, and reversing puts the
                // oldest of them first. For example, comments made in order 1 to 20 show as 6 to
                // 20 from top to bottom.
                query.orderByDescending("createdAt");
                List<ParseObject> list = query.find();
                Collections.reverse(list);
                for (ParseObject object : list) {
                    CommentEntity commentEntity = new CommentEntity();
                    commentEntity.fromuser = object.getString("fromuser");
                    commentEntity.time = object.getString("time");
                    commentEntity.comment = object.getString("content");
                    // Entries go into the shared list on the background thread before any adapter
                    // exists, so no view reads the list during this loop.
                    commentEntities.add(commentEntity);
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.logText(e.toString());
                return false;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            alertDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The adapter is set after a failed load too, so that comments sent later are shown.
            commentAdapter = new CommentAdapter(activity, commentEntities);
            myListView.setAdapter(commentAdapter);
            if(!result){
                CommonHelper.showComToast(activity, "网络获取失败！",R.drawable.no,Toast.LENGTH_SHORT);
            }
            alertDialog.dismiss();
        }
    }

    class AddAsync extends AsyncTask<String,Integer,List<CommentEntity>>{
        @Override
        protected List<CommentEntity> doInBackground(String... params) {
            try {
                ParseQuery query = new ParseQuery("Comment");
                query.whereEqualTo("touser", songEntity.username);
                query.whereEqualTo("iden", songEntity.iden);
                query.setLimit(15);
                // With page_index 1 this skips the newest 15 and returns the next 15. For example,
                // comments 1 to 40 give 11 to 25 on the first refresh.
                query.setSkip(page_index*15);
                query.orderByDescending("createdAt");
                List<ParseObject> list = query.find();
                List<CommentEntity> entities = new ArrayList<>();
                Collections.reverse(list);
                for (ParseObject object : list) {
                    CommentEntity commentEntity = new CommentEntity();
                    commentEntity.fromuser = object.getString("fromuser");
                    commentEntity.time = object.getString("time");
                    commentEntity.comment = object.getString("content");
                    entities.add(commentEntity);
                }
                return entities;
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.logText(e.toString());
                // null marks a failure; onPostExecute treats it the same as an empty page.
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<CommentEntity> list) {
            super.onPostExecute(list);
            if(list!=null&&!list.isEmpty()) {
                // The index only advances when rows come back, so an empty or failed fetch is
                // retried at the same offset next time.
                page_index++;
                // Inserting at 0 keeps the whole list oldest-first, since this page is older than
                // everything already shown.
                commentEntities.addAll(0, list);
                commentAdapter.notifyDataSetChanged();
                CommonHelper.showComToast(activity, "刷新完成", R.drawable.yes, Toast.LENGTH_SHORT);
            }else
                CommonHelper.showComToast(activity, "暂无数据！", R.drawable.no, Toast.LENGTH_SHORT);
            myListView.onRefreshComplete();
        }
    }

    /**
     * Saves one comment; params are the sender name and then the text.
     */
    class SendAsync extends AsyncTask<String,Object,Boolean>{
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // The time is taken again here, so the stored time can differ slightly from the
                // one send showed locally.
                String time=CommonHelper.getDate();
                ParseObject comment = new ParseObject("Comment");
                comment.put("fromuser", params[0]);
                comment.put("iden", songEntity.iden);
                comment.put("touser", songEntity.username);
                comment.put("content", params[1]);
                comment.put("time", time);
                comment.save();
                return true;
            }catch(Exception e){
                e.printStackTrace();
                isSend=false;
                return false;
            }
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isSend=true;
            // The field is cleared as the save begins; send has already read its text.
            et_com.setText("");
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            isSend=false;
            if(!result){
                // send() shows the comment at once; the server does not hold it, so it is taken back.
                commentEntities.remove(commentEntities.size()-1);
                commentAdapter.notifyDataSetChanged();
                CommonHelper.showComToast(activity, "评论发送失败！", R.drawable.no, Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MobclickAgent's resume and pause calls are kept paired with the activity lifecycle.
        MobclickAgent.onResume(activity);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(activity);
    }
}
