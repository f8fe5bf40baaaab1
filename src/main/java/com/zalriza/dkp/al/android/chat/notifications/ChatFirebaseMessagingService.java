/*
 * Receives Firebase data messages and turns each one into a system notification or an in-app
 * broadcast. onMessageReceived sorts messages by whether the "a" data key holds a non-empty value.
 * Those that do take the notice path: when isPcMobile() is true, typed notices go to notiForOreoX;
 * otherwise, if isReceivePush() is set, the string codes "3", "5", "6" and "7" are handled inline
 * and shown through notiForOreo. All other messages take the chat path, but only when isPcMobile()
 * is false and isReceivePushChat() is set; they end in sendDirectNotification or
 * sendGroupNotification. On API 26 and later, notices are posted directly; below that, they are
 * broadcast to receivers in this package. Both notice builders share one notification id, one
 * channel and one badge total kept in shared preferences.
 */
package com.zalriza.dkp.al.android.chat.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.Html;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.SC00CActivity;
import com.zalriza.dkp.al.android.SC00YActivity;
import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.chat.core.ChatManager;
import com.zalriza.dkp.al.android.chat.core.users.models.ChatUser;
import com.zalriza.dkp.al.android.chat.ui.messages.activities.MessageListActivity;
import com.zalriza.dkp.al.android.chat.utils.StringUtils;
import com.zalriza.dkp.al.android.common.obj.ObjParcelable;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.util.ResourceStringUtil;
import com.zalriza.dkp.al.android.x.X021Activity;
import com.zalriza.dkp.al.android.x.tb01.request.obj.AccountProfileInfo;
import com.zalriza.dkp.al.android.x.tb01.request.obj.NotificationTypeAdminSend;
import com.zalriza.dkp.al.android.x.tb01.request.obj.NotificationTypeBoxContentsCapture;
import com.zalriza.dkp.al.android.x.tb01.request.obj.NotificationTypeKeyRequestAcceptReceive;
import com.zalriza.dkp.al.android.x.tb01.request.obj.NotificationTypeKeyRequestReceive;
import com.zalriza.dkp.al.android.x.tb01.value.NotificationType;

import java.util.Date;

import org.json.JSONObject;

/**
 * The platform calls onMessageReceived for each incoming message. The only state shared between
 * calls is the "BADGE_COUNT" preference, which both notice builders read, increment and write
 * back. The two int fields only hold the last value written.
 */
public class ChatFirebaseMessagingService extends FirebaseMessagingService {

  /**
   * Holds the badge number last posted by notiForOreo. It is reloaded from the "BADGE_COUNT"
   * preference before each increment, so the value it keeps between calls is never relied on.
   */
  private int mBadgeCount = 0;

