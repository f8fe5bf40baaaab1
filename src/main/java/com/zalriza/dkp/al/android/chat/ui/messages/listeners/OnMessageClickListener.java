package com.zalriza.dkp.al.android.chat.ui.messages.listeners;

import android.text.style.ClickableSpan;
import android.widget.TextView;

/**
 * Taps on a message's text: on a link in it, or elsewhere on it.
 */
public interface OnMessageClickListener {
    void onMessageLinkClick(TextView message, ClickableSpan clickableSpan);

    void onMessageNotLinkClick(TextView message);
}
