package com.zalriza.dkp.al.android.chat.ui.messages.listeners;

import com.zalriza.dkp.al.android.chat.core.users.models.IChatUser;

/**
 * "Attach documents" in a conversation with recipient.
 */
public interface OnAttachDocumentsClickListener {
    <T> void onAttachDocumentsClicked(IChatUser recipient, String channelType, T data);
}
