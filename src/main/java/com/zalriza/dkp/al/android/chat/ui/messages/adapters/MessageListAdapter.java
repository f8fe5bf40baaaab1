package com.zalriza.dkp.al.android.chat.ui.messages.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.chat.core.messages.models.Message;
import com.zalriza.dkp.al.android.chat.ui.messages.listeners.OnMessageClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of a conversation: the signed-in user's own in sender bubbles, the others' in
 * recipient bubbles; each is bound with the message before it (for the date header).
 */
public class MessageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_SENDER = 1;
    private static final int VIEW_TYPE_RECIPIENT = 2;

    private final String myId;
    private final OnMessageClickListener onMessageClickListener;
    private List<Message> messages = new ArrayList<>();

    public MessageListAdapter(String myId, OnMessageClickListener onMessageClickListener) {
        this.myId = myId;
        this.onMessageClickListener = onMessageClickListener;
    }

    public void setMessages(List<Message> messages) {
        this.messages = new ArrayList<>(messages);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return myId.equals(messages.get(position).getSender()) ? VIEW_TYPE_SENDER : VIEW_TYPE_RECIPIENT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_TYPE_SENDER) {
            View v = inflater.inflate(R.layout.row_sender, parent, false);
            return new SenderViewHolder(v);
        }
        View v = inflater.inflate(R.layout.row_recipient, parent, false);
        return new RecipientViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Message previous = position > 0 ? messages.get(position - 1) : null;
        Message message = messages.get(position);
        if (holder instanceof SenderViewHolder) {
            ((SenderViewHolder) holder).bind(previous, message, position, onMessageClickListener);
        } else {
            ((RecipientViewHolder) holder).bind(previous, message, position, onMessageClickListener);
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }
}
