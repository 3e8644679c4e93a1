/*
 * Feeds a list view with rows of two text fields, pairing each entry of the name list with the
 * entry at the same index in the music list. Rows are inflated once from demo_item, and reused
 * rows get their views back through a holder kept in the view's tag.
 */
package com.cydanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydanex.pianophone.R;

import java.util.List;

public class DemoAdapter extends BaseAdapter {
    List<String> demo_name;
    List<String> demo_music;
    Context context;

    public DemoAdapter(Context context, List<String> name,List<String> music) {
        this.context = context;
        this.demo_name = name;
        this.demo_music = music;
    }


    @Override
    public int getCount() {
        // The row count follows the name list alone, so the music list must be at least as long. A
        // shorter one makes the lookup below fail, and the second field of that row is not
        // updated.
        return this.demo_name.size();
    }

    @Override
    public Object getItem(int position) {
        return this.demo_name.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.demo_item, null);
            holder.demo_name = (TextView) convertView
                    .findViewById(R.id.demo_name);
            holder.demo_count = (TextView) convertView
                    .findViewById(R.id.demo_count);
            convertView.setTag(holder);
        } else {
            // A reused row takes the holder stored in its tag when it was inflated, which skips
            // the view lookups.
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            // The name is set before the music text, so if the second lookup throws, the name is
            // still shown.
            holder.demo_name.setText(demo_name.get(position));
            holder.demo_count.setText(demo_music.get(position));
        } catch (Exception e) {
        }
        return convertView;
    }

    class ViewHolder {
        TextView demo_name,demo_count;
    }
}
