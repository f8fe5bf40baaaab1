/*
 * Callback for a click on a chat group, passing the group and its list position.
 */
package com.zalriza.dkp.al.android.chat.ui.chat_groups.listeners;

import com.zalriza.dkp.al.android.chat.core.chat_groups.models.ChatGroup;

/** 그룹 리스너
 */
public interface OnGroupClickListener {
    void onGroupClicked(ChatGroup group, int position);
}
