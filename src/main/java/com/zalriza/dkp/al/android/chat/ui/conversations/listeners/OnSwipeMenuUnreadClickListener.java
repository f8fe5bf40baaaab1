package com.zalriza.dkp.al.android.chat.ui.conversations.listeners;

import com.zalriza.dkp.al.android.chat.core.conversations.models.Conversation;

/**
 * Receives the unread action from a conversation's swipe menu, plus that row's list position.
 */
public interface OnSwipeMenuUnreadClickListener {

    /**
     * Called when the unread action of a conversation's swipe menu is clicked
     * @param conversation the conversation object
     * @param position the position in the recycler view of the conversation
     */
    void onSwipeMenuUnread(Conversation conversation, int position);
}
