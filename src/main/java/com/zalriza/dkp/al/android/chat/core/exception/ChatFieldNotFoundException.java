package com.zalriza.dkp.al.android.chat.core.exception;

/**
 * A chat record in the database lacks a field that is required.
 */
public class ChatFieldNotFoundException extends Exception {
    public ChatFieldNotFoundException(String message) {
        super(message);
    }
}
