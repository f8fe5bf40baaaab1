/*
 * Runs screen-specific request building and file work on one background thread and hands each
 * finished request back to the owning activity on its UI thread. enqueue stamps each request with
 * a millisecond timestamp key, records that key in pendingKeys, and pushes the request onto a
 * stack that the worker drains newest first, sleeping on the stack's monitor while it is empty.
 * For each popped entry whose key is found in pendingKeys, process picks a method on the request's
 * target from its target name and action string, and stores the value or the caught exception in
 * the same request object. ViewDisplayerAct then calls the matching result callback on the
 * activity passed to the constructor. The worker starts on the first dispatch and ends when stop
 * interrupts it.
 */
package com.zalriza.dkp.al.android.x.co.qt;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.x.X000Activity;
import com.zalriza.dkp.al.android.x.X001.XFragAddr;
import com.zalriza.dkp.al.android.x.X001.XFragManage;
import com.zalriza.dkp.al.android.x.X001Activity;
import com.zalriza.dkp.al.android.x.X002Activity;
import com.zalriza.dkp.al.android.x.X005Activity;
import com.zalriza.dkp.al.android.x.X007Activity;
import com.zalriza.dkp.al.android.x.X011Activity;
import com.zalriza.dkp.al.android.x.X012Activity;
import com.zalriza.dkp.al.android.x.X013Activity;
import com.zalriza.dkp.al.android.x.X014Activity;
import com.zalriza.dkp.al.android.x.X016Activity;
import com.zalriza.dkp.al.android.x.X017Activity;
import com.zalriza.dkp.al.android.x.X018Activity;
import com.zalriza.dkp.al.android.x.X020Activity;
import com.zalriza.dkp.al.android.x.X021Activity;
import com.zalriza.dkp.al.android.x.X022Activity;
import com.zalriza.dkp.al.android.x.X023Activity;
import com.zalriza.dkp.al.android.x.X024Activity;
import com.zalriza.dkp.al.android.x.X025Activity;
import com.zalriza.dkp.al.android.x.X026Activity;
import com.zalriza.dkp.al.android.x.X027Activity;
import com.zalriza.dkp.al.android.x.X029Activity;
import com.zalriza.dkp.al.android.x.X030Activity;
import com.zalriza.dkp.al.android.x.X031Activity;
import com.zalriza.dkp.al.android.x.X032Activity;
import com.zalriza.dkp.al.android.x.X033Activity;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.WeakHashMap;

/**
 * One instance serves one activity or context: both are captured in the constructor and attached
 * to every request it queues, so the target names enqueued through an instance must be ones that
 * ViewDisplayerAct can deliver to that activity's type. The worker is a single Thread object that
 * dispatch starts only while it is still NEW, so after it has ended, enqueue keeps pushing entries
 * but no thread pops them.
 */
public class XQueThread {

