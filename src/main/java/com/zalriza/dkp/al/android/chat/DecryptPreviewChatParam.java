/*
 * Carries one public message identifier field, with no logic or validation.
 */
package com.zalriza.dkp.al.android.chat;

public class DecryptPreviewChatParam {
    public String messageId;

}
