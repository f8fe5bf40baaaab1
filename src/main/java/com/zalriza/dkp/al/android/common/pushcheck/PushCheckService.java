/*
 * Polls for new timeline events and turns each unseen one into a stored row and a notice
 * broadcast, then stops and asks the receiver to re-arm the poll alarm. onStartCommand first has
 * the receiver drop the alarm, stores the interval from the intent, and 300 ms later calls
 * startCheck. startCheck runs requestResult and processResult on a new thread; requestResult runs
 * the worker synchronously and hands back only a successful result. processResult stores events
 * whose id is above the provider's stored sequence, passes each to showPushNotice, and always ends
 * in stopSelf. Every stop reaches onDestroy, which calls registerAlarm with the current
 * checkInterval.
 */
package com.zalriza.dkp.al.android.common.pushcheck;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.common.db.DBProvider;
import com.zalriza.dkp.al.android.common.obj.ObjParcelable;
import com.zalriza.dkp.al.android.transboxwork.Work0AUWorker;
import com.zalriza.dkp.al.android.transboxwork.Work0AUWorkerParam;
import com.zalriza.dkp.al.android.util.ResourceStringUtil;
import com.zalriza.dkp.al.android.work.result.Work0AUResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PushCheckService extends Service {

    /**
     * Shared by onDestroy and requestResult; each non-null start intent replaces it with its
     * CHECK_INTERVAL extra, which is null when that extra is absent.
     */
    String checkInterval = "CHECK_INTERVAL_LONG";
    int startId;
    /**
     * Created as the service is built on the main thread, so the delayed check in onStartCommand
     * runs on the main looper.
     */
    private Handler postHandler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Each stopSelf in startCheck or processResult ends here, so every poll, successful or
        // not, asks for the next alarm.
        registerAlarm(this, checkInterval);
    }

    /**
     * Asks common/Receiver to set the poll alarm with the given interval value, only when none is
     * pending. Called when the service stops and once at the app's start.
     */
    public static void registerAlarm(Context context, String checkInterval) {

        // The probe has only the action, and PendingIntent matching ignores extras, so it finds a
        // pending broadcast with request code 0 for this action whatever extras that broadcast was
        // made with.
        Intent cancelIntent = new Intent();
        cancelIntent.setAction("com.zalriza.dkp.al.android.common.receiver");

        // re-register the alarm only when none is pending
        PendingIntent pcancelIntent = PendingIntent.getBroadcast(context, 0, cancelIntent, PendingIntent.FLAG_NO_CREATE);
        if(pcancelIntent == null) {

            Intent intent = new Intent();
            intent.setAction("com.zalriza.dkp.al.android.common.receiver");
            intent.putExtra("RECEIVER_TYPE", "CHECK_PUSH_NOTICE");
            intent.putExtra("RECEIVER_KIND", "REGISTER_ALARM");
            // From onDestroy: the interval last received in onStartCommand, or the field's initial
            // value if no command has arrived yet.
            intent.putExtra("CHECK_INTERVAL", checkInterval);

            // This only asks the receiver; setting the alarm itself is the receiver's job.
            context.sendBroadcast(intent);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        super.onStartCommand(intent, flags, startId);

        // Asks the receiver to drop the poll alarm before the check starts; if it is gone, the
        // FLAG_NO_CREATE probe in registerAlarm finds nothing when the service stops, and the
        // alarm is requested again.
        Intent cancelIntent = new Intent();
        cancelIntent.setAction("com.zalriza.dkp.al.android.common.receiver");
        cancelIntent.putExtra("RECEIVER_TYPE", "CHECK_PUSH_NOTICE");
        cancelIntent.putExtra("RECEIVER_KIND", "UNREGISTER_ALARM");
        sendBroadcast(cancelIntent);

        // Keeps the current interval if the system restarts this sticky service with a null intent.
        if (intent != null) {
            checkInterval = intent.getStringExtra("CHECK_INTERVAL");
        }
        this.startId = startId;

        // The check starts 300 ms later on postHandler's looper, after this method has returned;
        // an exception from startCheck is only printed, and then no stopSelf is reached.
        postHandler.postDelayed(new Runnable()
        {
            public void run()
            {
                try {

                    startCheck();
                }
                catch (Exception ex) {

                    ex.printStackTrace();
                }
            }
        }, 300);

        // Asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }

    private void startCheck() {

        TransBoxApplication app = (TransBoxApplication) getApplicationContext();

        // In this case no request is made, but stopSelf still leads to onDestroy and a new alarm
        // request.
        if (app.isPcMobile()) {

            stopSelf();
        }
        else {

            // requestResult runs the worker on the calling thread, so the work is kept off the
            // main thread; any exception becomes processResult(null), which only stops the
            // service.
            Thread thread = new Thread() {

                public void run() {

                    try {

                        Work0AUResult res = requestResult();

                        processResult(res);
                    }
                    catch (Exception ex) {

                        processResult(null);
                    }
                }
            };

            thread.start();
        }
    }

    protected Handler handler = new Handler() {

        public void handleMessage(Message msg) {

            try {

                switch (msg.what) {

                    default:
                        break;
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    };

    /**
     * Builds the worker's parameters from the current checkInterval, runs it to completion, and
     * returns the result only when isSuccess is true; a connection failure and every other failure
     * both give null, and exceptions are rethrown to startCheck.
     */
    public final Work0AUResult requestResult() throws Exception {

        Work0AUResult workResult = null;

        try {

            Work0AUWorkerParam workParam = new Work0AUWorkerParam();
            workParam.checkInterval = this.checkInterval;

            Work0AUWorker worker = new Work0AUWorker(TransBoxApplication.instance, handler, workParam);
            worker.run();

            workResult = worker.getResult();

            if (workResult.isSuccess()) {

                return workResult;
            }
            else if (workResult.canNotConnect) {

                return null;
            }
            else {

                return null;
            }
        } catch (Exception e) {

            throw e;
        }
    }

    /**
     * A null or failed result skips all work and only stops the service.
     */
    public final void processResult(Work0AUResult workResult) {

        try {

            if (workResult != null && workResult.isSuccess()) {

                List<Work0AUResult.TimeLineEventListItem> pushes = workResult.getTimeLineEvents();

                if (pushes.size() > 0) {

                    Cursor cs = null;

                    int pushesCount = pushes.size();

                    List<ContentValues> contentValues = new ArrayList<ContentValues>();

                    // Walks the event list from the last index down to the first.
                    while (pushesCount > 0) {

                        Work0AUResult.TimeLineEventListItem item = pushes.get(pushesCount - 1);

                        String seq = item.eventId;
                        String iSeq = item.eventTitle;
                        String type = item.eventTime;
                        String rgDt = item.eventUser;
                        String json = item.eventContent;

                        String dbSeq = "0";

                        try {

                            // The stored sequence is the first column of the first row from
                            // pushSelectUri; it stays "0" if there is no row or the query throws,
                            // and it is re-read on every pass.
                            cs = getContentResolver().query(DBProvider.pushSelectUri, null, null, null, null);

                            if (cs.moveToNext()) {

                                dbSeq = cs.getString(0);
                            }
                        }
                        catch (Exception ex)
                        {

                        }
                        finally {

                            try {

                                cs.close();
                            }
                            catch (Exception ex) {

                            }
                        }

                        // Example: stored "10" and eventId "11" gives 11 > 10, so the event is
                        // stored and shown; eventId "10" or lower is skipped.
                        long defSeq = Long.parseLong(dbSeq);

                        // A null or empty id becomes -1, so with the default stored value of 0
                        // such an event is never stored or shown.
                        if (seq == null) {

                            seq = "-1";
                        }
                        else if (seq != null && seq.equals("")) {

                            seq = "-1";
                        }

                        long newSeq = Long.parseLong(seq);

                        if (newSeq > defSeq) {

                            // Keys are filled from the item as named here; TYPE comes from
                            // eventTime and later picks the notice case in showPushNotice.
                            ContentValues contentValue = new ContentValues();
                            contentValue.put("WHERE_CALL", "PushCheckService");
                            contentValue.put("SEQ", seq);
                            contentValue.put("ISEQ", iSeq);
                            contentValue.put("TYPE", type);
                            contentValue.put("RG_DT", rgDt);
                            contentValue.put("JSON", json);

                            contentValues.add(contentValue);

                            ContentValues[] cvs = new ContentValues[contentValues.size()];
                            contentValues.toArray(cvs);

                            getContentResolver().bulkInsert(DBProvider.pushDeleteInsertUri, cvs);

                            //----푸시 노티 받기-----------------
                            showPushNotice(type, json);
                        }

                        pushesCount--;
                    }
                }
            }
        }
        catch (Exception ex) {

        }
        finally {

            // Runs on every outcome, including parse errors caught above, so each call ends the
            // service and re-arms the alarm through onDestroy.
            stopSelf();
        }
    }

    /**
     * Turns one stored event into broadcasts, reading fields "d" and "e" of its JSON as order and
     * box to fill a localized title and message.
     */
    private void showPushNotice(String type, String json) {

        if (type != null) {

            try {

                Intent intent = new Intent();

                // Only types "3", "5" and "6" send anything; any other type, or a null type, sends
                // nothing.
                switch (type) {

                    case "3": {

                        JSONObject jsonObj = new JSONObject(json);

                        String order = jsonObj.getString("d");
                        String receiveBox = jsonObj.getString("e");
                        jsonObj.getString("f");

                        String title = getResources().getString(R.string.str_fragment1_1155);
                        String msgFormat = getResources().getString(R.string.str_fragment1_1156);

                        // Placeholders are filled in this order: the box from "e", then the order
                        // from "d".
                        String message = ResourceStringUtil.replacePlaceholders(msgFormat, new String[] {receiveBox, order});

                        intent.setAction("com.zalriza.dkp.al.android.common.receiver");
                        intent.putExtra("RECEIVER_TYPE", "PUSH_NOTICE");
                        intent.putExtra("RECEIVER_TITLE", title);
                        intent.putExtra("MESSAGE", message);
                        sendBroadcast(intent);
                    }
                    break;
                    case "5": {

                        JSONObject jsonObj = new JSONObject(json);

                        String order = jsonObj.getString("d");
                        String sendBox = jsonObj.getString("e");
                        String code = jsonObj.getString("f");

                        String title = getResources().getString(R.string.str_fragment1_1157);
                        String msgFormat = getResources().getString(R.string.str_fragment1_1158);

                        String message = ResourceStringUtil.replacePlaceholders(msgFormat, new String[] {sendBox, order});

                        intent.setAction("com.zalriza.dkp.al.android.common.receiver");
                        intent.putExtra("RECEIVER_TYPE", "PUSH_NOTICE");
                        intent.putExtra("RECEIVER_TITLE", title);
                        intent.putExtra("MESSAGE", message);
                        sendBroadcast(intent);

                        // Type "5" also sends its "f" value to two screen receivers, each wrapped
                        // in an ObjParcelable inside a Bundle under KEY_BUNDLE_PARAM.
                        ObjParcelable param = new ObjParcelable();
                        param.command = "BOOKMARK_UPDATE_KEY_ACCEPT";
                        param.data = code;

                        Bundle bundle = new Bundle();
                        bundle.putParcelable("KEY_PARCELABLE_PARAM", param);

                        Intent updateIntent = new Intent();
                        updateIntent.setAction("com.zalriza.dkp.al.android.each.receiver.allmybox");
                        updateIntent.putExtra("Type", "BOOKMARK_UPDATE");
                        updateIntent.putExtra("KEY_BUNDLE_PARAM", bundle);
                        sendBroadcast(updateIntent);

                        // This receiver takes the code through type and value instead of command
                        // and data.
                        ObjParcelable param2 = new ObjParcelable();
                        param2.type = "BOXCODEINFO_UPDATE_KEY_ACCEPT";
                        param2.value = code;

                        Bundle bundle2 = new Bundle();
                        bundle2.putParcelable("KEY_PARCELABLE_PARAM", param2);

                        Intent updateIntent2 = new Intent();
                        updateIntent2.setAction("com.zalriza.dkp.al.android.each.receiver.boxcodeinfo");
                        updateIntent2.putExtra("Type", "BOXCODEINFO_UPDATE");
                        updateIntent2.putExtra("KEY_BUNDLE_PARAM", bundle2);
                        sendBroadcast(updateIntent2);

                    }
                    break;
                    case "6": {

                        JSONObject jsonObj = new JSONObject(json);

                        String order = jsonObj.getString("d");
                        String sendBox = jsonObj.getString("e");

                        String title = getResources().getString(R.string.str_fragment1_1159);
                        String msgFormat = getResources().getString(R.string.str_fragment1_1160);

                        String message = ResourceStringUtil.replacePlaceholders(msgFormat, new String[] {sendBox, order});

                        intent.setAction("com.zalriza.dkp.al.android.common.receiver");
                        intent.putExtra("RECEIVER_TYPE", "PUSH_NOTICE");
                        intent.putExtra("RECEIVER_TITLE", title);
                        intent.putExtra("MESSAGE", message);
                        sendBroadcast(intent);
                    }
                    break;
                }
            } catch (Exception ex) {

                // A missing key or malformed JSON drops only this event's notice; processResult
                // goes on with the next event.
                ex.printStackTrace();
            }
        }
    }
}