    /**
     * Activity from the constructor. It is copied into every ActionInfo and becomes the object
     * whose result callback ViewDisplayerAct casts and calls, so when it is null the work still
     * runs but no result is delivered.
     */
    private Activity activity = null;
    /**
     * Context from the constructor. It is used to build utility only when activity is null, and is
     * carried into each ActionInfo and ViewDisplayerAct.
     */
    private Context context = null;
    /**
     * The no-argument Handler constructor binds to the Looper of the thread running the
     * constructor and throws if that thread has none, so an instance has to be created on a Looper
     * thread such as the main thread.
     */
    private Handler handler = new Handler();
    /**
     * Maps each pending key to itself. enqueue writes on the caller's thread while the worker
     * reads, which is why the map is wrapped with Collections.synchronizedMap; the worker runs an
     * entry only when the lookup of its key returns an equal string.
     */
    private Map<String, String> pendingKeys = Collections.synchronizedMap(new WeakHashMap<String, String>());
    /**
     * Pattern yields 17 digits: four for the year, two each for month, day, hour, minute and
     * second, and three for milliseconds; a time of 09:05:07.042 supplies the last nine digits
     * 090507042. Two enqueue calls in the same millisecond produce equal keys.
     */
    private SimpleDateFormat idFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.KOREA);

    /**
     * Built from activity when present, otherwise from context; stays null when both constructor
     * arguments are null.
     */
    private Utility utility = null;
    private boolean cancelled = false;
    /**
     * Shared by callers of dispatch and by the worker; every push, pop and wait is done while
     * holding the monitor of its items stack.
     */
    ActionQueue actionQueue = new ActionQueue();
    /**
     * Created with the instance but not started here; dispatch starts it when the first request
     * arrives.
     */
    Doit worker = new Doit();

    /**
     * Holds waiting requests in a Stack, whose pop returns the most recently pushed entry, so when
     * several requests wait the newest one runs first and the oldest runs last.
     */
    class ActionQueue {
        /**
         * Doubles as the lock and the wait/notify object that links dispatch to the worker.
         */
        private Stack<ActionInfo> items = new Stack<ActionInfo>();

        /**
         * Removes each entry whose key matches. The index only advances when the entry at it is
         * kept, so after a removal the entry that slid into the same index is examined too: with
         * keys [A, A, B] and key A, index 0 loses A twice in a row, leaving [B], and then moves
         * past B.
         */
        public void removeByKey(String key) {
            int i = 0;
            while(i < items.size()) {
                if(items.get(i).key == key) items.remove(i);
                else i++;
            }
        }
    }

    /**
     * Pairs one request with its key and with the activity and context that its result will be
     * delivered to; the worker reads all four fields after popping it.
     */
    private class ActionInfo {
        public String key;
        public Activity activity;
        public Context context;
        public XQueThreadInfoObj info;

        /**
         * Plain field copy; the arguments arrive in a different order from the fields but each is
         * stored under its own name.
         */
        public ActionInfo(Activity activity, Context context, String key, XQueThreadInfoObj info) {
            this.key = key;
            this.activity = activity;
            this.context = context;
            this.info = info;
        }
    }

    /**
     * The single consumer of actionQueue. Each loop turn sleeps while the stack is empty, pops one
     * entry, runs it if its key is pending, posts the result to the UI thread, and then checks for
     * interruption.
     */
    class Doit extends Thread {
        /**
         * The thread ends in three ways: an interrupt while waiting throws InterruptedException
         * out of wait, an interrupt during work is seen by Thread.interrupted() after the entry
         * finishes, and any other exception that escapes the loop is swallowed by the outer catch,
         * which also ends the thread. Entries still on the stack at that point are never run.
         */
        public void run() {
            try {
                for(;;) {

                    // 실행할 작업이 없으면 wait
                    synchronized (actionQueue.items) {
                        // An if rather than a loop is enough here because the size is checked
                        // again before popping; a wake-up that finds the stack still empty skips
                        // the pop and goes round the loop to wait again.
                        if(actionQueue.items.size() == 0) {
                            // Waiting releases the monitor so dispatch can push and call
                            // notifyAll; if stop has interrupted the thread, this throws
                            // InterruptedException and run returns.
                            actionQueue.items.wait();
                        }
                    }

                    // 작업스택에서 작업을 실행
                    if(actionQueue.items.size() != 0) {

                        // pop item
                        ActionInfo act = null;
                        // Popping under the same monitor that dispatch pushes under keeps the pop
                        // from interleaving with a push; the entry taken is the newest one on the
                        // stack.
                        synchronized (actionQueue.items) {
                            act = actionQueue.items.pop();
                        }

                        // 실행
                        String key = pendingKeys.get(act.key);
                        // The entry runs only if its key is still in pendingKeys and maps to an
                        // equal string; otherwise it is dropped without any callback. enqueue
                        // always stores the key as its own value, so for keys it registered the
                        // equality holds whenever the key is present.
                        if (key != null && key.equals(act.key)) {
                            try {
                                XQueThreadInfoObj qti = act.info;
                                // process runs here on the worker thread before the activity is
                                // checked, so the work is done even when no activity will receive
                                // the result; the displayer holds the same request object that
                                // process filled in and returned.
                                ViewDisplayerAct displayer = new ViewDisplayerAct(act.activity, act.context, process(qti));
                                // runOnUiThread posts the displayer to the main thread because the
                                // worker is not that thread; the worker does not wait for delivery
                                // and goes straight on to the next entry.
                                if (act.activity != null) act.activity.runOnUiThread(displayer);
                            } catch (RuntimeException e) {
                                // A RuntimeException escaping process, such as a
                                // NullPointerException from a null target name or action, is
                                // printed and the entry is skipped without a callback; the loop
                                // keeps running.
                                e.printStackTrace();
                            }
                        }
                    }

                    // interrupt 되었으면 thread exit
                    if (Thread.interrupted()) break;
                }
            } catch(InterruptedException ie) {
            } catch(Exception e) {
            }
        }
    }

    /**
     * Only captures the activity and context and prepares the worker; no thread runs until the
     * first enqueue.
     */
    public XQueThread(Activity act, Context ctx) {
        activity = act;
        context = ctx;
        // Utility is built from the activity when one is given, and from the context only as the
        // fallback.
        if(activity != null) {
            utility = new Utility(activity);
        } else if(context != null) {
            utility = new Utility(context);
        }

        // NORM_PRIORITY is 5, so the worker runs at 4, one step below ordinary threads.
        // setPriority is applied before start, while the thread is still NEW.
        worker.setPriority(Thread.NORM_PRIORITY - 1);
    }

    /**
     * Returns at once; the result reaches the constructor's activity later through its callback on
     * the UI thread. The request always uses this instance's activity and context, never ones
     * taken from info.
     */
    public void enqueue(XQueThreadInfoObj info) {
        // The key is the current time to the millisecond, formatted by idFormat into 17 digits.
        Date d = new Date();
        String key = idFormat.format(d);

        // The key is registered before the entry is pushed, so by the time the worker can pop the
        // entry its pending lookup already succeeds.
        pendingKeys.put(key, key);
        dispatch(activity, context, key, info);
    }

    /**
     * Order matters: existing entries with the key are removed first, then the new entry is pushed
     * and the worker woken, and only after that is the worker started if it has never run.
     */
    private void dispatch(Activity act, Context cxt, String key, XQueThreadInfoObj info) {
        // Removes earlier stacked entries with this key before the new one is added.
        actionQueue.removeByKey(key);

        ActionInfo newAct = new ActionInfo(act, cxt, key, info);
        // Pushing and calling notifyAll inside one block means the worker cannot test the size and
        // start waiting between the two, so the wake-up is not lost; notifyAll also throws
        // IllegalMonitorStateException unless the monitor is held.
        synchronized (actionQueue.items) {
            actionQueue.items.push(newAct);
            actionQueue.items.notifyAll();
        }

        // Starting only from the NEW state avoids the IllegalThreadStateException that a second
        // start would throw. Once the worker has ended its state is TERMINATED, so this line does
        // nothing and pushed entries wait on the stack without a thread to run them.
        if(worker.getState() == Thread.State.NEW) worker.start();
    }

    /**
     * Interrupts the worker. If it is waiting, wait throws and run returns; if it is inside
     * process, the current entry finishes, its result is still posted to the UI thread, and the
     * loop then breaks on the interrupted check. Any exception from interrupt is ignored.
     */
    public void stop() {

        // thread stop
        try {
            worker.interrupt();
        } catch ( Exception e){}
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * Fills in the request and returns the same object. The outer switch on the target name picks
     * a screen and an if-chain on the action picks one method on qti.target, cast to that screen's
     * type. Each call has its own try, so a failing method or a wrong cast is recorded with
     * setError and the request is still delivered. A target name or action with no branch leaves
     * the request unchanged, and it is still passed to the callback.
     */
    private XQueThreadInfoObj process(XQueThreadInfoObj qti) {
        // A switch on a String throws NullPointerException when the value is null; that escapes
        // process and is caught in the worker, so such a request gets no callback.
        switch(qti.getTargetName()) {
            case "X000Activity":
                // Each branch calls getAction() again; a null action throws NullPointerException
                // outside the inner try blocks, which also escapes process to the worker's catch.
                if(qti.getAction().equals("CHECK_INSTALLID")) {
                    try {
                        qti.result = ((X000Activity)qti.target).createInstallIdRequest();
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                } else if(qti.getAction().equals("CHECK_GOOGLE_ADID")) {
                    try {
                        // This action and CHECK_CLIENT_IP pass their value through setResult,
                        // while the other X000Activity actions assign the result field directly.
                        qti.setResult(((X000Activity)qti.target).fetchAdvertisingId());
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                } else if(qti.getAction().equals("CHECK_CLIENT_IP")) {
                    try {
                        qti.setResult(((X000Activity)qti.target).fetchClientIpInfo());
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                } else if(qti.getAction().equals("SEND_DEVICEINFO")) {
                    try {
                        qti.result = ((X000Activity)qti.target).createDeviceInfoRequest();
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                } else if(qti.getAction().equals("LOGIN")) {
                    try {
                        qti.result = ((X000Activity)qti.target).createLoginRequest();
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }

                } else if(qti.getAction().equals("RESTORE")) {
                    try {
                        qti.result = ((X000Activity)qti.target).createRestoreRequest();
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                } else if(qti.getAction().equals("CHECK_UPDATE")) {
                    try {
                        qti.result = ((X000Activity)qti.target).createUpdateCheckRequest();
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                }
                break;
            // Only CHECK_UPDATE is handled for this target; any other action leaves the request as
            // it came in.
            case "X001Activity":
                if(qti.getAction().equals("CHECK_UPDATE")) {
                    try {
                        qti.result = ((X001Activity)qti.target).buildUpdateRequest();
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                }
                break;
            case "X002Activity":
                // Five authentication actions map one to one onto X002Activity methods, none of
                // which takes an argument from the request.
                if(qti.getAction().equals("GETAUTHCODE_EMAIL")) {
                    try {
                        qti.result = ((X002Activity)qti.target).createAuthCodeRequest();
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                } else if(qti.getAction().equals("SENDAUTHCODE_EMAIL")) {
                    try {
                        qti.result = ((X002Activity)qti.target).buildVerifyCodeRequest();
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                } else if(qti.getAction().equals("GETAUTHCODE_SMS")) {
                    try {
                        qti.result = ((X002Activity)qti.target).buildRestoreInfoRequest();
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                } else if(qti.getAction().equals("SENDAUTHCODE_SMS")) {
                    try {
                        qti.result = ((X002Activity)qti.target).buildSubmitCodeRequest();
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                } else if(qti.getAction().equals("RESTORE")) {
                    try {
                        qti.result = ((X002Activity)qti.target).buildRestoreRequest();
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                }
                break;
            // XFragManage and XFragAddr are the two targets here whose class names come from the
            // X001 package; their results are delivered through X001Activity in ViewDisplayerAct.
            case "XFragManage":
                if(qti.getAction().equals("GET_LIST")) {
                    try {
                        qti.result = ((XFragManage)qti.target).buildListRequest();
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                } else if(qti.getAction().equals("GET_LIST_UP")) {
                    try {
                        qti.result = ((XFragManage)qti.target).buildRefreshRequest();
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                } else if(qti.getAction().equals("REMOVE")) {
                    try {
                        // Unlike the list actions, REMOVE hands the whole request object to its
                        // method.
                        qti.result = ((XFragManage)qti.target).buildRemoveRequest(qti);
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                }
                break;
            case "X005Activity":
                // GET_DATA takes no argument, while the 17 decrypt actions below share one method
                // that receives the whole request, which gives that method access to the action
                // string.
                if(qti.getAction().equals("GET_DATA")) {
                    try {
                        qti.result = ((X005Activity)qti.target).createBoxDataRequest();
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                } else if(qti.getAction().equals("DECRYPT_TEXT")
                        || qti.getAction().equals("DECRYPT_IMAGE")
                        || qti.getAction().equals("DECRYPT_PDF")
                        || qti.getAction().equals("DECRYPT_VIDEO")
                        || qti.getAction().equals("DECRYPT_AUDIO")
                        || qti.getAction().equals("DECRYPT_FILE")
                        || qti.getAction().equals("DECRYPT_TEXTFILE")
                        || qti.getAction().equals("DECRYPT_PDF_FROM_MS_WORDF")
                        || qti.getAction().equals("DECRYPT_PDF_FROM_MS_EXCEL")
                        || qti.getAction().equals("DECRYPT_PDF_FROM_MS_POWERPOINT")
                        || qti.getAction().equals("DECRYPT_PDF_FROM_HC_HWP")
                        || qti.getAction().equals("DECRYPT_PDF_FROM_CAD")
                        || qti.getAction().equals("DECRYPT_MS_WORD")
                        || qti.getAction().equals("DECRYPT_MS_EXCEL")
                        || qti.getAction().equals("DECRYPT_MS_POWERPOINT")
                        || qti.getAction().equals("DECRYPT_HC_HWP")
                        || qti.getAction().equals("DECRYPT_CAD")) {
                    try {
                        qti.result = ((X005Activity)qti.target).fetchDecryptedContent(qti);
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                } else if(qti.getAction().equals("DESTROY")) {
                    try {
                        qti.result = ((X005Activity)qti.target).createDestroyRequest();
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                } else if(qti.getAction().equals("SETSHARE")) {
                    // SETSHARE calls its method without assigning a result, so the result field
                    // keeps whatever value it held when the request was enqueued.
                    try {
                        ((X005Activity)qti.target).prepareShare();
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                } else if(qti.getAction().equals("TRUST")) {
                    try {
                        qti.result = ((X005Activity)qti.target).createTrustRequest();
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                } else if(qti.getAction().equals("UNTRUST")) {
                    try {
                        qti.result = ((X005Activity)qti.target).createUntrustRequest();
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                } else if(qti.getAction().equals("REQUESTKEY")) {
                    try {
                        qti.result = ((X005Activity)qti.target).createKeyRequest();
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                } else if(qti.getAction().equals("ACCEPT_REQUESTKEY")) {
                    try {
                        // param is cast to X005Activity.CallThreadParam inside the try, so a param
                        // of another type becomes a ClassCastException recorded through setError.
                        qti.result = ((X005Activity)qti.target).buildAcceptKeyRequest((X005Activity.CallThreadParam)qti.param);
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                }
                break;
            case "X007Activity":
                // All four X007Activity actions pass the whole request to their method.
                if(qti.getAction().equals("GET_BOXINGTOKEN")) {
                    try {
                        qti.result = ((X007Activity)qti.target).createTokenRequest(qti);
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                } else if(qti.getAction().equals("ENCRYPT")) {
                    try {
                        qti.result = ((X007Activity)qti.target).createEncryptRequest(qti);
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                } else if(qti.getAction().equals("SET_AUTH")) {
                    try {
                        qti.result = ((X007Activity)qti.target).createSetAuthRequest(qti);
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                } else if(qti.getAction().equals("VIDEO_COMPRESS")) {
                    try {
                        qti.result = ((X007Activity)qti.target).compressVideo(qti);
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                }
                break;
            case "X011Activity":
                // The same three actions, GET_BOXINGTOKEN, ENCRYPT and SET_AUTH, appear for X007,
                // X011, X013, X014, X023 and X024, each routed to that screen's own method names.
                if(qti.getAction().equals("GET_BOXINGTOKEN")) {
                    try {
                        qti.result = ((X011Activity)qti.target).createBoxingTokenRequest(qti);
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                } else if(qti.getAction().equals("ENCRYPT")) {
                    try {
                        qti.result = ((X011Activity)qti.target).createEncryptRequest(qti);
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                } else if(qti.getAction().equals("SET_AUTH")) {
                    try {
                        qti.result = ((X011Activity)qti.target).createSetAuthRequest(qti);
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                }
                break;
            case "X012Activity":
                // Mirrors the X005Activity case with the same action strings, including the same
                // 17 decrypt actions, routed to X012Activity's own method names.
                if(qti.getAction().equals("GET_DATA")) {
                    try {
                        qti.result = ((X012Activity) qti.target).buildGetDataRequest();
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                } else if(qti.getAction().equals("DECRYPT_TEXT")
                        || qti.getAction().equals("DECRYPT_IMAGE")
                        || qti.getAction().equals("DECRYPT_PDF")
                        || qti.getAction().equals("DECRYPT_VIDEO")
                        || qti.getAction().equals("DECRYPT_AUDIO")
                        || qti.getAction().equals("DECRYPT_FILE")
                        || qti.getAction().equals("DECRYPT_TEXTFILE")
                        || qti.getAction().equals("DECRYPT_PDF_FROM_MS_WORDF")
                        || qti.getAction().equals("DECRYPT_PDF_FROM_MS_EXCEL")
                        || qti.getAction().equals("DECRYPT_PDF_FROM_MS_POWERPOINT")
                        || qti.getAction().equals("DECRYPT_PDF_FROM_HC_HWP")
                        || qti.getAction().equals("DECRYPT_PDF_FROM_CAD")
                        || qti.getAction().equals("DECRYPT_MS_WORD")
                        || qti.getAction().equals("DECRYPT_MS_EXCEL")
                        || qti.getAction().equals("DECRYPT_MS_POWERPOINT")
                        || qti.getAction().equals("DECRYPT_HC_HWP")
                        || qti.getAction().equals("DECRYPT_CAD")) {
                    try {
                        qti.result = ((X012Activity)qti.target).downloadBoxContents(qti);
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                } else if(qti.getAction().equals("DESTROY")) {
                    try {
                        qti.result = ((X012Activity)qti.target).buildDestroyRequest();
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                } else if(qti.getAction().equals("SETSHARE")) {
                    // As with X005Activity, SETSHARE here leaves the result field untouched.
                    try {
                        ((X012Activity)qti.target).setupShare();
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                } else if(qti.getAction().equals("TRUST")) {
                    try {
                        qti.result = ((X012Activity)qti.target).buildTrustRequest();
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                } else if(qti.getAction().equals("UNTRUST")) {
                    try {
                        qti.result = ((X012Activity)qti.target).buildUntrustRequest();
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                } else if(qti.getAction().equals("REQUESTKEY")) {
                    try {
                        qti.result = ((X012Activity)qti.target).buildRequestKeyRequest();
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                } else if(qti.getAction().equals("ACCEPT_REQUESTKEY")) {
                    try {
                        // The param cast uses X012Activity.CallThreadParam, the nested type of
                        // this screen, not the X005Activity one.
                        qti.result = ((X012Activity)qti.target).buildAcceptKeyRequest((X012Activity.CallThreadParam)qti.param);
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                }
                break;
            case "X013Activity":
                if(qti.getAction().equals("GET_BOXINGTOKEN")) {
                    try {
                        qti.result = ((X013Activity)qti.target).buildTokenRequest(qti);
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                } else if(qti.getAction().equals("ENCRYPT")) {
                    try {
                        qti.result = ((X013Activity)qti.target).buildEncryptRequest(qti);
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                } else if(qti.getAction().equals("SET_AUTH")) {
                    try {
                        qti.result = ((X013Activity)qti.target).buildBoxRequest(qti);
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                }
                break;
            case "X014Activity":
                if(qti.getAction().equals("GET_BOXINGTOKEN")) {
                    try {
                        qti.result = ((X014Activity)qti.target).buildKeyRequest(qti);
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                } else if(qti.getAction().equals("ENCRYPT")) {
                    try {
                        qti.result = ((X014Activity)qti.target).buildFileRequest(qti);
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                } else if(qti.getAction().equals("SET_AUTH")) {
                    try {
                        qti.result = ((X014Activity)qti.target).buildBoxRequest(qti);
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                }
                break;
            case "X016Activity":
                // Only the two list actions are handled for X016Activity.
                if(qti.getAction().equals("GET_LIST")) {
                    try {
                        qti.result = ((X016Activity)qti.target).buildListRequest();
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                } else if(qti.getAction().equals("GET_LIST_UP")) {
                    try {
                        qti.result = ((X016Activity)qti.target).buildUpRequest();
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                }
                break;
            case "X017Activity":
                if(qti.getAction().equals("GET_DATA")) {
                    try {
                        qti.result = ((X017Activity)qti.target).createGetDataRequest();
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                }
                break;
            case "X018Activity":
                if(qti.getAction().equals("GET_DATA")) {
                    try {
                        qti.result = ((X018Activity)qti.target).createAccountSearchRequest();
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                }
                break;
            case "X020Activity":
                if(qti.getAction().equals("GET_DATA")) {
                    try {
                        qti.result = ((X020Activity)qti.target).createGetDataRequest();
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                } else if(qti.getAction().equals("SEND_DATA")) {
                    try {
                        qti.result = ((X020Activity)qti.target).createSendDataRequest();
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                }
                break;
            case "X021Activity":
                // The builders chosen for GET_LIST and GET_LIST_UP differ by screen: here GET_LIST
                // goes to createNewerListRequest, while X022Activity sends GET_LIST to
                // createOlderListRequest.
                if(qti.getAction().equals("GET_LIST")) {
                    try {
                        qti.result = ((X021Activity)qti.target).createNewerListRequest();
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                } else if(qti.getAction().equals("GET_LIST_UP")) {
                    try {
                        qti.result = ((X021Activity)qti.target).createOlderListRequest();
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                } else if(qti.getAction().equals("CHECK_UPDATE")) {
                    try {
                        qti.result = ((X021Activity)qti.target).createVersionCheckRequest();
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                }
                break;
            case "X022Activity":
                // GET_LIST maps to createOlderListRequest and GET_LIST_UP to
                // createNewerListRequest for this screen.
                if(qti.getAction().equals("GET_LIST")) {
                    try {
                        qti.result = ((X022Activity)qti.target).createOlderListRequest();
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                } else if(qti.getAction().equals("GET_LIST_UP")) {
                    try {
                        qti.result = ((X022Activity)qti.target).createNewerListRequest();
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                } else if(qti.getAction().equals("ACCEPT_REQUESTKEY")) {
                    try {
                        // ACCEPT_REQUESTKEY exists for X005, X012 and X022, each casting param to
                        // its own CallThreadParam type.
                        qti.result = ((X022Activity)qti.target).createAcceptRequest((X022Activity.CallThreadParam)qti.param);
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                }
                break;
            case "X023Activity":
                if(qti.getAction().equals("GET_BOXINGTOKEN")) {
                    try {
                        qti.result = ((X023Activity)qti.target).createBoxingTokenRequest(qti);
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                } else if(qti.getAction().equals("ENCRYPT")) {
                    try {
                        qti.result = ((X023Activity)qti.target).createEncryptRequest(qti);
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                } else if(qti.getAction().equals("SET_AUTH")) {
                    try {
                        qti.result = ((X023Activity)qti.target).createSetAuthRequest(qti);
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                }
                break;
            case "X024Activity":
                if(qti.getAction().equals("GET_BOXINGTOKEN")) {
                    try {
                        qti.result = ((X024Activity)qti.target).buildTokenRequest(qti);
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                } else if(qti.getAction().equals("ENCRYPT")) {
                    try {
                        qti.result = ((X024Activity)qti.target).buildEncryptRequest(qti);
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                } else if(qti.getAction().equals("SET_AUTH")) {
                    try {
                        qti.result = ((X024Activity)qti.target).buildSetAuthRequest(qti);
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                }
                break;
            case "XFragAddr":
                // GROUP_ADD and GROUP_DELETE take their input from param cast to
                // XFragAddr.CallThreadParam; GET_DATA takes none.
                if(qti.getAction().equals("GET_DATA")) {
                    try {
                        qti.result = ((XFragAddr)qti.target).createGetDataRequest();
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                } else if(qti.getAction().equals("GROUP_ADD")) {
                    try {
                        qti.result = ((XFragAddr)qti.target).createGroupAddRequest((XFragAddr.CallThreadParam)qti.param);
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                } else if(qti.getAction().equals("GROUP_DELETE")) {
                    try {
                        qti.result = ((XFragAddr)qti.target).createGroupDeleteRequest((XFragAddr.CallThreadParam)qti.param);
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                }
                break;
            case "X025Activity":
                // Four of the six X025Activity actions read param as X025Activity.CallThreadParam;
                // GET_DATA and GET_GROUP take no argument.
                if(qti.getAction().equals("GET_DATA")) {
                    try {
                        qti.result = ((X025Activity)qti.target).createMemberListRequest();
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                } else if(qti.getAction().equals("ACCOUNTADD")) {
                    try {
                        qti.result = ((X025Activity)qti.target).buildAccountAddRequest((X025Activity.CallThreadParam)qti.param);
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                } else if(qti.getAction().equals("ACCOUNTDELETE")) {
                    try {
                        qti.result = ((X025Activity)qti.target).buildAccountDeleteRequest((X025Activity.CallThreadParam)qti.param);
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                } else if(qti.getAction().equals("GET_GROUP")) {
                    try {
                        qti.result = ((X025Activity)qti.target).buildGetGroupRequest();
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                } else if(qti.getAction().equals("GROUPMOVE")) {
                    try {
                        qti.result = ((X025Activity)qti.target).buildGroupMoveRequest((X025Activity.CallThreadParam)qti.param);
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                } else if(qti.getAction().equals("GROUPCOPY")) {
                    try {
                        qti.result = ((X025Activity)qti.target).buildGroupCopyRequest((X025Activity.CallThreadParam)qti.param);
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                }
                break;
            case "X026Activity":
                if(qti.getAction().equals("GET_DATA")) {
                    try {
                        qti.result = ((X026Activity)qti.target).createContactListRequest();
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                } else if(qti.getAction().equals("GET_ACCOUNTDATA")) {
                    try {
                        // GET_ACCOUNTDATA is handled by requestAccountSearches with this screen's
                        // CallThreadParam.
                        qti.result = ((X026Activity)qti.target).requestAccountSearches((X026Activity.CallThreadParam)qti.param);
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                }
                break;
            case "X027Activity":
                if(qti.getAction().equals("GET_DATA")) {
                    try {
                        qti.result = ((X027Activity)qti.target).createAccountSearchRequest();
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                }
                break;
            case "X029Activity":
                if(qti.getAction().equals("GETAUTHCODE_EMAIL")) {
                    try {
                        qti.result = ((X029Activity)qti.target).createAuthCodeRequest();
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                } else if(qti.getAction().equals("SENDAUTHCODE_EMAIL")) {
                    try {
                        qti.result = ((X029Activity)qti.target).createVerifyRequest();
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                } else if(qti.getAction().equals("REG")) {
                    // REG is the only X029Activity action that reads param.
                    try {
                        qti.result = ((X029Activity)qti.target).createRegRequest((X029Activity.CallThreadParam)qti.param);
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                }
                break;
            case "X030Activity":
                if(qti.getAction().equals("UPDATE_PIC")) {
                    try {
                        // X030Activity and X031Activity both use a method named buildRequest, each
                        // with its own CallThreadParam type and a single action.
                        qti.result = ((X030Activity)qti.target).buildRequest((X030Activity.CallThreadParam)qti.param);
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                }
                break;
            case "X031Activity":
                if(qti.getAction().equals("UPDATE_NAME")) {
                    try {
                        qti.result = ((X031Activity)qti.target).buildRequest((X031Activity.CallThreadParam)qti.param);
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                }
                break;
            case "X032Activity":
                if(qti.getAction().equals("CHANGE_PASSWORD")) {
                    try {
                        // CHANGE_PASSWORD and WITHDRAW below each form a one-action case that
                        // reads its input from param.
                        qti.result = ((X032Activity)qti.target).createChangePasswordRequest((X032Activity.CallThreadParam)qti.param);
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                }
                break;
            case "X033Activity":
                if(qti.getAction().equals("WITHDRAW")) {
                    try {
                        qti.result = ((X033Activity)qti.target).createWithdrawRequest((X033Activity.CallThreadParam)qti.param);
                    } catch (Exception e) {
                        e.printStackTrace();
                        qti.setError(e);
                    }
                }
                break;
        }
        // The returned object is the same instance that came in, now holding a result or an error,
        // or neither if no branch matched or SETSHARE ran.
        return qti;
    }

    // Switches to main thread from worker thread and requests to display data into the related view.
    class ViewDisplayerAct implements Runnable {
        /**
         * The activity taken from the ActionInfo, which is the one given to the XQueThread
         * constructor, not qti.target.
         */
        private Activity activity = null;
        private Context context = null;
        /**
         * The request after process has filled it in; the callback receives this same object.
         */
        private XQueThreadInfoObj info;

        /**
         * Built on the worker thread and posted to the UI thread, so its fields are set before run
         * is called.
         */
        public ViewDisplayerAct(Activity activity, Context context, XQueThreadInfoObj object) {
            this.activity = activity;
            this.context = context;
            info = object;
        }

        /**
         * Runs on the main thread. The callback is chosen by the request's target name and invoked
         * on the stored activity cast to the screen type; if the activity is of another type, the
         * ClassCastException is printed and the result is not delivered.
         */
        public void run() {
            try {
                // With no activity there is nothing to call, and the result that process computed
                // is discarded.
                if (activity != null) {
                    // Each of the 27 target names that process handles has a branch here, and a
                    // name with none falls through with no callback. XFragManage and XFragAddr
                    // both go to X001Activity.dispatchThreadResult, so those requests have to come
                    // through an instance built with that activity, while the X001Activity target
                    // itself goes to onUpdateResponse.
                    if (info.getTargetName().equals("X000Activity")) {
                        ((X000Activity) activity).onTaskResult(info);
                    } else if (info.getTargetName().equals("X002Activity")) {
                        ((X002Activity) activity).onRequestResult(info);
                    } else if (info.getTargetName().equals("XFragManage")) {
                        ((X001Activity) activity).dispatchThreadResult(info);
                    } else if (info.getTargetName().equals("X005Activity")) {
                        ((X005Activity) activity).handleResult(info);
                    } else if (info.getTargetName().equals("X007Activity")) {
                        ((X007Activity) activity).onQueueResult(info);
                    } else if (info.getTargetName().equals("X011Activity")) {
                        ((X011Activity) activity).onQueueResult(info);
                    } else if (info.getTargetName().equals("X012Activity")) {
                        ((X012Activity) activity).onTaskResult(info);
                    } else if (info.getTargetName().equals("X013Activity")) {
                        ((X013Activity) activity).onQueueResult(info);
                    } else if (info.getTargetName().equals("X014Activity")) {
                        ((X014Activity) activity).onQueResult(info);
                    } else if (info.getTargetName().equals("X016Activity")) {
                        ((X016Activity) activity).onQueueResult(info);
                    } else if (info.getTargetName().equals("X017Activity")) {
                        ((X017Activity) activity).onQueResult(info);
                    } else if(info.getTargetName().equals("X018Activity")) {
                        ((X018Activity) activity).onDataResult(info);
                    } else if(info.getTargetName().equals("X001Activity")) {
                        ((X001Activity) activity).onUpdateResponse(info);
                    } else if(info.getTargetName().equals("X020Activity")) {
                        ((X020Activity) activity).onTaskResult(info);
                    } else if(info.getTargetName().equals("X021Activity")) {
                        ((X021Activity) activity).onRequestResult(info);
                    } else if(info.getTargetName().equals("X022Activity")) {
                        ((X022Activity) activity).handleQueueResult(info);
                    } else if(info.getTargetName().equals("X023Activity")) {
                        ((X023Activity) activity).onQueueResult(info);
                    } else if(info.getTargetName().equals("X024Activity")) {
                        ((X024Activity) activity).onQueueResult(info);
                    } else if(info.getTargetName().equals("XFragAddr")) {
                        ((X001Activity) activity).dispatchThreadResult(info);
                    } else if(info.getTargetName().equals("X025Activity")) {
                        ((X025Activity) activity).handleResult(info);
                    } else if(info.getTargetName().equals("X026Activity")) {
                        ((X026Activity) activity).handleThreadResult(info);
                    } else if(info.getTargetName().equals("X027Activity")) {
                        ((X027Activity) activity).onQueResult(info);
                    } else if(info.getTargetName().equals("X029Activity")) {
                        ((X029Activity) activity).onQueThreadResult(info);
                    } else if(info.getTargetName().equals("X030Activity")) {
                        ((X030Activity) activity).onQueThreadResult(info);
                    } else if(info.getTargetName().equals("X031Activity")) {
                        ((X031Activity) activity).onQueThreadResult(info);
                    } else if(info.getTargetName().equals("X032Activity")) {
                        ((X032Activity) activity).onQueueResult(info);
                    } else if(info.getTargetName().equals("X033Activity")) {
                        ((X033Activity) activity).onQueueResult(info);
                    }
                }
            } catch (Exception e) {
                // Exceptions thrown by a callback are printed and kept inside this runnable
                // instead of propagating out of the UI-thread task.
                e.printStackTrace();
            }
        }
    }
}
