package com.meldelix.livepoker.presentation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldelix.livepoker.R;

/**
 * Shows the names of one side of the invite lists. Each row's tag is its ViewHolder, whose srcIndex
 * is the row's position in InviteFriendsCallbacks.masterList. A null array shows no rows.
 */
public class InviteListAdapter extends BaseAdapter {
    private InviteFriendsCallbacks.DisplayItem[] items;

    static class ViewHolder {
        int srcIndex;
        TextView text;
    }

    public InviteListAdapter(InviteFriendsCallbacks.DisplayItem[] items) {
        this.items = items;
    }

    public void SetNameList(InviteFriendsCallbacks.DisplayItem[] items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public int getCount() {
        return items == null ? 0 : items.length;
    }

    public Object getItem(int position) {
        return items[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The selected list has its own row look.
            int layout = parent.getId() == R.id.selected_friends_list_view ? R.layout.invite_table_right : R.layout.invite_table_left;
            convertView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.srcIndex = items[position].index;
        holder.text.setText(items[position].name);
        return convertView;
    }
}
