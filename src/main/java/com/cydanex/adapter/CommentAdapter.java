/*
 * Binds a list of CommentEntity rows to comment_item views for a ListView, showing the sender,
 * time and text of each comment. getView reuses recycled rows through a ViewHolder stored in the
 * view's tag, so the three findViewById lookups run once per inflated view. The list is kept as
 * the caller's own object, so rows the caller adds show up once the list redraws.
 */
package com.cydanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydanex.entity.CommentEntity;
import com.cydanex.pianophone.R;

import java.util.List;

public class CommentAdapter extends BaseAdapter {
    /**
     * Stored as given, not copied; getCount, getItem and getView all read this same list on every
     * call.
     */
    List<CommentEntity> list;
    Context context;

    public CommentAdapter(Context context, List<CommentEntity> list) {
        this.context = context;
        this.list = list;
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
        // The position doubles as the id, so a row's id shifts when rows are inserted before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.comment_item, null);
            holder.item_name = (TextView) convertView.findViewById(R.id.item_name);
            holder.item_time = (TextView) convertView.findViewById(R.id.item_time);
            holder.item_comment = (TextView) convertView.findViewById(R.id.item_comment);
            // The holder rides on the view's tag so that a recycled convertView skips the lookups
            // in the branch below.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every row, new or recycled, is refilled here, so a reused view never keeps the previous
        // comment's text.
        CommentEntity commentEntity = list.get(position);
        holder.item_name.setText(commentEntity.fromuser);
        holder.item_time.setText(commentEntity.time);
        holder.item_comment.setText(commentEntity.comment);
        return convertView;
    }

    class ViewHolder {
        TextView item_name, item_time, item_comment;
    }
}
