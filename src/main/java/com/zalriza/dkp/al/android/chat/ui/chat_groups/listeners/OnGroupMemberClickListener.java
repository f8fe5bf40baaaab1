/*
 * Callback for a click on a group member, passing the member and its list position.
 */
package com.zalriza.dkp.al.android.chat.ui.chat_groups.listeners;

import com.zalriza.dkp.al.android.chat.core.users.models.IChatUser;

/** 그룹원 리스너
 */
public interface OnGroupMemberClickListener {
    void onGroupMemberClicked(IChatUser member, int position);
}
