package com.zalriza.dkp.al.android.chat.ui.conversations.listeners;

import com.zalriza.dkp.al.android.chat.core.conversations.models.Conversation;

/**
 * Receives a long press on a conversation row, with the same arguments as a plain tap.
 */
public interface OnConversationLongClickListener {

    /**
     * Called when a conversation is long clicked
     * @param conversation the conversation object
     * @param position the position in the recycler view of the conversation
     */
    void onConversationLongClicked(Conversation conversation, int position);
}
