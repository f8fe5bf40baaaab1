/*
 * Callback for a remove click, given only the item's list position.
 */
package com.zalriza.dkp.al.android.chat.ui.chat_groups.listeners;

/** 삭제 리스너
 */
public interface OnRemoveClickListener {
    void onRemoveClickListener(int position);
}
