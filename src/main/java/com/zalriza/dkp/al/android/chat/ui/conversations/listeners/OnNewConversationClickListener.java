package com.zalriza.dkp.al.android.chat.ui.conversations.listeners;

import java.io.Serializable;

/**
 * Interface which defines the contract for when a
 * add conversation button is pressed for a user select
 * friend to start a conversation to starts.
 */
public interface OnNewConversationClickListener extends Serializable{
    /**
     * Takes no arguments, so the handler itself chooses the recipient or opens a picker.
     */
    void onNewConversationClicked();
}
