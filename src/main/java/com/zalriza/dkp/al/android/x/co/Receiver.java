/*
 * Turns an incoming push broadcast into a system notification. onReceive handles only intents
 * typed XPUSH_NOTICE, parses the JSON payload into a per-type notification object, and builds a
 * title and an HTML-capable message from string resources and the sender's profile. It also wraps
 * an intent to X021Activity that carries the push type and identifiers. show then posts the
 * notification under one fixed ID, bumps the stored unread badge count and sends an alarm-bell
 * broadcast, and any exception ends handling quietly.
 */
package com.zalriza.dkp.al.android.x.co;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.util.ResourceStringUtil;
import com.zalriza.dkp.al.android.x.X021Activity;
import com.zalriza.dkp.al.android.x.tb01.request.obj.AccountProfileInfo;
import com.zalriza.dkp.al.android.x.tb01.request.obj.NotificationTypeAdminSend;
import com.zalriza.dkp.al.android.x.tb01.request.obj.NotificationTypeBoxContentsCapture;
import com.zalriza.dkp.al.android.x.tb01.request.obj.NotificationTypeKeyRequestAcceptReceive;
import com.zalriza.dkp.al.android.x.tb01.request.obj.NotificationTypeKeyRequestReceive;
import com.zalriza.dkp.al.android.x.tb01.value.NotificationType;

import org.json.JSONObject;

/**
 * Push receiver class.
 *
 */
public class Receiver extends BroadcastReceiver {

    /** Context object. */
    private Context context = null;

    /** Utility object. */
    private Utility utility = null;

    /** Store Receiver type. */
    private String receiverType = null;

    /** Badge Count. */
    private int badgeCount = 0;

    /**
     * PendingIntentのフラグ（PendingIntent.FLAG_CANCEL_CURRENT）.
     */
    private static final int NOT_FOCUSE_CREATE_NEW_ACTIVITY_FLAG_TASK_ON_HOME = 268435456;

    /**
     * 画面起動インテントのフラグ（Intent.FLAG_ACTIVITY_CLEAR_TOP）.
     */
    private static final int NOT_FOCUSE_CREATE_NEW_ACTIVITY_FLAG_CLEAR_TOP = 67108864;

