package com.zalriza.dkp.al.android.chat.ui.conversations.listeners;

import com.zalriza.dkp.al.android.chat.core.conversations.models.Conversation;

/**
 * Receives a tap on a conversation row, together with that row's list position.
 */
public interface OnConversationClickListener {

    /**
     * Called when a conversation is clicked
     * @param conversation the conversation object
     * @param position the position in the recycler view of the conversation
     */
    void onConversationClicked(Conversation conversation, int position);
}
