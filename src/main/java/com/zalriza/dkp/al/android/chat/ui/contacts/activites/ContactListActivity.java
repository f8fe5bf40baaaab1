package com.zalriza.dkp.al.android.chat.ui.contacts.activites;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.chat.core.ChatManager;
import com.zalriza.dkp.al.android.chat.core.users.models.ChatUser;
import com.zalriza.dkp.al.android.chat.core.users.models.IChatUser;
import com.zalriza.dkp.al.android.chat.ui.ChatUI;
import com.zalriza.dkp.al.android.chat.utils.StringUtils;
import com.zalriza.dkp.al.android.work.SynchronizedTransBoxContact;
import com.zalriza.dkp.al.android.work.SynchronizedTransBoxContactManager;
import com.zalriza.dkp.al.android.work.TransBoxProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the contact of a new conversation: the synchronized TransBox contacts that have a TransBox
 * profile (their user id is their chat id). A tap opens the conversation with that contact.
 */
public class ContactListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list);
        findViewById(R.id.contact_list_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final List<IChatUser> contacts = new ArrayList<>();
        String myId = ChatManager.getInstance() == null ? null : ChatManager.getInstance().getLoggedUser().getId();
        SynchronizedTransBoxContactManager manager = ((TransBoxApplication) getApplication()).getTransBoxAl().getTransBoxContactManager();
        if (manager != null) {
            for (SynchronizedTransBoxContact contact : manager.getAllById()) {
                TransBoxProfile profile = contact.getProfile();
                if (profile == null || !StringUtils.isValid(profile.getUserId()) || profile.getUserId().equals(myId)) continue;
                contacts.add(new ChatUser(profile.getUserId(), profile.getDisplayName()));
            }
        }
        ((TextView) findViewById(R.id.contact_list_empty)).setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);

        RecyclerView list = (RecyclerView) findViewById(R.id.contact_list_recycler);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_contact, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                final IChatUser contact = contacts.get(position);
                ((TextView) holder.itemView.findViewById(R.id.contact_name)).setText(
                        StringUtils.isValid(contact.getFullName()) ? contact.getFullName() : contact.getId());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChatUI.getInstance().openConversationMessagesActivity(contact);
                        finish();
                    }
                });
            }

            @Override
            public int getItemCount() {
                return contacts.size();
            }
        });
    }
}
