/*
 * Lists the chat messages exchanged with one friend, reading them from the message manager on
 * every call instead of keeping its own copy, so the list follows that manager's current state
 * whenever the view is refreshed. Rows are recycled through a ViewHolder stored in each row view's
 * tag.
 */
package com.weldania.fi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldania.fi.common.util.FormatUtils;
import com.weldania.fi.common.util.Utils;
import com.weldania.fi.custom.NetworkImageButton;
import com.weldania.fi.lib.R;
import com.weldania.fi.models.Message;
import com.weldania.fi.service.MopsiMessageManager;

public class ChatMessageAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Selects which conversation the manager returns; fixed for the adapter's lifetime.
     */
    private int friendId;

    public ChatMessageAdapter(Context context, int friendId) {
        mContext = context;
        this.friendId = friendId;
    }

    @Override
    public int getCount() {
        return MopsiMessageManager.getInstance().getAllMessages(friendId).size();
    }

    @Override
    public Object getItem(int index) {
        return MopsiMessageManager.getInstance().getAllMessages(friendId).get(index);
    }

    @Override
    public long getItemId(int index) {
        return 0;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup container) {
        ViewHolder holder;
        Message message = (Message) getItem(index);
        // Inflates a new row only when there is no recycled view; the holder caches the child
        // views so later calls skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.message_row, container, false);
            holder.time = (TextView) convertView.findViewById(R.id.date_text);
            holder.message = (TextView) convertView.findViewById(R.id.message_text);
            holder.icon = (NetworkImageButton) convertView.findViewById(R.id.icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.time.setText(FormatUtils.formatTime(message.getTimestamp()));
        holder.message.setText(message.getContent());
        holder.icon.setText(message.getSenderName());
        // Own messages show the logged-in user's name and icon; others show the sender name and
        // the icon of the friend looked up by sender id.
        if (message.getMine()) {
            holder.icon.setText(Utils.getLoginUser().getUsername());
            holder.icon.setImageUrl(Utils.getThumbUrl(Utils.getLoginUser().getIconLink()));
        } else {
            holder.icon.setText(message.getSenderName());
            holder.icon.setImageUrl(Utils.getThumbUrl(Utils.getFriend(message.getSender()).getIconLink()));
        }
        return convertView;
    }

    /**
     * Holds the three child views of one row, attached as the row's tag.
     */
    private static class ViewHolder {
        TextView time;
        TextView message;
        NetworkImageButton icon;
    }
}
