package com.zalriza.dkp.al.android.x.X002;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives SMS_RECEIVED while X002 waits for a key-restore code and hands the code found in the
 * message (the first run of six or more digits) to the listener X002 set.
 */
public class XSmsReceiver extends BroadcastReceiver {

    public interface ListenGetAuthCode {
        void onAuthCodeReceived(String code);
    }

    private static final Pattern CODE = Pattern.compile("\\d{6,}");

    private ListenGetAuthCode listener = null;

    public void setAuthCodeListener(ListenGetAuthCode listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null || listener == null) {
            return;
        }
        Object[] pdus = (Object[]) extras.get("pdus");
        if (pdus == null) {
            return;
        }
        String format = extras.getString("format");
        StringBuilder body = new StringBuilder();
        for (Object pdu : pdus) {
            SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu, format);
            if (message != null && message.getMessageBody() != null) {
                body.append(message.getMessageBody());
            }
        }
        Matcher m = CODE.matcher(body);
        if (m.find()) {
            listener.onAuthCodeReceived(m.group());
        }
    }
}
