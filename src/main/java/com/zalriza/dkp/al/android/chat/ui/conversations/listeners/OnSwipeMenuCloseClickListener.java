package com.zalriza.dkp.al.android.chat.ui.conversations.listeners;

import com.zalriza.dkp.al.android.chat.core.conversations.models.Conversation;

/**
 * Receives the close action from a conversation's swipe menu, plus that row's list position.
 */
public interface OnSwipeMenuCloseClickListener {

    /**
     * Called when the close action of a conversation's swipe menu is clicked
     * @param conversation the conversation object
     * @param position the position in the recycler view of the conversation
     */
    void onSwipeMenuClosed(Conversation conversation, int position);
}