  /**
   * The notiForOreoX counterpart of mBadgeCount. It reads and writes the same "BADGE_COUNT"
   * preference key, so notices from either builder add to one running total.
   */
  private int mBadgeCountX = 0;

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {

    // Any exception that escapes the branches below ends up here and is dropped. For example, a
    // chat message without "channel_type" throws a NullPointerException at the equals call, and
    // the message is discarded instead of stopping the service.
    try {

      // "a" 항목이 있으면 기존 push이고
      // 없으면 채팅 push이다.
      boolean hasNotificationType = false;
      // The check needs "a" to be both non-null and non-empty. A message whose "a" is the empty
      // string therefore takes the chat path, not the notice path.
      String xnotificationTypeCheck = null;
      // When the data map is empty, hasNotificationType stays false and the handling block below
      // is skipped entirely.
      if ( remoteMessage.getData().size() > 0 ) {

        xnotificationTypeCheck = remoteMessage.getData().get("a");
        if ( xnotificationTypeCheck != null ) {
          if ( !(xnotificationTypeCheck.equals("")) ) {
            hasNotificationType = true;
          }
        }

      }

      if ( remoteMessage.getData().size() > 0 ) {

        if ( hasNotificationType ) {
          try {
            // For notices, isPcMobile() decides the format that gets parsed. When it is true, an
            // integer code plus a JSON payload go to notiForOreoX. When it is false, the string
            // codes in the isReceivePush() branch are used.
            if ( ( (TransBoxApplication)(this.getApplicationContext()) ).isPcMobile() ) {
              // Notices in this format are shown only when getAlertYesNo() returns exactly 1. Any
              // other value drops the message without a notification or a broadcast.
              if ( ( (TransBoxApplication)(this.getApplicationContext()) ).getAlertYesNo() == 1 ) {

                int xnotificationType;
                String xnotificationTypeCode = null;
                String xnotificationJson = null;
                String xpushRegDateTimeSecSince1970 = null;
                String xreceiverAccountId = null;
                String xnotificationSeq = null;
                String xpushVersion = null;

                // "a" is read again and normalised so that Integer.parseInt always gets text.
                // Null, "" and the literal text "null" all become "0". Because the earlier check
                // already rules out null and "", only the "null" text can reach the fallback here.
                // A non-numeric code throws NumberFormatException, which the inner catch prints.
                xnotificationTypeCode = remoteMessage.getData().get("a");
                if ( xnotificationTypeCode == null ) {
                  xnotificationTypeCode = "0";
                } else if ( xnotificationTypeCode.equals("") ) {
                  xnotificationTypeCode = "0";
                } else if ( xnotificationTypeCode.equals("null") ) {
                  xnotificationTypeCode = "0";
                }
                // The remaining fields "b", "c", "d", "e" and "v" are passed on exactly as
                // received. Any of them can be null when the sender leaves it out.
                xnotificationJson = remoteMessage.getData().get("b");
                xpushRegDateTimeSecSince1970 = remoteMessage.getData().get("c");
                xreceiverAccountId = remoteMessage.getData().get("d");
                xnotificationSeq = remoteMessage.getData().get("e");
                xpushVersion = remoteMessage.getData().get("v");

                // Android 8 버전이면
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {

                  // On API 26 and later the notice is turned into a notification immediately,
                  // using the parsed type code, the raw JSON string and the app context. No
                  // broadcast is sent on this path.
                  notiForOreoX("com.zalriza.dkp.al.android.x.co.receiver", "XPUSH_NOTICE"
                      , Integer.parseInt(xnotificationTypeCode)
                      , xnotificationJson
                      , xpushRegDateTimeSecSince1970
                      , xreceiverAccountId
                      , xnotificationSeq
                      , xpushVersion
                      , (TransBoxApplication)(this.getApplicationContext()));

                } else { // 이전 버전이면

                  xnotificationType = Integer.parseInt(xnotificationTypeCode);

                  // Below API 26 the parsed code and the raw fields travel as extras to the
                  // in-package receiver for this action. That receiver is then responsible for
                  // showing the notice.
                  Intent intent = new Intent();
                  intent.setAction("com.zalriza.dkp.al.android.x.co.receiver");
                  // setPackage limits delivery of this broadcast to receivers inside this app.
                  intent.setPackage(this.getPackageName());

                  intent.putExtra("XRECEIVER_TYPE", "XPUSH_NOTICE");

                  intent.putExtra("xnotificationType", xnotificationType);
                  intent.putExtra("xnotificationJson", xnotificationJson);
                  intent.putExtra("xpushRegDateTimeSecSince1970", xpushRegDateTimeSecSince1970);
                  intent.putExtra("xreceiverAccountId", xreceiverAccountId);
                  intent.putExtra("xnotificationSeq", xnotificationSeq);
                  intent.putExtra("xpushVersion", xpushVersion);

                  this.sendBroadcast(intent);

                }

              }

            } else if ( ( (TransBoxApplication)(this.getApplicationContext()) ).isReceivePush() ) {

              // 여기는 기존 push를 처리하는 분기이다.
              String xnotificationType = null;
              String xnotificationJson = null;
              String xpushRegDateTimeSecSince1970 = null;
              String xreceiverAccountId = null;
              String xnotificationSeq = null;

              xnotificationType = remoteMessage.getData().get("a");
              if ( xnotificationType == null ) {
                String RECEIVER_TYPE = null;

                // RECEIVER_TYPE is acted on only when it equals "PUSH_NOTICE", and the MESSAGE
                // value is carried along unchanged. Any other receiver type is ignored.
                RECEIVER_TYPE = remoteMessage.getData().get("RECEIVER_TYPE");

                if ( RECEIVER_TYPE != null ) {
                  if ( RECEIVER_TYPE.equals("PUSH_NOTICE") ) {

                    // Android 8 버전이면
                    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                      // The title passed is an empty string, so the posted notification shows the
                      // MESSAGE text under a blank title.
                      notiForOreo("com.zalriza.dkp.al.android.common.receiver", RECEIVER_TYPE, ""
                          , remoteMessage.getData().get("MESSAGE")
                          , (TransBoxApplication)(this.getApplicationContext()));

                    } else { // 이전 버전이면

                      Intent intent = new Intent();
                      intent.setAction("com.zalriza.dkp.al.android.common.receiver");
                      intent.setPackage(this.getPackageName());

                      intent.putExtra("RECEIVER_TYPE", RECEIVER_TYPE);

                      intent.putExtra("MESSAGE", remoteMessage.getData().get("MESSAGE"));

                      this.sendBroadcast(intent);

                    }

                  }
                }

              } else {
                // Only the codes "3", "5", "6" and "7" have cases, so any other code falls through
                // the switch without effect. Each case parses "b" as JSON and calls getString on
                // fixed keys. A missing key or invalid JSON throws a JSONException, which the
                // inner catch prints, and the message is dropped.
                xnotificationJson = remoteMessage.getData().get("b");
                xpushRegDateTimeSecSince1970 = remoteMessage.getData().get("c");
                xreceiverAccountId = remoteMessage.getData().get("d");
                xnotificationSeq = remoteMessage.getData().get("e");

                // One intent is created here and shared by whichever case runs, for its pre-Oreo
                // broadcast. Case "5" later replaces this variable with new intents for its extra
                // broadcasts.
                Intent intent = new Intent();
                intent.setPackage(this.getPackageName());

                switch ( xnotificationType ) {
                  case "3":
                    {

                      String xispBoxId = null;
                      String xispSenderUserName = null;
                      String xispSenderPhoneNumber = null;
                      String xispInviteCode = null;

                      // Case "3" requires the keys "c" through "f" in the payload. Only "e" and
                      // "d" are used in the message text.
                      JSONObject xjsonObject = new JSONObject(xnotificationJson);
                      xispBoxId = xjsonObject.getString("c");
                      xispSenderUserName = xjsonObject.getString("d");
                      xispSenderPhoneNumber = xjsonObject.getString("e");
                      xispInviteCode = xjsonObject.getString("f");

                      String xreceiverTitle = getResources().
                          getString(R.string.chat_push_isp_invite_title);
                      // This array is passed to replacePlaceholders, so its element order (the "e"
                      // value, then the "d" value) must match the placeholder order in the
                      // resource string.
                      String[] strConArr = {
                          xispSenderPhoneNumber, xispSenderUserName};
                      String xmessage = ResourceStringUtil.replacePlaceholders(
                          getResources().getString(R.string.chat_push_isp_invite_message), strConArr);

                      // The same version split applies in every case below: on API 26+ notiForOreo
                      // posts the notice, otherwise the title and message are broadcast to the
                      // common receiver.
                      if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O ) {

                        notiForOreo("com.zalriza.dkp.al.android.common.receiver", "PUSH_NOTICE"
                            , xreceiverTitle, xmessage, (TransBoxApplication)(this.getApplicationContext()));

                      } else {

                        intent.setAction("com.zalriza.dkp.al.android.common.receiver");

                        intent.putExtra("RECEIVER_TYPE", "PUSH_NOTICE");

                        intent.putExtra("RECEIVER_TITLE", xreceiverTitle);
                        intent.putExtra("MESSAGE", xmessage);

                        this.sendBroadcast(intent);

                      }
                    }
                    break;
                  case "5":
                    {
                      String xboxId = null;
                      String xsenderUserName = null;
                      String xsenderPhoneNumber = null;
                      String xkeyReceiverSeq = null;

                      // Case "5" requires the keys "c" through "f". Its "f" value is reused below
                      // as the data for two update broadcasts.
                      JSONObject xjsonObject = new JSONObject(xnotificationJson);
                      xboxId = xjsonObject.getString("c");
                      xsenderUserName = xjsonObject.getString("d");
                      xsenderPhoneNumber = xjsonObject.getString("e");
                      xkeyReceiverSeq = xjsonObject.getString("f");

                      String xreceiverTitle = getResources().
                          getString(R.string.chat_push_key_receiver_title);
                      String[] strConArr = {
                          xsenderPhoneNumber, xsenderUserName};
                      String xmessage = ResourceStringUtil.replacePlaceholders(
                          getResources().getString(R.string.chat_push_key_receiver_message), strConArr);

                      if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O ) {

                        notiForOreo("com.zalriza.dkp.al.android.common.receiver", "PUSH_NOTICE"
                            , xreceiverTitle, xmessage, (TransBoxApplication)(this.getApplicationContext()));

                      } else {

                        intent.setAction("com.zalriza.dkp.al.android.common.receiver");

                        intent.putExtra("RECEIVER_TYPE", "PUSH_NOTICE");

                        intent.putExtra("RECEIVER_TITLE", xreceiverTitle);
                        intent.putExtra("MESSAGE", xmessage);

                        this.sendBroadcast(intent);

                      }

                      // These update broadcasts are sent on every Android version, after the
                      // notice itself. Both carry the "f" value, but in different ObjParcelable
                      // fields: command/data for the bookmark receiver and type/value for the
                      // box-code-info receiver. Each receiver must read the fields used here.
                      ObjParcelable objParcelable = new ObjParcelable();
                      objParcelable.command = "BOOKMARK_UPDATE_KEY_ACCEPT";
                      objParcelable.data = xkeyReceiverSeq;

                      Bundle bundle = new Bundle();
                      bundle.putParcelable("KEY_PARCELABLE_PARAM", objParcelable);

                      // A new Intent is created because the earlier one may already hold the
                      // common-receiver action and extras from the pre-Oreo branch. Reusing it
                      // would send those extras together with the bookmark update.
                      intent = new Intent();
                      intent.setAction("com.zalriza.dkp.al.android.each.receiver.allmybox");
                      intent.setPackage(this.getPackageName());
                      intent.putExtra("Type", "BOOKMARK_UPDATE");
                      intent.putExtra("KEY_BUNDLE_PARAM", bundle);

                      this.sendBroadcast(intent);

                      ObjParcelable objParcelable2 = new ObjParcelable();
                      objParcelable2.type = "BOXCODEINFO_UPDATE_KEY_ACCEPT";
                      objParcelable2.value = xkeyReceiverSeq;

                      Bundle bundle2 = new Bundle();
                      bundle2.putParcelable("KEY_PARCELABLE_PARAM", objParcelable2);

                      // A second new Intent goes to the box-code-info receiver, again so that no
                      // action or extras carry over from the previous broadcast.
                      intent = new Intent();
                      intent.setAction("com.zalriza.dkp.al.android.each.receiver.boxcodeinfo");
                      intent.setPackage(this.getPackageName());
                      intent.putExtra("Type", "BOXCODEINFO_UPDATE");
                      intent.putExtra("KEY_BUNDLE_PARAM", bundle2);

                      this.sendBroadcast(intent);
                    }
                    break;
                  case "6":
                    {
                      String xboxId = null;
                      String xsenderUserName = null;
                      String xsenderPhoneNumber = null;
                      String ximageFileName = null;
                      String xinviteCode = null;

                      // Case "6" also requires key "g" in the payload. A payload missing any of
                      // the keys "c" through "g" is dropped by the JSONException, even though the
                      // message uses only "e" and "d".
                      JSONObject xjsonObject = new JSONObject(xnotificationJson);
                      xboxId = xjsonObject.getString("c");
                      xsenderUserName = xjsonObject.getString("d");
                      xsenderPhoneNumber = xjsonObject.getString("e");
                      ximageFileName = xjsonObject.getString("f");
                      xinviteCode = xjsonObject.getString("g");

                      String xreceiverTitle = getResources().
                          getString(R.string.chat_push_invite_title);
                      String[] strConArr = {
                          xsenderPhoneNumber, xsenderUserName};
                      String xmessage = ResourceStringUtil.replacePlaceholders(
                          getResources().getString(R.string.chat_push_invite_message), strConArr);
                      if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O ) {

                        notiForOreo("com.zalriza.dkp.al.android.common.receiver", "PUSH_NOTICE"
                            , xreceiverTitle, xmessage, (TransBoxApplication)(this.getApplicationContext()));

                      } else {

                        intent.setAction("com.zalriza.dkp.al.android.common.receiver");

                        intent.putExtra("RECEIVER_TYPE", "PUSH_NOTICE");

                        intent.putExtra("RECEIVER_TITLE", xreceiverTitle);
                        intent.putExtra("MESSAGE", xmessage);

                        this.sendBroadcast(intent);

                      }
                    }
                    break;
                  case "7":
                    {
                      String xreceiverAccountId2 = null;

                      JSONObject xjsonObject = new JSONObject(xnotificationJson);
                      // Case "7" reads only key "d", and that value fills the single placeholder
                      // of the joined-chat message.
                      xreceiverAccountId2 = xjsonObject.getString("d");

                      String xreceiverTitle = getResources().
                          getString(R.string.chat_push_joined_title);
                      String[] strConArr = {
                          xreceiverAccountId2};
                      String xmessage = ResourceStringUtil.replacePlaceholders(
                          getResources().getString(R.string.chat_push_joined_message), strConArr);

                      // The new-chat flag is saved before the notice is shown. Any failure while
                      // saving is ignored, so the notification still appears.
                      try {
                        ((TransBoxApplication)(this.getApplicationContext())).saveIsJoinNewChat(true);
                      } catch (Exception e) {
                      }

                      if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O ) {

                        notiForOreo("com.zalriza.dkp.al.android.common.receiver", "PUSH_NOTICE"
                            , xreceiverTitle, xmessage, (TransBoxApplication)(this.getApplicationContext()));

                      } else {

                        intent.setAction("com.zalriza.dkp.al.android.common.receiver");

                        intent.putExtra("RECEIVER_TYPE", "PUSH_NOTICE");

                        intent.putExtra("RECEIVER_TITLE", xreceiverTitle);
                        intent.putExtra("MESSAGE", xmessage);

                        this.sendBroadcast(intent);

                      }
                    }
                    break;
                }
              }
            }
          } catch (Exception e) {
            // Parse, lookup and number-format failures on the notice path are printed here, and
            // the message is then dropped.
            e.printStackTrace();
          }

        } else if ( !( ( (TransBoxApplication)(this.getApplicationContext()) ).isPcMobile() )
            && ( (TransBoxApplication)(this.getApplicationContext()) ).isReceivePushChat() ) {

          // Each chat field is read by its fixed key, and any absent field is null. A null channel
          // type throws at the equals call below, which the outer catch absorbs.
          String sender = remoteMessage.getData().get("sender");
          String senderFullName = remoteMessage.getData().get("sender_fullname");
          String channelType = remoteMessage.getData().get("channel_type");
          String text = remoteMessage.getData().get("text");
          String timestamp = remoteMessage.getData().get("timestamp");
          String recipientFullName = remoteMessage.getData().get("recipient_fullname");
          String recipient = remoteMessage.getData().get("recipient");

          // The id of the conversation currently open, if any, is used to suppress notifications
          // for that same conversation. Direct messages are compared with sender and group
          // messages with recipient. For example, with "u1" open, a direct message from "u1" posts
          // nothing, while one from "u2" posts a notification.
          String currentOpenConversationId = ChatManager.getInstance().getConversationsHandler()
              .getCurrentOpenConversationId();
          // In every channel branch, the two conditions together mean "notify unless the open
          // conversation matches". An open id that fails StringUtils.isValid always leads to a
          // notification.
          if ( channelType.equals("direct") ) {
            if ( StringUtils.isValid(currentOpenConversationId)
                && !currentOpenConversationId.equals(sender) ) {
              sendDirectNotification(sender, senderFullName, text, channelType);
            } else if ( !StringUtils.isValid(currentOpenConversationId) ) {
              sendDirectNotification(sender, senderFullName, text, channelType);
            }
          } else if ( channelType.equals("group") ) {
            // For group messages the comparison uses recipient rather than sender, so while a
            // group is open, every member's messages to it stay silent.
            if ( StringUtils.isValid(currentOpenConversationId)
                && !currentOpenConversationId.equals(recipient) ) {
              sendGroupNotification(recipient, recipientFullName, senderFullName, text, channelType);
            } else if ( !StringUtils.isValid(currentOpenConversationId) ) {
              sendGroupNotification(recipient, recipientFullName, senderFullName, text, channelType);
            }
          } else {
            // Channel types other than "direct" and "group" are handled like direct messages and
            // keyed by sender.
            if ( StringUtils.isValid(currentOpenConversationId)
                && !currentOpenConversationId.equals(sender) ) {
              sendDirectNotification(sender, senderFullName, text, channelType);
            } else if ( !StringUtils.isValid(currentOpenConversationId) ) {
              sendDirectNotification(sender, senderFullName, text, channelType);
            }
          }
        } // end of chat push

      } // end of if ( remoteMessage.getData().size() > 0 )
      if ( hasNotificationType ) {
        RemoteMessage.Notification notification = remoteMessage.getNotification();
      } else {
        RemoteMessage.Notification notification = remoteMessage.getNotification();
      }

    } catch (Exception e) {
    }

  }

  /**
   * Posts one notification per sender. The notification id is the hash of the sender id, so later
   * messages from the same sender replace the earlier notification, while different senders'
   * notifications stack. The channel id is the channel type itself.
   */
  private void sendDirectNotification(String sender, String senderFullName, String text,
                                      String channelType) {
    long timeInMillis = new Date().getTime();
    int notificationId;

    try {
      // The string concatenation turns a null sender into the text "null", so a null sender hashes
      // to the same id as the sender text "null" and does not throw.
      notificationId = ("" + sender).hashCode();
    } catch (Exception ignored) {
      // The fallback casts the millisecond time to int, which keeps only its low 32 bits.
      notificationId = (int)(new Date().getTime());
    }

    // Tapping the notification opens MessageListActivity with the sender as a ChatUser and the
    // channel type as extras. FLAG_ACTIVITY_NEW_TASK is required to start an activity from a
    // service context. CLEAR_TOP removes any activities above an existing instance.
    Intent intent = new Intent(this, MessageListActivity.class);
    intent.setAction(Intent.ACTION_MAIN);
    intent.addCategory(Intent.CATEGORY_LAUNCHER);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtra("BUNDLE_RECIPIENT", new ChatUser(sender, senderFullName));
    intent.putExtra("BUNDLE_CHANNEL_TYPE", channelType);

    // The request code equals notificationId, so each conversation gets its own PendingIntent.
    // FLAG_CANCEL_CURRENT replaces an older one with the same code, so a tap always carries the
    // latest extras.
    PendingIntent pendingIntent = PendingIntent
        .getActivity(this, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

    // The channel type string is used as the channel id, so "direct" and "group" each get their
    // own channel. That channel is created below on API 26 and later.
    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelType);
    // When there is no sender name, no title is set and the notification shows only the message
    // text.
    if ( senderFullName == null || senderFullName.equals("") ) {
      notificationBuilder
          .setSmallIcon(getNotificationIcon(notificationBuilder))
          .setContentText(text)
          .setAutoCancel(true)
          .setSound(defaultSoundUri)
          .setContentIntent(pendingIntent);
    } else {
      notificationBuilder
          .setSmallIcon(getNotificationIcon(notificationBuilder))
          .setContentTitle(senderFullName)
          .setContentText(text)
          .setAutoCancel(true)
          .setSound(defaultSoundUri)
          .setContentIntent(pendingIntent);
    }

    NotificationManager notificationManager =
        (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

    // Since android Oreo notification channel is needed.
    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
      // The channel is created on every message. When a channel with this id already exists, the
      // manager keeps that one instead of adding a duplicate, and the channel name is simply the
      // channel type.
      NotificationChannel channel = new NotificationChannel(channelType, channelType,
          NotificationManager.IMPORTANCE_HIGH);
      notificationManager.createNotificationChannel(channel);
    }

    // Posting with an id that is already showing replaces that notification in place.
    notificationManager.notify(notificationId, notificationBuilder.build());
  }

  private void sendGroupNotification(String groupId, String groupName, String senderFullName, String text,
                                     String channelType) {
    long timeInMillis = new Date().getTime();
    int notificationId;

    try {
      notificationId = ("" + groupId).hashCode();
    } catch (Exception ignored) {
      notificationId = (int)(new Date().getTime());
    }

    String senderTitle = senderFullName + " @" + groupName;

    Intent intent = new Intent(this, MessageListActivity.class);
    intent.setAction(Intent.ACTION_MAIN);
    intent.addCategory(Intent.CATEGORY_LAUNCHER);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // Tapping opens the group conversation: the ChatUser passed here is built from the group id
    // and group name, not from the sender.
    intent.putExtra("BUNDLE_RECIPIENT", new ChatUser(groupId, groupName));
    intent.putExtra("BUNDLE_CHANNEL_TYPE", channelType);

    PendingIntent pendingIntent = PendingIntent
        .getActivity(this, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelType);
    notificationBuilder
        .setSmallIcon(getNotificationIcon(notificationBuilder))
        .setContentTitle(senderTitle)
        .setContentText(text)
        .setAutoCancel(true)
        .setSound(defaultSoundUri)
        .setContentIntent(pendingIntent);

    NotificationManager notificationManager =
        (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

    // Since android Oreo notification channel is needed.
    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
      NotificationChannel channel = new NotificationChannel(channelType, channelType,
          NotificationManager.IMPORTANCE_HIGH);
      notificationManager.createNotificationChannel(channel);
    }

    notificationManager.notify(notificationId, notificationBuilder.build());
  }

  /**
   * Posts a general notice only when RECEIVER_TYPE is "PUSH_NOTICE". Where a tap leads depends on
   * app state read from TransBoxApplication. It increments the shared badge total and then signals
   * the box list to show its alarm bell. Every exception is swallowed, so a failure simply means
   * no notification appears.
   */
  private void notiForOreo(String receiverAction, String RECEIVER_TYPE, String receiverTitle
      , String xmessage, Context context) {
    try {

      if ( RECEIVER_TYPE != null && RECEIVER_TYPE.equals("PUSH_NOTICE") ) {

        // This fixed id is shared with notiForOreoX, so each new notice replaces whichever notice
        // from either method is showing. Only the badge number reflects how many have arrived.
        int notiID = 839280;
        NotificationManager mNotifyManager;
        // The channel id and name match those in notiForOreoX, so both notice paths post to the
        // same channel.
        String CHANNEL_ID = "TransBox_01";// The id of the channel.
        CharSequence CHANNEL_NAME = "TransBox_channel";// The user-visible name of the channel.

        PendingIntent resultPendingIntent = null;

        int importance = NotificationManager.IMPORTANCE_HIGH;
        mNotifyManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // This version check guards NotificationChannel, which exists only from API 26.
        if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O ) {
          NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME
              , importance);
          mChannel.setDescription("This is TransBox channel");
          mChannel.enableLights(true);
          mChannel.setLightColor(Color.BLUE);
          mChannel.setShowBadge(true);

          if ( mNotifyManager != null ) {
            mNotifyManager.createNotificationChannel(mChannel);
          }
        }

        // The tap target is chosen here. When getTransBoxAl() or its getPki() returns null, the
        // tap opens SC00YActivity with a GO_SC00CActivity extra.
        TransBoxApplication transBoxApplication = (TransBoxApplication)context.getApplicationContext();
        TransBoxAl transBoxAl = transBoxApplication.getTransBoxAl();

        if ( ( transBoxAl == null )
            || ( transBoxAl.getPki() == null ) ) {

          Intent resultIntent = new Intent(context, SC00YActivity.class);

          final Intent intent = resultIntent;

          intent.putExtra("INTENT_EXTRA_KEY_GO_ACTIVITY", "GO_SC00CActivity");

          // addParentStack builds a back stack from the manifest parents of the target activity,
          // so pressing Back returns to a parent screen instead of leaving the app.
          TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
          stackBuilder.addParentStack(SC00YActivity.class);
          stackBuilder.addNextIntent(resultIntent);
          // All notice pending intents use request code 0. Because SC00YActivity and SC00CActivity
          // are different components, their pending intents stay distinct, and FLAG_UPDATE_CURRENT
          // refreshes the extras of a matching pending intent that already exists.
          resultPendingIntent = stackBuilder.
              getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        } else {

          // When both chat flags are "Y", the tap takes the same SC00YActivity route. Otherwise it
          // opens SC00CActivity directly. A null flag throws here, so no notification is posted.
          if ( ( transBoxApplication.getIsChatStart().equals("Y") )
              && ( transBoxApplication.getIsChatReady().equals("Y") ) ) {

            Intent resultIntent = new Intent(context, SC00YActivity.class);

            final Intent intent = resultIntent;

            intent.putExtra("INTENT_EXTRA_KEY_GO_ACTIVITY", "GO_SC00CActivity");

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(SC00YActivity.class);
            stackBuilder.addNextIntent(resultIntent);
            resultPendingIntent = stackBuilder.
                getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

          } else {

            // SC00CActivity opens with CLEAR_TOP and without the GO_ extra.
            Intent resultIntent = new Intent(context, SC00CActivity.class);

            resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(SC00CActivity.class);
            stackBuilder.addNextIntent(resultIntent);
            resultPendingIntent = stackBuilder.
                getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT);

          }

        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);

        mBuilder.setSmallIcon(getNotificationIcon(mBuilder)); // notification icon
        // The title can be empty when the call comes from the RECEIVER_TYPE path, which passes "".
        mBuilder.setContentTitle(receiverTitle); // title for notification

        // The message is rendered as HTML. Below API 24 the one-argument fromHtml is used, because
        // the overload that takes flags only exists from API 24. If rendering throws, the
        // notification is posted without body text.
        try {
          if ( Build.VERSION.SDK_INT < 24 ) {
            mBuilder.setContentText(Html.fromHtml(xmessage)); // message for notification

          } else {
            mBuilder.setContentText(Html.fromHtml(xmessage, Html.FROM_HTML_MODE_LEGACY)); // message for notification

          }
        } catch (Exception e) {
        }
        // Priority 0 is the default priority, which affects devices below API 26. From API 26 the
        // channel importance governs instead.
        mBuilder.setPriority(0);
        mBuilder.setContentIntent(resultPendingIntent); // pending intent for notification
        mBuilder.setAutoCancel(true); // clear notification after click

        // Running totals
        mBadgeCount = TransBoxApplication.prefs.getInt("BADGE_COUNT", 0);

        // The badge count is read, incremented and committed synchronously. For example, a stored
        // 4 becomes 5, 5 is written back, and 5 is shown as the notification number.
        mBadgeCount++;
        TransBoxApplication.prefs.edit().putInt("BADGE_COUNT", mBadgeCount).commit();

        mBuilder.setNumber(mBadgeCount);

        // When the notification service is unavailable, nothing is posted, but the badge count has
        // already been incremented.
        if ( mNotifyManager != null ) {
          mNotifyManager.notify(notiID, mBuilder.build()); // push notification
        }

        // After posting, the all-my-box receiver is told to show its alarm bell.
        setBoxlistAlarmNewShow(context);

      }
    } catch (Exception e) {
    }


  }

  /**
   * Posts a typed notice only when XRECEIVER_TYPE is "XPUSH_NOTICE". The integer code is mapped
   * through NotificationType.fromCode to one of four cases. Each case parses the JSON into a typed
   * object, builds the title and text from resources, points the tap at X021Activity with
   * FROM_PUSH_ extras, bumps the shared badge total, posts under the shared id and then broadcasts
   * the X alarm-bell event. A code that maps to no handled case posts nothing.
   */
  private void notiForOreoX(String receiverAction, String XRECEIVER_TYPE, int xnotificationType
      , String xnotificationJson, String xpushRegDateTimeSecSince1970
      , String xreceiverAccountId, String xnotificationSeq, String xpushVersion
      , Context context) {
    try {

      if ( XRECEIVER_TYPE != null && XRECEIVER_TYPE.equals("XPUSH_NOTICE") ) {

        int notiID = 839280;
        NotificationManager mNotifyManager;
        String CHANNEL_ID = "TransBox_01";// The id of the channel.
        CharSequence CHANNEL_NAME = "TransBox_channel";// The user-visible name of the channel.

        PendingIntent resultPendingIntent = null;

        int importance = NotificationManager.IMPORTANCE_HIGH;
        mNotifyManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O ) {
          NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME
              , importance);
          mChannel.setDescription("This is TransBox channel");
          mChannel.enableLights(true);
          mChannel.setLightColor(Color.BLUE);
          mChannel.setShowBadge(true);

          if ( mNotifyManager != null ) {
            mNotifyManager.createNotificationChannel(mChannel);
          }
        }

        // When fromCode returns null, switching on it throws a NullPointerException, which the
        // outer catch swallows, so nothing is posted.
        NotificationType notiType = NotificationType.fromCode(xnotificationType); // (int)파라미터 notiCode

        String receiverTitle;
        String message;

        switch(notiType){

          case KEY_REQUEST_RECEIVE:

                String xnoticeBoxId = null;
                AccountProfileInfo accountProfileInfo = null;
                String xnoticeRequestSeq = null;

                String x_profileUserAccountId = null;
                String x_profileDisplayName = null;
                String x_profileDisplayNameEnglish = null;
                String x_profileState = null;
                String x_profileCompanyName = null;

                JSONObject xjsonObject = new JSONObject(xnotificationJson);

                // For key-request notices, getPayload supplies the box id extra and getSignature
                // supplies the request sequence extra. A null profile info throws at the first
                // profile getter below.
                NotificationTypeKeyRequestReceive neNotiObject =
                    new NotificationTypeKeyRequestReceive(xjsonObject);

                neNotiObject.getRequestId();
                accountProfileInfo = neNotiObject.getProfileInfo();
                xnoticeBoxId = neNotiObject.getPayload();
                xnoticeRequestSeq = neNotiObject.getSignature();
                neNotiObject.getToken();

                accountProfileInfo.getThumbnailUrlFragment();
                // detailInfo3, detailInfo2 and detailInfo1 feed the combined line, in that order.
                // The account id and account name are kept separately for the message.
                x_profileUserAccountId = accountProfileInfo.getAccountId();
                x_profileDisplayName = accountProfileInfo.getAccountName();
                x_profileDisplayNameEnglish = accountProfileInfo.getDetailInfo1();
                x_profileCompanyName = accountProfileInfo.getDetailInfo2();
                x_profileState = accountProfileInfo.getDetailInfo3();
                accountProfileInfo.getDetailInfo4();
                accountProfileInfo.getDetailInfo5();

                // 값이 없는 항목은 "---"로 표시한다.
                String x_profileDisplayNameCombi = ( x_profileState == null ? "---" : x_profileState ) + " / "
                    + ( x_profileCompanyName == null ? "---" : x_profileCompanyName ) + " / "
                    + ( x_profileDisplayNameEnglish == null ? "---" : x_profileDisplayNameEnglish );

                // The combined string shows "---" for each null part. For example, state "S",
                // company null and English name "N" give "S / --- / N". The array order is display
                // name, account id, then the combined string, matching the resource placeholders.
                String[] strConArr = {
                    x_profileDisplayName, x_profileUserAccountId, x_profileDisplayNameCombi};
                receiverTitle = context.getResources().
                    getString(R.string.chat_push_key_request_receive_title);
                message = ResourceStringUtil.replacePlaceholders(
                    context.getResources().getString(R.string.chat_push_key_request_receive_message), strConArr);

                // X021Activity receives the push type, box id, request sequence and account id as
                // FROM_PUSH_ extras. CLEAR_TOP reuses an existing instance instead of stacking a
                // new one.
                Intent keyRequstReceiveIntent = new Intent(context, X021Activity.class);
                keyRequstReceiveIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                keyRequstReceiveIntent.putExtra("FROM_PUSH_TYPE", "KEY_REQUEST_RECEIVE");
                keyRequstReceiveIntent.putExtra("FROM_PUSH_BOXCODENOSPACE", xnoticeBoxId);
                keyRequstReceiveIntent.putExtra("FROM_PUSH_KEYREQUESTSEQ", xnoticeRequestSeq);
                keyRequstReceiveIntent.putExtra("FROM_PUSH_ACCOUNTID", x_profileUserAccountId);

                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                stackBuilder.addParentStack(X021Activity.class);
                stackBuilder.addNextIntent(keyRequstReceiveIntent);
                // FLAG_CANCEL_CURRENT with request code 0 cancels any earlier pending intent for
                // X021Activity, so only the newest notice's extras can be delivered.
                resultPendingIntent = stackBuilder.
                    getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT);

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);

                mBuilder.setSmallIcon(getNotificationIcon(mBuilder)); // notification icon
                mBuilder.setContentTitle(receiverTitle); // title for notification

                try {
                  if ( Build.VERSION.SDK_INT < 24 ) {
                    mBuilder.setContentText(Html.fromHtml(message)); // message for notification

                  } else {
                    mBuilder.setContentText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY)); // message for notification

                  }
                } catch (Exception e) {
                }
                mBuilder.setPriority(0);
                mBuilder.setContentIntent(resultPendingIntent); // pending intent for notification
                mBuilder.setAutoCancel(true); // clear notification after click

                // Running totals
                mBadgeCountX = TransBoxApplication.prefs.getInt("BADGE_COUNT", 0);

                mBadgeCountX++;
                TransBoxApplication.prefs.edit().putInt("BADGE_COUNT", mBadgeCountX).commit();

                mBuilder.setNumber(mBadgeCountX);

                if ( mNotifyManager != null ) {
                  mNotifyManager.notify(notiID, mBuilder.build()); // push notification
                }

                // The X alarm-bell broadcast is sent only after posting. If it throws, the outer
                // catch absorbs the exception after the notification is already visible.
                setBoxlistAlarmNewShowX(context);

            break;

          // This follows the same steps as KEY_REQUEST_RECEIVE but uses the accept resources. Only
          // the push type and box id are passed to X021Activity, with no request sequence or
          // account id.
          case KEY_REQUEST_ACCEPT_RECEIVE:

            String xnoticeBoxId2 = null;
            AccountProfileInfo accountProfileInfo2 = null;

            String x_profileUserAccountId2 = null;
            String x_profileDisplayName2 = null;
            String x_profileDisplayNameEnglish2 = null;
            String x_profileState2 = null;
            String x_profileCompanyName2 = null;

            JSONObject xjsonObject2 = new JSONObject(xnotificationJson);

            NotificationTypeKeyRequestAcceptReceive neNotiObject2 =
                new NotificationTypeKeyRequestAcceptReceive(xjsonObject2);

            neNotiObject2.getRequestId();
            accountProfileInfo2 = neNotiObject2.getProfileInfo();
            xnoticeBoxId2 = neNotiObject2.getPayload();
            neNotiObject2.getSignature();
            neNotiObject2.getToken();

            accountProfileInfo2.getThumbnailUrlFragment();
            x_profileUserAccountId2 = accountProfileInfo2.getAccountId();
            x_profileDisplayName2 = accountProfileInfo2.getAccountName();
            x_profileDisplayNameEnglish2 = accountProfileInfo2.getDetailInfo1();
            x_profileCompanyName2 = accountProfileInfo2.getDetailInfo2();
            x_profileState2 = accountProfileInfo2.getDetailInfo3();
            accountProfileInfo2.getDetailInfo4();
            accountProfileInfo2.getDetailInfo5();

            // The combined profile line uses the same rule: state, company and English name in
            // that order, with "---" for each null part.
            String x_profileDisplayNameCombi2 = ( x_profileState2 == null ? "---" : x_profileState2 ) + " / "
                + ( x_profileCompanyName2 == null ? "---" : x_profileCompanyName2 ) + " / "
                + ( x_profileDisplayNameEnglish2 == null ? "---" : x_profileDisplayNameEnglish2 );

            String[] strConArr2 = {
                x_profileDisplayName2, x_profileUserAccountId2, x_profileDisplayNameCombi2};
            receiverTitle = context.getResources().
                getString(R.string.chat_push_key_request_accept_title);
            message = ResourceStringUtil.replacePlaceholders(
                context.getResources().getString(R.string.chat_push_key_request_accept_message), strConArr2);

            Intent keyRequstReceiveIntent2 = new Intent(context, X021Activity.class);
            keyRequstReceiveIntent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            keyRequstReceiveIntent2.putExtra("FROM_PUSH_TYPE", "KEY_REQUEST_ACCEPT_RECEIVE");
            keyRequstReceiveIntent2.putExtra("FROM_PUSH_BOXCODENOSPACE", xnoticeBoxId2);

            TaskStackBuilder stackBuilder2 = TaskStackBuilder.create(this);
            stackBuilder2.addParentStack(X021Activity.class);
            stackBuilder2.addNextIntent(keyRequstReceiveIntent2);
            resultPendingIntent = stackBuilder2.
                getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT);

            NotificationCompat.Builder mBuilder2 = new NotificationCompat.Builder(this, CHANNEL_ID);

            mBuilder2.setSmallIcon(getNotificationIcon(mBuilder2)); // notification icon
            mBuilder2.setContentTitle(receiverTitle); // title for notification

            try {
              if ( Build.VERSION.SDK_INT < 24 ) {
                mBuilder2.setContentText(Html.fromHtml(message)); // message for notification

              } else {
                mBuilder2.setContentText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY)); // message for notification

              }
            } catch (Exception e) {
            }
            mBuilder2.setPriority(0);
            mBuilder2.setContentIntent(resultPendingIntent); // pending intent for notification
            mBuilder2.setAutoCancel(true); // clear notification after click

            // Running totals
            mBadgeCountX = TransBoxApplication.prefs.getInt("BADGE_COUNT", 0);

            mBadgeCountX++;
            TransBoxApplication.prefs.edit().putInt("BADGE_COUNT", mBadgeCountX).commit();

            mBuilder2.setNumber(mBadgeCountX);

            if ( mNotifyManager != null ) {
              mNotifyManager.notify(notiID, mBuilder2.build()); // push notification
            }

            setBoxlistAlarmNewShowX(context);

            break;

          // For box-capture notices, the box id for the intent extra comes from getBoxId. The
          // profile fields are combined the same way as in the key cases.
          case BOX_CONTENTS_CAPTURE:

                AccountProfileInfo accountProfileInfo3 = null;
                String capturedAt;

                String x_profileUserAccountId3 = null;
                String x_profileDisplayName3 = null;
                String x_profileDisplayNameEnglish3 = null;
                String x_profileState3 = null;
                String x_profileCompanyName3 = null;

                JSONObject xjsonObject3 = new JSONObject(xnotificationJson);

                NotificationTypeBoxContentsCapture neNotiObject3 =
                    new NotificationTypeBoxContentsCapture(xjsonObject3);

                neNotiObject3.getBoxId();
                accountProfileInfo3 = neNotiObject3.getProfileInfo();
                neNotiObject3.getCapturedData();
                capturedAt = neNotiObject3.getCapturedAt();

                accountProfileInfo3.getThumbnailUrlFragment();
                x_profileUserAccountId3 = accountProfileInfo3.getAccountId();
                x_profileDisplayName3 = accountProfileInfo3.getAccountName();
                x_profileDisplayNameEnglish3 = accountProfileInfo3.getDetailInfo1();
                x_profileCompanyName3 = accountProfileInfo3.getDetailInfo2();
                x_profileState3 = accountProfileInfo3.getDetailInfo3();
                accountProfileInfo3.getDetailInfo4();
                accountProfileInfo3.getDetailInfo5();

                String x_profileDisplayNameCombi3 = ( x_profileState3 == null ? "---" : x_profileState3 ) + " / "
                    + ( x_profileCompanyName3 == null ? "---" : x_profileCompanyName3 ) + " / "
                    + ( x_profileDisplayNameEnglish3 == null ? "---" : x_profileDisplayNameEnglish3 );

                // The placeholder order is display name, account id, then the combined profile
                // line, filling the resource string used for this case.
                String[] strConArr3 = {
                    x_profileDisplayName3, x_profileUserAccountId3, x_profileDisplayNameCombi3};
                receiverTitle = context.getResources().
                    getString(R.string.chat_push_key_accept_receive_title);
                message = ResourceStringUtil.replacePlaceholders(
                    context.getResources().getString(R.string.chat_push_key_accept_receive_message), strConArr3);

                Intent keyRequstReceiveIntent3 = new Intent(context, X021Activity.class);
                keyRequstReceiveIntent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                keyRequstReceiveIntent3.putExtra("FROM_PUSH_TYPE", "BOX_CONTENTS_CAPTURE");
                keyRequstReceiveIntent3.putExtra("FROM_PUSH_BOXCODENOSPACE", neNotiObject3.getBoxId());

                TaskStackBuilder stackBuilder3 = TaskStackBuilder.create(this);
                stackBuilder3.addParentStack(X021Activity.class);
                stackBuilder3.addNextIntent(keyRequstReceiveIntent3);
                resultPendingIntent = stackBuilder3.
                    getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT);

                NotificationCompat.Builder mBuilder3 = new NotificationCompat.Builder(this, CHANNEL_ID);

                mBuilder3.setSmallIcon(getNotificationIcon(mBuilder3)); // notification icon
                mBuilder3.setContentTitle(receiverTitle); // title for notification

                try {
                  if ( Build.VERSION.SDK_INT < 24 ) {
                    mBuilder3.setContentText(Html.fromHtml(message)); // message for notification

                  } else {
                    mBuilder3.setContentText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY)); // message for notification

                  }
                } catch (Exception e) {
                }
                mBuilder3.setPriority(0);
                mBuilder3.setContentIntent(resultPendingIntent); // pending intent for notification
                mBuilder3.setAutoCancel(true); // clear notification after click

                // Running totals
                mBadgeCountX = TransBoxApplication.prefs.getInt("BADGE_COUNT", 0);

                mBadgeCountX++;
                TransBoxApplication.prefs.edit().putInt("BADGE_COUNT", mBadgeCountX).commit();

                mBuilder3.setNumber(mBadgeCountX);

                if ( mNotifyManager != null ) {
                  mNotifyManager.notify(notiID, mBuilder3.build()); // push notification
                }

                setBoxlistAlarmNewShowX(context);

                break;

          case ADMIN_SEND:

                String xAdminValue = null;

                // For admin notices, the admin value is used directly as the HTML body, with no
                // placeholder substitution.
                JSONObject xjsonObject4 = new JSONObject(xnotificationJson);

                NotificationTypeAdminSend neNotiObject4 =
                    new NotificationTypeAdminSend(xjsonObject4);

                neNotiObject4.getAdminKey();
                xAdminValue = neNotiObject4.getAdminValue();

                receiverTitle = context.getResources().
                    getString(R.string.chat_push_admin_title);

                // Only FROM_PUSH_TYPE is passed, so X021Activity receives no box id for admin
                // notices.
                Intent keyRequstReceiveIntent4 = new Intent(context, X021Activity.class);
                keyRequstReceiveIntent4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                keyRequstReceiveIntent4.putExtra("FROM_PUSH_TYPE", "ADMIN_SEND");

                TaskStackBuilder stackBuilder4 = TaskStackBuilder.create(this);
                stackBuilder4.addParentStack(X021Activity.class);
                stackBuilder4.addNextIntent(keyRequstReceiveIntent4);
                resultPendingIntent = stackBuilder4.
                    getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT);

                NotificationCompat.Builder mBuilder4 = new NotificationCompat.Builder(this, CHANNEL_ID);

                mBuilder4.setSmallIcon(getNotificationIcon(mBuilder4)); // notification icon
                mBuilder4.setContentTitle(receiverTitle); // title for notification

                try {
                  if ( Build.VERSION.SDK_INT < 24 ) {
                    // If the admin value is missing or fails to render, the catch leaves the
                    // notification with only its title.
                    mBuilder4.setContentText(Html.fromHtml(xAdminValue)); // message for notification

                  } else {
                    mBuilder4.setContentText(Html.fromHtml(xAdminValue, Html.FROM_HTML_MODE_LEGACY)); // message for notification

                  }
                } catch (Exception e) {
                }
                mBuilder4.setPriority(0);
                mBuilder4.setContentIntent(resultPendingIntent); // pending intent for notification
                mBuilder4.setAutoCancel(true); // clear notification after click

                // Running totals
                mBadgeCountX = TransBoxApplication.prefs.getInt("BADGE_COUNT", 0);

                mBadgeCountX++;
                TransBoxApplication.prefs.edit().putInt("BADGE_COUNT", mBadgeCountX).commit();

                mBuilder4.setNumber(mBadgeCountX);

                if ( mNotifyManager != null ) {
                  mNotifyManager.notify(notiID, mBuilder4.build()); // push notification
                }

                setBoxlistAlarmNewShowX(context);

                break;

          // Codes with no case here post nothing and leave the badge total unchanged.
          default:
                break;
        } // end of inner switch

      } // end of if
    } catch (Exception e) {
    }

  }

  /**
   * Broadcasts "ALARMBELL_APPEAR" under the extra key "Type" to the all-my-box receiver. Any
   * failure is ignored, because the notification has already been posted.
   */
  private void setBoxlistAlarmNewShow(Context context) {

    try {

      Intent intent = new Intent();
      intent.setAction("com.zalriza.dkp.al.android.each.receiver.allmybox");
      intent.setPackage(context.getPackageName());
      intent.putExtra("Type", "ALARMBELL_APPEAR");

      context.sendBroadcast(intent);

    } catch (Exception e) {
    }

  }

  // for X
  private void setBoxlistAlarmNewShowX(Context context) {

    // Unlike setBoxlistAlarmNewShow, this uses the upper-case extra key "TYPE" and a different
    // action, so its receiver must read "TYPE". It has no try block of its own; exceptions go to
    // the caller's catch.
    Intent intent = new Intent();
    intent.setAction("com.zalriza.dkp.al.android.each.receiver.x.manage");
    intent.setPackage(context.getPackageName());
    intent.putExtra("TYPE", "XALARMBELL_APPEAR");

    context.sendBroadcast(intent);

  }

  // returns the small icon resource id for the running Android version
  private int getNotificationIcon(NotificationCompat.Builder notificationBuilder) {
    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
      // Besides returning the icon id, this sets the builder's accent color on API 21 and later.
      // Callers must therefore pass the same builder they will post.
      notificationBuilder.setColor(0x37ABE1);
      return R.drawable.ic_notification_small;
    }

    // Below API 21, the launcher icon serves as the small icon and no accent color is set.
    return R.mipmap.ic_launcher;
  }
}