    /* (非 Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // --------------------------------------------------------------------
        // To initialize.
        // --------------------------------------------------------------------
        this.context = context;
        // Kept in fields because show, updateBadgeCount and sendAlarmBellBroadcast read
        // this.context rather than taking it as a parameter, so onReceive must set them before any
        // of those helpers runs.
        this.utility = new Utility(this.context);
        // --------------------------------------------------------------------
        //受信キー処理
        // --------------------------------------------------------------------
        try {
            // 受信タイプ取得
            this.receiverType = this.utility.nullToEmpty(intent.getStringExtra("XRECEIVER_TYPE"));
            // Only broadcasts whose XRECEIVER_TYPE extra is exactly XPUSH_NOTICE go on; any other
            // value, including a missing extra, returns here without posting, counting or
            // broadcasting anything.
            if(this.receiverType == null || !this.receiverType.equals("XPUSH_NOTICE")) {
                return;
            }
            // 通知タイプ
            NotificationType notificationType = NotificationType.fromCode(intent.getIntExtra("xnotificationType", 0));
            // JSONデータ文字列
            String xnotificationJson = intent.getStringExtra("xnotificationJson");
            // アカウントID
            @SuppressWarnings("unused")
            String xreceiverAccountId = intent.getStringExtra("xreceiverAccountId");
            // バージョン
            @SuppressWarnings("unused")
            String xpushVersion = intent.getStringExtra("xpushVersion");
            // 通番
            @SuppressWarnings("unused")
            String xnotificationSeq = intent.getStringExtra("xnotificationSeq");
            // 登録時刻
            @SuppressWarnings("unused")
            String xpushRegDateTimeSecSince1970 = intent.getStringExtra("xpushRegDateTimeSecSince1970");
            // 種類別処理
            switch(notificationType) {
                // Key-open request: the sender's name, ID and address fill the message, and the
                // box code, request sequence and sender ID travel as extras to the launched
                // screen.
                case KEY_REQUEST_RECEIVE:
                    // 『鍵オープン申請』受信
                {
                    // A null or malformed JSON string throws JSONException here; the outer catch
                    // swallows it, so that push produces no notification, badge change or bell
                    // broadcast.
                    NotificationTypeKeyRequestReceive notificationData = new NotificationTypeKeyRequestReceive(new JSONObject(xnotificationJson));
                    // --------------------------------------------------------------------
                    // 項目
                    // --------------------------------------------------------------------
                    notificationData.getRequestId();
                    // The profile supplies every sender field below; if it were null, the getter
                    // calls that follow would throw and end handling through the outer catch.
                    AccountProfileInfo account = notificationData.getProfileInfo(); // アカウント情報
                    // Payload carries the box code without spaces and signature carries the
                    // request sequence number; both are forwarded unchanged as launch extras.
                    String boxCode = notificationData.getPayload(); // 対象ボックスコード(スペースなし)
                    String keyRequestSeq = notificationData.getSignature(); // 鍵オープン申請ID(通番)
                    notificationData.getToken(); // メッセージ
                    account.getThumbnailUrlFragment();
                    String fromAccountId = account.getAccountId(); // 送信者（店舗）アカウントID
                    String fromNickname = account.getAccountName(); // 送信者（店舗）名称
                    // Address parts map as DetailInfo1 block number, DetailInfo2 municipality and
                    // DetailInfo3 prefecture, and are joined below block first, then municipality,
                    // then prefecture.
                    String fromPrefecture = account.getDetailInfo3(); // 送信者（店舗）都道府県
                    String fromMunicipalities = account.getDetailInfo2(); // 送信者（店舗）市区町村
                    String fromBloblocknumber = account.getDetailInfo1(); // 送信者（店舗）ブロック番地
                    account.getDetailInfo4(); // 送信者（店舗）建物名
                    account.getDetailInfo5(); // 送信者（店舗）部屋番号
                    // --------------------------------------------------------------------
                    // 表示編集
                    // --------------------------------------------------------------------
                    String[] replaceStringArgs = {
                            fromNickname,
                            fromAccountId,
                            (fromBloblocknumber == null ? "---" : fromBloblocknumber) + " / "
                                    + (fromMunicipalities == null ? "---" : fromMunicipalities) + " / "
                                    + (fromPrefecture == null ? "---" : fromPrefecture)
                    };
                    // The third placeholder value joins block, municipality and prefecture with "
                    // / ", putting "---" only for null parts; for example block "1-2",
                    // municipality null, prefecture "P" gives "1-2 / --- / P", while an empty
                    // string stays empty.
                    String title = context.getResources().getString(R.string.chat_push_key_request_receive_title);
                    // The template is filled from the array, so its order of name, account ID,
                    // address has to match what the message resource expects.
                    String contentText = ResourceStringUtil.replacePlaceholders(context.getResources().getString(R.string.chat_push_key_request_receive_message), replaceStringArgs);
                    // --------------------------------------------------------------------
                    //画面起動インテント作成
                    // --------------------------------------------------------------------
                    Intent intentForActivity = new Intent(this.context, X021Activity.class);
                    // スタックの一番トップにするフラグ
                    intentForActivity.addFlags(NOT_FOCUSE_CREATE_NEW_ACTIVITY_FLAG_CLEAR_TOP);
                    // 引数
                    intentForActivity.putExtra("FROM_PUSH_TYPE", "KEY_REQUEST_RECEIVE"); // 通知種別
                    // Extras carry this push's identifiers to X021Activity under fixed string
                    // keys; the receiving side must read the same key names.
                    intentForActivity.putExtra("FROM_PUSH_BOXCODENOSPACE", boxCode); // ボックスコード
                    intentForActivity.putExtra("FROM_PUSH_KEYREQUESTSEQ", keyRequestSeq); // 鍵オープン申請ID(通番)
                    intentForActivity.putExtra("FROM_PUSH_ACCOUNTID", fromAccountId); // 送信者（店舗）アカウントID
                    // --------------------------------------------------------------------
                    // 通知実施
                    // --------------------------------------------------------------------
                    final PendingIntent pendingIntent = PendingIntent.getActivity(this.context, 0, intentForActivity, NOT_FOCUSE_CREATE_NEW_ACTIVITY_FLAG_TASK_ON_HOME);
                    // Request code 0 and the same target class are used in every case, and
                    // PendingIntent matching ignores extras, so the FLAG_CANCEL_CURRENT value
                    // replaces any earlier pending intent and a tap always opens with this push's
                    // extras.
                    show(title, contentText, context, pendingIntent);
                }
                // Without this break control would fall into the next case and post a second
                // notification for the same push.
                break;
                // Key-open permission: same flow as the request case but with its own title and
                // message resources, and only the box code is forwarded besides the push type.
                case KEY_REQUEST_ACCEPT_RECEIVE:
                    // 『鍵オープン許可通知』受信
                {
                    NotificationTypeKeyRequestAcceptReceive notificationData = new NotificationTypeKeyRequestAcceptReceive(new JSONObject(xnotificationJson));
                    // --------------------------------------------------------------------
                    // 項目
                    // --------------------------------------------------------------------
                    notificationData.getRequestId();
                    AccountProfileInfo account = notificationData.getProfileInfo(); // アカウント情報
                    // The payload box code is the only identifier passed on to the screen in this
                    // case.
                    String boxCode = notificationData.getPayload(); // 対象ボックスコード(スペースなし)
                    notificationData.getSignature(); // 許可時間FROM
                    notificationData.getToken(); // 許可時間TO
                    account.getThumbnailUrlFragment();
                    String fromAccountId = account.getAccountId(); // 送信者（店舗）アカウントID
                    String fromNickname = account.getAccountName(); // 送信者（店舗）名称
                    String fromPrefecture = account.getDetailInfo3(); // 送信者（店舗）都道府県
                    String fromMunicipalities = account.getDetailInfo2(); // 送信者（店舗）市区町村
                    String fromBloblocknumber = account.getDetailInfo1(); // 送信者（店舗）ブロック番地
                    account.getDetailInfo4(); // 送信者（店舗）建物名
                    account.getDetailInfo5(); // 送信者（店舗）部屋番号
                    // --------------------------------------------------------------------
                    // 表示編集
                    // --------------------------------------------------------------------
                    String[] replaceStringArgs = {
                            fromNickname,
                            fromAccountId,
                            (fromBloblocknumber == null ? "---" : fromBloblocknumber) + " / "
                                    + (fromMunicipalities == null ? "---" : fromMunicipalities) + " / "
                                    + (fromPrefecture == null ? "---" : fromPrefecture)
                    };
                    // Sender details fill the placeholders exactly as in the request case, but
                    // from the accept title and message resources.
                    String title = context.getResources().getString(R.string.chat_push_key_request_accept_title);
                    String contentText = ResourceStringUtil.replacePlaceholders(context.getResources().getString(R.string.chat_push_key_request_accept_message), replaceStringArgs);
                    // --------------------------------------------------------------------
                    //画面起動インテント作成
                    // --------------------------------------------------------------------
                    Intent intentForActivity = new Intent(this.context, X021Activity.class);
                    // スタックの一番トップにするフラグ
                    intentForActivity.addFlags(NOT_FOCUSE_CREATE_NEW_ACTIVITY_FLAG_CLEAR_TOP);
                    // 引数
                    intentForActivity.putExtra("FROM_PUSH_TYPE", "KEY_REQUEST_ACCEPT_RECEIVE"); // 通知種別
                    intentForActivity.putExtra("FROM_PUSH_BOXCODENOSPACE", boxCode); // ボックスコード
                    // --------------------------------------------------------------------
                    // 通知実施
                    // --------------------------------------------------------------------
                    final PendingIntent pendingIntent = PendingIntent.getActivity(this.context, 0, intentForActivity, NOT_FOCUSE_CREATE_NEW_ACTIVITY_FLAG_TASK_ON_HOME);
                    // Reuses request code 0, so this pending intent replaces whichever one the
                    // previous push left.
                    show(title, contentText, context, pendingIntent);
                }
                break;
                // Box-contents capture: the sender is a user profile rather than a store, and the
                // box code comes from getBoxId instead of the payload.
                case BOX_CONTENTS_CAPTURE:
                    // 『ボックス内状況取得』受信
                {
                    NotificationTypeBoxContentsCapture notificationData = new NotificationTypeBoxContentsCapture(new JSONObject(xnotificationJson));
                    // --------------------------------------------------------------------
                    // 項目
                    // --------------------------------------------------------------------
                    notificationData.getBoxId();
                    AccountProfileInfo user = notificationData.getProfileInfo(); // ユーザアカウント情報
                    notificationData.getCapturedData(); // ボックス内状況取得状態
                    // Forwarded under FROM_PUSH_BOXCODENOSPACE, the same key the two key cases use
                    // for their payload box code.
                    String boxCode = notificationData.getBoxId(); // 対象ボックスコード(スペースなし)
                    user.getThumbnailUrlFragment();
                    String fromAccountId = user.getAccountId(); // 送信者（ユーザ）アカウントID
                    String fromNickname = user.getAccountName(); // 送信者（ユーザ）名称
                    String fromPrefecture = user.getDetailInfo3(); // 送信者（ユーザ）都道府県
                    String fromMunicipalities = user.getDetailInfo2(); // 送信者（ユーザ）市区町村
                    String fromBloblocknumber = user.getDetailInfo1(); // 送信者（ユーザ）ブロック番地
                    user.getDetailInfo4(); // 送信者（ユーザ）建物名
                    user.getDetailInfo5(); // 送信者（ユーザ）部屋番号
                    // --------------------------------------------------------------------
                    // 表示編集
                    // --------------------------------------------------------------------
                    String[] replaceStringArgs = {
                            fromNickname,
                            fromAccountId,
                            (fromBloblocknumber == null ? "---" : fromBloblocknumber) + " / "
                                    + (fromMunicipalities == null ? "---" : fromMunicipalities) + " / "
                                    + (fromPrefecture == null ? "---" : fromPrefecture)
                    };
                    // Title and message come from the chat_push_key_accept_receive resources, with
                    // the same name, ID and address placeholder values as the other cases.
                    String title = context.getResources().getString(R.string.chat_push_key_accept_receive_title);
                    String contentText = ResourceStringUtil.replacePlaceholders(context.getResources().getString(R.string.chat_push_key_accept_receive_message), replaceStringArgs);
                    // --------------------------------------------------------------------
                    //画面起動インテント作成
                    // --------------------------------------------------------------------
                    Intent intentForActivity = new Intent(this.context, X021Activity.class);
                    // スタックの一番トップにするフラグ
                    intentForActivity.addFlags(NOT_FOCUSE_CREATE_NEW_ACTIVITY_FLAG_CLEAR_TOP);
                    // 引数
                    intentForActivity.putExtra("FROM_PUSH_TYPE", "BOX_CONTENTS_CAPTURE"); // 通知種別
                    intentForActivity.putExtra("FROM_PUSH_BOXCODENOSPACE", boxCode); // ボックスコード
                    // --------------------------------------------------------------------
                    // 通知実施
                    // --------------------------------------------------------------------
                    final PendingIntent pendingIntent = PendingIntent.getActivity(this.context, 0, intentForActivity, NOT_FOCUSE_CREATE_NEW_ACTIVITY_FLAG_TASK_ON_HOME);
                    show(title, contentText, context, pendingIntent);
                }
                break;
                // Administrator message: the text comes straight from the payload with no
                // placeholder filling, and only the push type is passed to the screen.
                case ADMIN_SEND:
                    // 『管理者送信』受信
                {
                    NotificationTypeAdminSend notificationData = new NotificationTypeAdminSend(new JSONObject(xnotificationJson));
                    // --------------------------------------------------------------------
                    // 項目
                    // --------------------------------------------------------------------
                    notificationData.getAdminKey();
                    // Used verbatim as the content text; show parses it as HTML, so markup in the
                    // admin value is rendered as styled text.
                    String contentText = notificationData.getAdminValue(); // メッセージ
                    String title = context.getResources().getString(R.string.chat_push_admin_title);
                    // --------------------------------------------------------------------
                    //画面起動インテント作成
                    // --------------------------------------------------------------------
                    Intent intentForActivity = new Intent(this.context, X021Activity.class);
                    // スタックの一番トップにするフラグ
                    intentForActivity.addFlags(NOT_FOCUSE_CREATE_NEW_ACTIVITY_FLAG_CLEAR_TOP);
                    // 引数
                    intentForActivity.putExtra("FROM_PUSH_TYPE", "ADMIN_SEND"); // 通知種別
                    // --------------------------------------------------------------------
                    // 通知実施
                    // --------------------------------------------------------------------
                    final PendingIntent pendingIntent = PendingIntent.getActivity(this.context, 0, intentForActivity, NOT_FOCUSE_CREATE_NEW_ACTIVITY_FLAG_TASK_ON_HOME);
                    show(title, contentText, context, pendingIntent);
                }
                break;
                // Any other type ends here with nothing shown, and the badge count and bell
                // broadcast are skipped too because they run only from show.
                default:
                    // 該当なし
                {
                    ;
                }
            }
        }
        catch(Exception e) {
        }
    }

    /**
     * 通知.
     * @param title title 通知タイトル
     * @param contentText contentText メッセージ
     * @param context context context
     * @param pendingIntent pendingIntent pendingIntent
     */
    private void show(final String title, final String contentText, final Context context, final PendingIntent pendingIntent) {
        // --------------------------------------------------------------------
        // 通知表示
        // --------------------------------------------------------------------
        try {
            // Everything up to notify sits in one try, so a failure while building or posting
            // drops only the notification; the badge update and bell broadcast after the try still
            // run.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context);
            builder.setSmallIcon(R.mipmap.ic_launcher);
            // The ticker puts title and message on separate lines of one string.
            builder.setTicker(title + "\n" + contentText);
            builder.setWhen(System.currentTimeMillis());
            builder.setContentTitle(title);
            // If HTML conversion throws, the inner catch leaves the content text unset and the
            // notification is still posted with title and ticker only.
            try {
                // Html.fromHtml with a mode argument exists only from API 24 (N), so older devices
                // use the one-argument form.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    builder.setContentText(Html.fromHtml(contentText));
                }
                else {
                    builder.setContentText(Html.fromHtml(contentText, Html.FROM_HTML_MODE_LEGACY));
                }
            }
            catch(Exception e) {
            }
            // Default sound and vibration are requested for every push.
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
            builder.setContentIntent(pendingIntent);
            // Auto-cancel removes the notification from the tray once the user taps it.
            builder.setAutoCancel(true);
            NotificationManager manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A fixed notification ID means each new push replaces the previous one in the tray
            // rather than stacking, so only the latest message stays visible.
            manager.notify(839280, builder.build());
        }
        catch(Exception e) {
            /* エラー時は通知が出来ないだけ。何もしない */
        }
        // 未読バッジ数を+1
        updateBadgeCount();
        // アラームのベルを立てる
        sendAlarmBellBroadcast();
    }

    /**
     * Updates the Badge Count.
     */
    private void updateBadgeCount() {
        try {
            // Read-increment-write on the BADGE_COUNT preference, starting from 0 when absent: a
            // stored 4 becomes 5; commit writes synchronously and the new value is also kept in
            // the badgeCount field.
            this.badgeCount = TransBoxApplication.prefs.getInt("BADGE_COUNT", 0)+1;
            TransBoxApplication.prefs.edit().putInt("BADGE_COUNT", this.badgeCount).commit();
            // The new total is broadcast with this app's package name and an activity class name
            // as extras; any exception here is swallowed, so the stored count can advance even
            // when the broadcast fails.
            Intent intent2 = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent2.putExtra("badge_count_package_name", "com.zalriza.dkp.al.android");
            intent2.putExtra("badge_count_class_name", "com.zalriza.dkp.al.android.SC030Activity");
            intent2.putExtra("badge_count", this.badgeCount);
            this.context.sendBroadcast(intent2);
        }
        catch(Exception ex) {
        }

    }

    /**
     * 対アラームマネージャーに対して通知.
     */
    private void sendAlarmBellBroadcast() {
        // Unlike the badge update this has no try of its own; an exception propagates out of show
        // and is caught by onReceive's outer catch.
        Intent intent = new Intent();
        // The action and TYPE value are plain strings, so a receiver must filter on exactly this
        // action to see the bell request.
        intent.setAction("com.zalriza.dkp.al.android.each.receiver.x.manage");
        // アラームのベルを立てる
        intent.putExtra("TYPE", "XALARMBELL_APPEAR");
        this.context.sendBroadcast(intent);
    }

    // -------------------------------------------------------------------------
    // END
    // -------------------------------------------------------------------------

}
