/*
 * Lists ranked songs, each row showing its love count, user and song name, with three actions per
 * row. The love button raises the count locally, redraws the row and starts LoveAsync, which
 * writes the new count to every Songs record with the same iden. The shared isPost flag blocks
 * further love taps while a write is in flight, and a failed write takes the count back and
 * refreshes the list. The comment button opens CommentActivity with the song in a Bundle. Tapping
 * the text loads the song into the hosting screen's MyEditText and closes the drawer if it is
 * open.
 */
package com.cydanex.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.cydanex.entity.SongEntity;
import com.cydanex.pianophone.CommentActivity;
import com.cydanex.pianophone.R;
import com.cydanex.util.CommonHelper;
import com.cydanex.util.LogHelper;
import com.cydanex.views.MyEditText;
import com.cydanex.views.MyScroll;

import java.util.List;

public class RankAdapter extends BaseAdapter {
    Context context;
    List<SongEntity> list;
    AlertDialog alertDialog;

    /**
     * These views and animations belong to the hosting screen; the adapter only drives them when a
     * row's text is tapped.
     */
    MyEditText et_gechi;
    RelativeLayout re_bottom;
    MyScroll myScroll;
    ImageButton menu;
    Animation closeAnim,outAnim;

    /**
     * This is true from the moment a love write starts until it ends. It is shared by all rows, so
     * only one write runs at a time across the whole list.
     */
    boolean isPost=false;

    int drawerWidth,count=0;
    TextView tv_title;
    ImageButton[] imageButtons;

    public RankAdapter(Context context, List<SongEntity> list,AlertDialog alertDialog,MyEditText et_gechi, TextView tv_title, RelativeLayout re_bottom, MyScroll myScroll, ImageButton menu, int drawerWidth, Animation closeAnim, Animation outAnim,ImageButton[] imageButtons) {
        this.context = context;
        this.list = list;
        this.alertDialog=alertDialog;
        this.et_gechi = et_gechi;
        this.tv_title=tv_title;
        this.re_bottom = re_bottom;
        this.myScroll = myScroll;
        this.menu = menu;
        this.drawerWidth = drawerWidth;
        this.closeAnim = closeAnim;
        this.outAnim = outAnim;
        this.imageButtons=imageButtons;
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return this.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The entity is read by position before binding, so each listener below captures this
        // row's song rather than whatever song the recycled view last showed.
        final SongEntity songEntity=list.get(position);

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.rank_item, null);
            holder.btn_comment = (ImageButton) convertView.findViewById(R.id.btn_comment);
            holder.btn_love=(ImageButton)convertView.findViewById(R.id.btn_love);
            holder.tv_content=(TextView)convertView.findViewById(R.id.tv_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            // The text is the count, a full-width colon, the user, a hyphen and the song name. For
            // example, lovecount 12, username u and songname s give 12：u-s.
            holder.tv_content.setText(String.valueOf(songEntity.lovecount) +"："+songEntity.username+"-"+songEntity.songname);
            // The text view is captured as final so the love listener can redraw just this row
            // without refreshing the whole list.
            final TextView textView=holder.tv_content;
            holder.btn_love.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // execute runs onPreExecute on this thread, which sets isPost at once. A
                    // second tap before the write finishes therefore gets the warning toast
                    // instead of another write.
                    if (!isPost) {
                        // The count is raised before the task is queued so the task sends the new
                        // value; onPostExecute lowers it again if the write fails.
                        songEntity.lovecount++;
                        new LoveAsync().execute(songEntity);
                        textView.setText(String.valueOf(songEntity.lovecount) +"："+songEntity.username+"-"+songEntity.songname);
                        CommonHelper.showComToast(context, "为他爱心+1", R.drawable.love, Toast.LENGTH_SHORT);
                    }else
                        CommonHelper.showComToast(context, "亲！不要刷爱心喔...", R.drawable.no, Toast.LENGTH_SHORT);
                }
            });
            holder.btn_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // SongEntity is Serializable, which lets it travel in the Bundle under the key
                    // song that CommentActivity reads back.
                    bundle.putSerializable("song", songEntity);
                    CommonHelper.intentToActivity(context, CommentActivity.class, bundle);
                }
            });

            holder.tv_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    et_gechi.isMe=false;
                    et_gechi.setText(songEntity.song);
                    tv_title.setText(songEntity.songname);
                    // The shared buttons' state is cleared before beginDemo is called with them
                    // for the newly loaded song.
                    et_gechi.clearButtonState(imageButtons);
                    et_gechi.beginDemo(imageButtons);
                    // The drawer is only closed when isOpen says it is open: right is called with
                    // the drawer width, bottom layout and out animation, and the menu button plays
                    // closeAnim.
                    if (myScroll.isOpen) {
                        myScroll.right(drawerWidth, re_bottom, outAnim);
                        menu.startAnimation(closeAnim);
                    }
                }
            });
        }catch (Exception e){}
        return convertView;
    }

    class ViewHolder {
        ImageButton btn_comment,btn_love;
        TextView tv_content;
    }

    /**
     * Writes one song's love count in the background. The entity is kept in a field so
     * onPostExecute can roll it back on failure.
     */
    class LoveAsync extends AsyncTask<SongEntity, Integer, Boolean> {
        SongEntity songEntity;

        @Override
        protected Boolean doInBackground(SongEntity... params) {
            try {
                songEntity=params[0];
                // Every Songs record whose iden matches gets the same count. If no record matches,
                // nothing is saved, yet the result is still true.
                ParseQuery query = new ParseQuery("Songs");
                query.whereEqualTo("iden", params[0].iden);
                List<ParseObject> parseObjects=query.find();
                for(ParseObject object:parseObjects){
                    object.put("lovecount", params[0].lovecount);
                    object.save();
                }
                return true;
            } catch (Exception e) {
                isPost=false;
                e.printStackTrace();
                LogHelper.logText(e.toString());
                return false;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isPost=true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            isPost=false;
            if(!aBoolean){
                // The count was raised when the button was tapped; the server did not take it.
                songEntity.lovecount--;
                // The list is redrawn so the lowered count replaces the one shown when the button
                // was tapped.
                notifyDataSetChanged();
                CommonHelper.showComToast(context, "爱心发送失败！", R.drawable.no, Toast.LENGTH_SHORT);
            }
        }
    }
}
