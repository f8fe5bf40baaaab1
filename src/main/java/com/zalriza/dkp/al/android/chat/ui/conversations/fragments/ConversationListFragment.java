package com.zalriza.dkp.al.android.chat.ui.conversations.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.ValueEventListener;
import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.chat.core.ChatManager;
import com.zalriza.dkp.al.android.chat.core.conversations.handlers.ConversationsHandler;
import com.zalriza.dkp.al.android.chat.core.conversations.models.Conversation;
import com.zalriza.dkp.al.android.chat.core.users.models.ChatUser;
import com.zalriza.dkp.al.android.chat.core.users.models.IChatUser;
import com.zalriza.dkp.al.android.chat.ui.ChatUI;
import com.zalriza.dkp.al.android.chat.ui.conversations.listeners.OnConversationClickListener;
import com.zalriza.dkp.al.android.chat.ui.conversations.listeners.OnNewConversationClickListener;
import com.zalriza.dkp.al.android.chat.ui.users.activities.DisplayNameEditActivity;
import com.zalriza.dkp.al.android.chat.utils.StringUtils;
import com.zalriza.dkp.al.android.chat.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat tab: the signed-in user's conversations, newest first (a tap opens one), a button for a
 * new conversation, and the user's chat name (a tap edits it).
 */
public class ConversationListFragment extends Fragment {
    public static final int REQUEST_EDIT_NAME = 7010;

    private ValueEventListener mRegistration;
    private ConversationsAdapter mAdapter;
    private TextView mEmpty;
    private TextView mMyName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conversation_list, container, false);
        mEmpty = (TextView) view.findViewById(R.id.conversations_empty);
        mMyName = (TextView) view.findViewById(R.id.conversations_my_name);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.conversations_recycler);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new ConversationsAdapter(new OnConversationClickListener() {
            @Override
            public void onConversationClicked(Conversation conversation, int position) {
                ChatUI.getInstance().openConversationMessagesActivity(
                        new ChatUser(conversation.getConversationId(), conversation.getConvers_with_fullname()),
                        conversation.getChannelType());
            }
        });
        list.setAdapter(mAdapter);
        view.findViewById(R.id.conversations_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnNewConversationClickListener listener = ChatUI.getInstance().getOnNewConversationClickListener();
                if (listener != null) listener.onNewConversationClicked();
            }
        });
        mMyName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IChatUser me = ChatManager.getInstance().getLoggedUser();
                Intent intent = new Intent(getContext(), DisplayNameEditActivity.class);
                intent.putExtra("mNameTv", me.getFullName());
                intent.putExtra("uid", me.getId());
                startActivityForResult(intent, REQUEST_EDIT_NAME);
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        ChatManager chatManager = ChatManager.getInstance();
        if (chatManager == null) return;
        showMyName();
        mRegistration = chatManager.getConversationsHandler().connect(new ConversationsHandler.ConversationsListener() {
            @Override
            public void onConversationsChanged(List<Conversation> conversations) {
                mAdapter.setConversations(conversations);
                mEmpty.setVisibility(conversations.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onStop() {
        if (mRegistration != null) ChatManager.getInstance().getConversationsHandler().disconnect(mRegistration);
        mRegistration = null;
        super.onStop();
    }

    private void showMyName() {
        IChatUser me = ChatManager.getInstance().getLoggedUser();
        mMyName.setText(StringUtils.isValid(me.getFullName()) ? me.getFullName() : me.getId());
    }

    /** A new chat name (DisplayNameEditActivity has saved it on the server) goes into the chat too. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT_NAME && resultCode == Activity.RESULT_OK && data != null) {
            String newName = data.getStringExtra("newName");
            IChatUser me = ChatManager.getInstance().getLoggedUser();
            me.setFullName(newName);
            ChatManager.appReference().child("contacts/" + me.getId() + "/" + me.getId() + "/firstname").setValue(newName);
            showMyName();
        }
    }

    static class ConversationsAdapter extends RecyclerView.Adapter<ConversationsAdapter.Holder> {
        private final OnConversationClickListener listener;
        private List<Conversation> conversations = new ArrayList<>();

        ConversationsAdapter(OnConversationClickListener listener) {
            this.listener = listener;
        }

        void setConversations(List<Conversation> conversations) {
            this.conversations = new ArrayList<>(conversations);
            notifyDataSetChanged();
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_conversation, parent, false));
        }

        @Override
        public void onBindViewHolder(final Holder holder, int position) {
            final Conversation c = conversations.get(position);
            holder.name.setText(StringUtils.isValid(c.getConvers_with_fullname()) ? c.getConvers_with_fullname() : c.getConversationId());
            holder.lastMessage.setText(c.getLast_message_text());
            holder.time.setText(TimeUtils.isDateToday(c.getTimestamp())
                    ? TimeUtils.formatTimestamp(c.getTimestamp(), "HH:mm")
                    : TimeUtils.getFormattedTimestamp(holder.itemView.getContext(), c.getTimestamp()));
            holder.unread.setVisibility(c.getIs_new() ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onConversationClicked(c, holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return conversations.size();
        }

        static class Holder extends RecyclerView.ViewHolder {
            final TextView name;
            final TextView lastMessage;
            final TextView time;
            final View unread;

            Holder(View itemView) {
                super(itemView);
                name = (TextView) itemView.findViewById(R.id.conversation_name);
                lastMessage = (TextView) itemView.findViewById(R.id.conversation_last_message);
                time = (TextView) itemView.findViewById(R.id.conversation_time);
                unread = itemView.findViewById(R.id.conversation_unread);
            }
        }
    }
}
