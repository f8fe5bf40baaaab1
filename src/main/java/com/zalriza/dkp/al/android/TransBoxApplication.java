/*
 * Acts as the process-wide Android application. onCreate stores the object in static fields, reads
 * the saved protection status and the EasyBox app selection, builds the TransBoxAl core and the
 * TB01App session holder, and starts chat when Firebase already has a signed-in user. Building the
 * core also starts a background thread that queries phone contacts and hands them to the core, and
 * a pair of counters lets hasContactsChanged compare the current count with the one recorded at
 * that load. Settings live in three SharedPreferences files: the static prefs file named by
 * Constant.transboxKey, the TRANSBOXAPPLICATION file behind getPrefs(), and the EASYBOX file, so a
 * key written through one file is not visible through another. Many static fields carry screen,
 * share and file state between activities, and the redirect helpers choose a start screen
 * depending on whether the core and its PKI exist.
 */
package com.zalriza.dkp.al.android;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.projection.MediaProjection;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.zalriza.dkp.al.android.chat.core.ChatManager;
import com.zalriza.dkp.al.android.chat.core.users.models.ChatUser;
import com.zalriza.dkp.al.android.chat.core.users.models.IChatUser;
import com.zalriza.dkp.al.android.chat.ui.ChatUI;
import com.zalriza.dkp.al.android.chat.ui.contacts.activites.ChkIsNeedContactSyncActivity;
import com.zalriza.dkp.al.android.chat.ui.conversations.listeners.OnNewConversationClickListener;
import com.zalriza.dkp.al.android.chat.ui.messages.listeners.OnMessageClickListener;
import com.zalriza.dkp.al.android.common.Constant;
import com.zalriza.dkp.al.android.common.popup.PopupNoti;
import com.zalriza.dkp.al.android.common.pushcheck.PushCheckService;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.easybox.EasyBox;
import com.zalriza.dkp.al.android.eversafe.SessionTokenUpdateWorker;
import com.zalriza.dkp.al.android.shortcut.MediaProjectionCapturer;
import com.zalriza.dkp.al.android.shortcut.ShortCutUI;
import com.zalriza.dkp.al.android.util.ScreenSize;
import com.zalriza.dkp.al.android.work.PhoneContact;
import com.zalriza.dkp.al.android.work.TransBoxConfigData;
import com.zalriza.dkp.al.android.work.TransBoxPki;
import com.zalriza.dkp.al.android.x.co.value.BoxGeneralInfo;
import com.zalriza.dkp.al.android.x.tb01.TB01App;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Extends MultiDexApplication so multidex is in place for the process. Most setters below write
 * with commit(), which writes to disk synchronously and blocks the calling thread until the write
 * finishes.
 */
public class TransBoxApplication extends MultiDexApplication {

    /**
     * Runs once per process, before any activity. The order of the steps matters: prefs is opened
     * through instance, so instance has to be assigned first, and initChatManager reads
     * appInstance, so appInstance is assigned just before that call.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        try {
            // If reading the target SDK fails, it falls back to 28, the value the static field
            // already starts with. The contact-permission checks compare this value against 26.
            targetSdkVersion = getApplicationContext().getApplicationInfo().targetSdkVersion;
        } catch (Exception e) {
            targetSdkVersion = 28;
        }

        prefs = instance.getSharedPreferences(Constant.transboxKey, Context.MODE_PRIVATE);

        String eversafeStatus = prefs.getString("EVERSAFE_STATUS", "");
        // The condition is true for every stored value except EVERSAFE_EVENT, including the empty
        // default. As a result, only that one value survives a restart, and every other state is
        // rewritten to EVERSAFE_NORMAL.
        if (eversafeStatus.equals("") || eversafeStatus.equals("EVERSAFE_NORMAL")
                || !eversafeStatus.equals("EVERSAFE_EVENT")) {
            prefs.edit().putString("EVERSAFE_STATUS", "EVERSAFE_NORMAL").commit();
            // Runs only in the reset branch, so a stored EVERSAFE_EVENT skips re-initialising the
            // Android id on this start.
            SessionTokenUpdateWorker.initAndroidId(instance);
        }

        try {
            Locale lcd = Locale.getDefault();
            lcd.getCountry();
            lcd.getLanguage();
        } catch (Exception e) {

        }

        // The window manager is captured once here for ScreenSize. getWindowManager() further down
        // asks the system again on each call and does not return this field.
        windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        screenSize = new ScreenSize(windowManager);

        //EasyBox
        Set<String> loadedSet = null;
        try {
            // A missing key, a missing file or a read failure leaves loadedSet null. The next
            // block treats null the same as an empty selection.
            loadedSet = getSharedPreferences("EASYBOX", Context.MODE_PRIVATE).getStringSet("KEY_WhichAppListSet", null);
        } catch (Exception e) {

        }

        try {
            // Rebuilds the static selectedApps map from the saved set, with each package name as
            // both key and value, so a lookup by package name returns that same name. A null or
            // empty set leaves the map existing but empty, not null. saveWhichAppList and
            // getWhichAppList repeat this same rebuild.
            if ((null != loadedSet) && (0 < loadedSet.size())) {
                if (null == selectedApps) {
                    selectedApps = new HashMap<String, String>();
                }
                selectedApps.clear();

                for (String selectedPackage : loadedSet) {
                    selectedApps.put(selectedPackage, selectedPackage);
                }
            } else {
                if (null == selectedApps) {
                    selectedApps = new HashMap<String, String>();
                }
                selectedApps.clear();
            }
        } catch (Exception e) {

        }

        boolean activeListener;
        try {
            // The EasyBox switch defaults to false when it is unset or unreadable. The next block
            // mirrors it into onWhichAppFlag as the string "true" or "false".
            activeListener = getSharedPreferences("EASYBOX", Context.MODE_PRIVATE).getBoolean("KEY_IsOnWhichApp", false);
        } catch (Exception e) {
            activeListener = false;
        }

        try {
            if (activeListener) {
                onWhichAppFlag = "true";
            } else {
                onWhichAppFlag = "false";
            }
        } catch (Exception e) {

        }

        // On a fresh process the core is still null at this point, so this builds it and starts
        // the contact query. The check stops an existing core from being replaced.
        if (!isTransBoxReady()) {
            initTransBoxAl();
        }

        try {
            // TB01App receives the files directory with a trailing separator. If the constructor
            // throws, tb01App stays null, and isLoggedOut() then reports true.
            tb01App = new TB01App(getFilesDir().getAbsolutePath() + File.separator);
        } catch (Exception e) {

        }

        appInstance = this;

        // Chat is only started when Firebase already has a signed-in user. Otherwise it stays off
        // until initChatManager is called again.
        initChatManager();

        // The notice poller's first alarm; each run of the poller registers the next one.
        PushCheckService.registerAlarm(this, "CHECK_INTERVAL_LONG");
    }

    /**
     * Builds a new TB01App over the same files directory. If the constructor throws, the
     * assignment never runs and the previous instance, together with its session, stays in place.
     */
    public void reinitTb01App() {
        try {
            tb01App = new TB01App(getFilesDir().getAbsolutePath() + File.separator);
        } catch (Exception e) {

        }
    }

    /**
     * onCreate sets both instance and appInstance to this, at different points. Code that runs
     * during onCreate sees instance set first, and appInstance only after the core and TB01App
     * have been built.
     */
    public static TransBoxApplication instance;
    public static String savedPicturePath = "";
    public static String userName = "";
    public static String deviceToken = "";

    /**
     * Stays 28 until onCreate reads the real target SDK level from the application info.
     */
    public static int targetSdkVersion = 28;

    private ScreenSize screenSize;
    private EasyBox easyBox = null;

    private WindowManager windowManager;

    public static TransBoxConfigData configData;

    private ShortCutUI shortCutUi = null;

    /**
     * Holds at most one capturer at a time. startMediaProjection stops and replaces it, and
     * stopMediaProjection stops it and sets the field to null.
     */
    private MediaProjectionCapturer projectionCapturer;

    private long lastSeenTime = 0;

    /**
     * Static fields like these keep box, share and file state for the life of the process, beyond
     * any single activity. They change only when code assigns them or the process restarts.
     */
    public static String pendingCode = "";
    public static ArrayList<String> boxIdList;
    public static String pendingSecret = "";
    public static ArrayList<String> savedDeletablePaths;
    public static String cachedCode = "";
    public static ArrayList<String> contactNames;
    public static String savedVideoPath = "";
    public static String savedCompressPath = "";
    public static String boxItems = "";
    public static String wrapperText = "";
    public static ArrayList<String> receiverList;
    public static String versionText = "";
    public static String tagValue = "";
    public static String boxPassword = "";
    public static String boxKey = "";
    public static ArrayList<String> senderList;
    public static String boxRecord = "";
    public static String savedVideoSourceFlag = "";
    public static String boxRegion = "";
    public static String boxPath = "";
    public static ArrayList<String> fileList;
    public static String savedThumbPath = "";
    public static String boxOwnerName = "";
    public static String boxTitle = "";
    /**
     * Mirrors the EasyBox switch as the string "true" or "false". It stays null until onCreate,
     * saveIsOnWhichApp or isOnWhichApp sets it.
     */
    public static String onWhichAppFlag;

    /**
     * These are key names for the getPrefs() file. The set stored under dataKeyOwnerListSetKey is
     * separate from the EASYBOX set that fills selectedApps.
     */
    private static String dataKeyOwnerListSetKey = "KEY_LastSelectedDataKeyOwnerListSet";
    private static String lastBoxLockTypeKey = "KEY_LastSelectedBoxLockType";
    private static String easyBoxPopupBoxingConfigNoSeeTimeKey = "KEY_LastEasyBoxPopupBoxingConfigNoSeeTime";
    private static String lastSelectedLifeEndKey = "KEY_LastSelectedLifeEnd";
    private static String shortUrlIncludeKey = "KEY_ShortUrlInclude";

    public static String boxMessage = "";
    public static String boxCreateTime = "";
    public static String boxExpireTime = "";
    public static String boxFileName = "";
    public static String boxFilePath = "";
    public static String boxFileSize = "";
    public static String boxLinkUrl = "";
    public static String boxShortUrl = "";
    public static String boxSenderName = "";
    public static String boxReceiverName = "";

    public static boolean chatOpened;
    public static boolean chatForeground;
    public static boolean chatNotified;

    /**
     * These three keys are read and written through the static prefs file, not through getPrefs().
     * The methods that use them therefore depend on onCreate having opened prefs.
     */
    public static String receivePushKey = "KEY_RECEIVE_PUSH";
    public static String receivePushChatKey = "KEY_RECEIVE_PUSH_CHAT";
    public static String pinLockKey = "KEY_PIN_LOCK";

    /**
     * Maps each package name chosen for EasyBox to itself. It is rebuilt from the EASYBOX
     * preferences file by onCreate, saveWhichAppList and getWhichAppList.
     */
    public static HashMap<String, String> selectedApps;

    private static String antiCameraKey = "KEY_AntiCamera";
    /**
     * pinLockTimeKey is stored in the getPrefs() file, while the pin-lock switch is stored in
     * prefs. This is why enablePinLock writes to both files.
     */
    private static String pinLockTimeKey = "KEY_LastPINLockSuccessTime";

    private static final String className = "com.zalriza.dkp.al.android.TransBoxApplication";

    public static TransBoxApplication appInstance;

    /**
     * onCreate opens this file using the name in Constant.transboxKey. It is a different file from
     * the one getPrefs() opens.
     */
    public static SharedPreferences prefs;

    /**
     * Hand-off state for share, send and link actions. The hasPending flags start false and the
     * strings start empty until some code assigns them.
     */
    public static String shareText = "";
    public static String shareSubject = "";
    public static boolean hasPendingShare;
    public static boolean hasPendingOpen;
    public static boolean hasPendingNotice;
    public static boolean hasPendingLink;
    public static String extraLabel = "KREEEEE";
    public static String shareUri = "";
    public static String shareType = "";
    public static String shareFileName = "";
    public static String shareFilePath = "";
    public static String shareMimeType = "";
    public static ArrayList<String> shareUriList;
    public static String sendTitle = "";
    public static String sendBody = "";
    public static String sendTarget = "";
    public static String sendType = "";
    public static ArrayList<String> sendTargetList;
    public static String linkUrl = "";
    public static String linkTitle = "";
    public static String linkCode = "";
    public static String linkType = "";

    private long timeoutMillis = 15000;
    private String pendingFirst = "";
    private String pendingSecond = "";
    /**
     * For both contact counters, -1 means unknown. loadPhoneContacts stores the latest cursor
     * count in contactCount, and syncContactCount copies it into contactCountBefore, the baseline
     * that hasContactsChanged compares against.
     */
    private int contactCountBefore = -1;
    private int contactCount = -1;
    private String tempFirst = "";
    private String tempSecond = "";
    private String tempThird = "";
    private String tempN = "";

    /**
     * Created together with the application object, so it is bound to the main thread's looper. In
     * this class only setTempValues uses this field; the listener methods create their own local
     * handlers.
     */
    private Handler handler = new Handler();
    /**
     * Holds the latest contactQuery thread. A new thread replaces it only when initTransBoxAl has
     * to build a new core.
     */
    private Thread contactThread = null;
    private TransBoxAl transBoxAl;
    /**
     * Listeners are iterated by index inside Runnables. Those Runnables are posted to the looper
     * of whichever thread called activateListeners or deactivateListeners.
     */
    private final List<Listener> listeners = new ArrayList<Listener>();
    /**
     * Changed synchronously by activateListeners and deactivateListeners, before the listener
     * callbacks run.
     */
    private Boolean active = Boolean.FALSE;

    /**
     * Null until onCreate or reinitTb01App constructs it successfully.
     */
    private TB01App tb01App;

    public String extraValue1 = "";
    public String extraValue2 = "";
    public String extraValue3 = "";
    public String extraValue4 = "";
    public String extraValue5 = "";
    public String extraValue6 = "";
    public String extraValue7 = "";
    public String extraValue8 = "";


    public final void setPendingCredentials(String code, String secret) {
        this.pendingFirst = code;
        this.pendingSecond = secret;
    }

    public final void updateLastSeenTime() {
        this.lastSeenTime = System.currentTimeMillis();
    }

    /**
     * True as soon as a TransBoxAl object exists, even after releaseTransBox has cleared its PKI
     * and config. Only clearTransBoxAl, or a new process, makes it false again.
     */
    public final boolean isTransBoxReady() {
        if (null == this.transBoxAl) {
            return false;
        } else {
            return true;
        }
    }

    public final void clearTransBoxAl() {
        this.transBoxAl = null;
    }

    /**
     * Deletes the core's config file and clears its PKI and config data, but keeps the core
     * object. isTransBoxReady() therefore stays true, and redirectToStart then opens SC000 because
     * getPki() returns null. Does nothing when no core exists.
     */
    public final void releaseTransBox() {
        if (null != this.transBoxAl) {
            this.transBoxAl.getConfigFile().delete();
            this.transBoxAl.setPki((TransBoxPki) null);
            this.transBoxAl.setConfigData((TransBoxConfigData) null);
        }
    }

    /**
     * Returns null before initTransBoxAl succeeds and after clearTransBoxAl. The redirect helpers
     * call isTransBoxReady before dereferencing the result.
     */
    public final TransBoxAl getTransBoxAl() {
        if (null == this.transBoxAl) {
            return null;
        }
        return this.transBoxAl;
    }

    /**
     * Builds the core only while none exists. If one already exists, it is returned unchanged and
     * no contact query is started. Callers should not expect the core to hold contacts right after
     * this returns.
     */
    public final TransBoxAl initTransBoxAl() {
        if (null == this.transBoxAl) {
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                int versionCode = pInfo.versionCode;

                // The device type passed to the core is the platform API level as a decimal
                // string, for example "28" on API level 28.
                String deviceType = String.valueOf(Build.VERSION.SDK_INT);

                String fileDir = getFilesDirPath();
                String cacheDir = getCacheDirPath();

                // contacts are loaded later by the background query thread
                ArrayList<PhoneContact> contacts = new ArrayList<>();

                // If any step above throws, transBoxAl stays null and the stack trace is printed.
                // The method still goes on to check the permission and may start the contact
                // thread.
                this.transBoxAl = new TransBoxAl(3, deviceType, versionCode, fileDir, cacheDir, contacts);
            } catch (Exception e) {
                e.printStackTrace();
            }

            boolean hasContactsPermission = false;
            try {
                if (23 <= Build.VERSION.SDK_INT) {
                    // On API levels below 23, contacts are treated as readable. On 23 or later
                    // they are also readable whenever the target SDK is below 26, whatever the
                    // grant state. Only a target SDK of 26 or higher with READ_CONTACTS not
                    // granted blocks the query. loadPhoneContacts, hasContactsChanged and
                    // hasContactsPermission repeat the same test.
                    if ((26 <= targetSdkVersion) && (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS))) {
                        hasContactsPermission = false;
                    } else {
                        hasContactsPermission = true;
                    }
                } else {
                    hasContactsPermission = true;
                }
            } catch (Exception e) {

            }

            if (hasContactsPermission) {
                try {
                    // The query runs off the calling thread because it issues one phone query per
                    // contact. The counters are reset first, the loaded list is passed to the
                    // core, and then the count is recorded. hasContactsChanged has a baseline only
                    // after this run finishes.
                    contactThread = new Thread("contactQuery") {
                        @Override
                        public void run() {
                            try {
                                resetContactCounters();
                                List<PhoneContact> contacts = loadPhoneContacts();
                                // If the core failed to build, getTransBoxAl() returns null here
                                // and the call throws. The catch then ends the thread before
                                // syncContactCount runs, so contactCountBefore stays at -1.
                                getTransBoxAl().updateContacts(contacts);
                                syncContactCount();
                            } catch (Exception e) {
                                return;
                            }
                        }
                    };

                    contactThread.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return transBoxAl;
        }

        return transBoxAl;
    }

    public final ScreenSize getScreenSize() {
        return this.screenSize;
    }

    /**
     * Returns the cache directory path with a trailing separator, so the core can append file
     * names to it directly.
     */
    private final String getCacheDirPath() {
        StringBuffer buffer = new StringBuffer();

        buffer.append(getCacheDir().getAbsolutePath());
        buffer.append(File.separator);

        return buffer.toString();
    }

    /**
     * Returns the files directory path with a trailing separator, in the same way as
     * getCacheDirPath.
     */
    private final String getFilesDirPath() {
        StringBuffer buffer = new StringBuffer();

        buffer.append(getFilesDir().getAbsolutePath());
        buffer.append(File.separator);

        return buffer.toString();
    }

    /**
     * Sets both counters to unknown. Called at the start of each contact load, so an old baseline
     * cannot survive into a new load.
     */
    public final void resetContactCounters() {
        this.contactCountBefore = -1;
        this.contactCount = -1;
    }

    /**
     * Copies the count from the latest load into the baseline. After a failed load, -1 is copied,
     * which makes hasContactsChanged return false until a later load succeeds.
     */
    public final void syncContactCount() {
        contactCountBefore = contactCount;
    }

    /**
     * Returns one PhoneContact per phone number, so a contact with two numbers appears twice under
     * the same name. When permission is missing, the list is empty and contactCount is left as it
     * was; when the query throws, contactCount becomes -1.
     */
    public final List<PhoneContact> loadPhoneContacts() {
        List<PhoneContact> contacts = new ArrayList<PhoneContact>();

        boolean hasContactsPermission = false;
        try {
            if (23 <= Build.VERSION.SDK_INT) {
                if ((26 <= targetSdkVersion)
                        && (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS))) {
                    hasContactsPermission = false;
                } else {
                    hasContactsPermission = true;
                }
            } else {
                hasContactsPermission = true;
            }
        } catch (Exception e) {
            this.contactCount = -1;
        }

        if (hasContactsPermission) {
            try {
                // Records today's date under KEY_StdDate on every permitted load. isOverSixDays
                // later measures from this date.
                saveTodayAsStdDate();

                ContentResolver cr = getContentResolver();

                // Counts only contacts flagged as having a phone number, sorted by display name.
                // hasContactsChanged runs the same query with the same filter, so the two counts
                // can be compared.
                Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
                        ContactsContract.Contacts.HAS_PHONE_NUMBER + " = '1'",
                        null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");

                // This counts contacts, not phone numbers, so it can be smaller than the size of
                // the list returned.
                contactCount = cursor.getCount();

                if (0 < cursor.getCount()) {
                    while (true) {
                        if (!cursor.moveToNext()) {
                            break;
                        }

                        String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                        // A second query per contact fetches that contact's numbers by CONTACT_ID.
                        // Each of these cursors is closed before moving on to the next contact.
                        Cursor cur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                new String[]{id}, null);

                        while (cur.moveToNext()) {
                            String phoneNo = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            PhoneContact contact = new PhoneContact(phoneNo, name);

                            contacts.add(contact);
                        }

                        cur.close();
                    }
                }

                cursor.close();
            } catch (Exception e) {
                // Any exception marks the count unknown. Contacts added before the failure are
                // still in the returned list.
                contactCount = -1; // failure
            }
        }

        return contacts;
    }

    /**
     * Compares only counts. With a baseline of 40 and 41 contacts now, it returns true; deleting
     * one contact and adding another leaves 40, so it returns false. It also returns false when no
     * baseline exists (-1), when permission is missing, or when the query throws.
     */
    public final boolean hasContactsChanged() {
        boolean changed = false;
        boolean hasContactsPermission = false;
        try {
            if (23 <= Build.VERSION.SDK_INT) {
                if ((26 <= targetSdkVersion) && (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS))) {
                    hasContactsPermission = false;
                } else {
                    hasContactsPermission = true;
                }
            } else {
                hasContactsPermission = true;
            }
        } catch (Exception e) {

        }

        if (hasContactsPermission) {
            try {
                ContentResolver cr = getContentResolver();

                Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
                        ContactsContract.Contacts.HAS_PHONE_NUMBER + " = '1'",
                        null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");

                // the count recorded at the last sync differs from the current one
                if (-1 < contactCountBefore) {
                    // This test is the same as checking that the two counts are not equal.
                    if ((contactCountBefore > cursor.getCount()) || (contactCountBefore < cursor.getCount())) {
                        changed = true;
                    }
                }

                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return changed;
    }

    /**
     * Callbacks delivered by activateListeners and deactivateListeners. Both are posted to a
     * Handler, so they run on a later pass of the calling thread's looper, not inside the activate
     * or deactivate call.
     */
    public interface Listener {
        public void onStarted();

        public void onStopped();
    }

    public final void addListener(Listener listener) {
        this.listeners.add(listener);
    }

    public final void removeListener(Listener listener) {
        this.listeners.remove(listener);
    }

    public final Boolean getActive() {
        return this.active;
    }

    /**
     * new Handler() binds to the calling thread's looper, so this has to be called on a thread
     * that has one, such as the main thread.
     */
    public void activateListeners() {
        active = Boolean.TRUE;

        final Handler handler = new Handler();

        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                try {
                    // An exception from one listener ends the loop, so the listeners after it do
                    // not receive onStarted. deactivateListeners wraps each listener in its own
                    // try instead.
                    for (int i = 0; i < listeners.size(); i++) {
                        Listener listener = listeners.get(i);
                        listener.onStarted();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Even with a delay of 0, the loop is deferred until the current message on that looper
        // has finished.
        handler.postDelayed(runnable, 0);
    }

    public void deactivateListeners() {
        active = Boolean.FALSE;

        final Handler handler = new Handler();

        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                try {
                    for (int i = 0; i < listeners.size(); i++) {
                        // The per-listener try means one failing onStopped does not stop the
                        // remaining listeners from being notified.
                        try {
                            Listener listener = listeners.get(i);
                            listener.onStopped();
                        } catch (Exception e) {

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        handler.postDelayed(runnable, 0);
    }

    public final WindowManager getWindowManager() {
        // "window" is the value of Context.WINDOW_SERVICE. Each call does a fresh system lookup
        // and does not use the field cached in onCreate.
        return (WindowManager) getSystemService("window");
    }

    public ShortCutUI getShortCutUi() {
        return this.shortCutUi;
    }

    public void setEasyBox(EasyBox easyBox) {
        this.easyBox = easyBox;
    }

    public final EasyBox getEasyBox() {
        return this.easyBox;
    }

    /**
     * Writes under dataKeyOwnerListSetKey in the getPrefs() file. It does not touch the static
     * selectedApps map, which is filled from the EASYBOX file.
     */
    public final void saveSelectedApps(Set<String> selectedApps) {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putStringSet(dataKeyOwnerListSetKey, selectedApps);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when no set has been saved.
     */
    public final Set<String> loadSelectedApps() {
        return getPrefs().getStringSet(dataKeyOwnerListSetKey, null);
    }

    public final void saveLastBoxLockType(int lockType) {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putInt(lastBoxLockTypeKey, lockType);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 2 when no lock type has been saved.
     */
    public final int getLastBoxLockType() {
        return getPrefs().getInt(lastBoxLockTypeKey, 2);
    }

    public final void saveLastLifeEnd(String lifeEnd) {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putString(lastSelectedLifeEndKey, lifeEnd);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "MANUAL" when no value has been saved.
     */
    public final String getLastLifeEnd() {
        return getPrefs().getString(lastSelectedLifeEndKey, "MANUAL");
    }

    public final void saveShortUrlInclude(int flag) {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putInt(shortUrlIncludeKey, flag);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads KEY_ShortUrlInclude with a default of 1. getShortUrlFlag reads a separate key,
     * XKEY_ShortUrlInclude, so the two pairs of methods keep independent values.
     */
    public final int getShortUrlInclude() {
        return getPrefs().getInt(shortUrlIncludeKey, 1);
    }

    public final void saveAntiCamera(String antiCamera) {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putString(antiCameraKey, antiCamera);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "N" when no value has been saved.
     */
    public final String getAntiCamera() {
        return getPrefs().getString(antiCameraKey, "N");
    }

    public final void saveLastEasyBoxPopupTime(long boxTm) {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putLong(easyBoxPopupBoxingConfigNoSeeTimeKey, boxTm);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The Hc setters here drop write failures silently, and the matching getters return an empty
     * string when the key is unset.
     */
    public final void saveHc03Seq(String code) {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putString("KEY_Hc03Seq", code);
            editor.commit();
        } catch (Exception e) {

        }
    }

    public final String getHc03Seq() {
        return getPrefs().getString("KEY_Hc03Seq", "");
    }

    public final void saveHcUserInstallSeq(String userSeq) {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putString("KEY_HcUserInstallSeq", userSeq);
            editor.commit();
        } catch (Exception e) {

        }
    }

    public final String getHcUserInstallSeq() {
        return getPrefs().getString("KEY_HcUserInstallSeq", "");
    }

    public final void saveHcCataContent(String content) {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putString("KEY_HcCataContent", content);
            editor.commit();
        } catch (Exception e) {

        }
    }

    public final String getHcCataContent() {
        return getPrefs().getString("KEY_HcCataContent", "");
    }

    public final void saveHcUserName(String content) {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putString("KEY_HcUserName", content);
            editor.commit();
        } catch (Exception e) {

        }
    }

    public final String getHcUserName() {
        return getPrefs().getString("KEY_HcUserName", "");
    }

    public final void saveHcDefaultChk(boolean chkFlag) {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putBoolean("KEY_HcDefaultChk", chkFlag);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Boolean flags in the getPrefs() file. KEY_HcDefaultChk defaults to false, while
     * KEY_HcFirstChk and KEY_ModeChangeFirst default to true, so the first read of either of those
     * two reports true.
     */
    public final Boolean getHcDefaultChk() {
        return getPrefs().getBoolean("KEY_HcDefaultChk", false);
    }

    public final void saveHcFirstChk(boolean chkFlag) {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putBoolean("KEY_HcFirstChk", chkFlag);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final Boolean getHcFirstChk() {
        return getPrefs().getBoolean("KEY_HcFirstChk", true);
    }

    private SharedPreferences getPrefs() {
        // Opens the TRANSBOXAPPLICATION file on every call. Android caches SharedPreferences by
        // name within a process, so repeated calls share one instance and see each other's
        // commits.
        return getSharedPreferences("TRANSBOXAPPLICATION", Context.MODE_PRIVATE);
    }

    public final void saveModeChangeFirst(boolean chkFlag) {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putBoolean("KEY_ModeChangeFirst", chkFlag);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final Boolean getModeChangeFirst() {
        return getPrefs().getBoolean("KEY_ModeChangeFirst", true);
    }

    /**
     * An existing capturer is stopped before the new one is created, so only one exists at a time.
     * The new capturer stays idle until setMediaProjection supplies the MediaProjection the app
     * was granted.
     */
    public final void startMediaProjection(int rType, int rCode, MediaProjectionCapturer.MediaProjectionCapturerListener listener) {
        if (null != projectionCapturer) {
            stopMediaProjection();
        }
        projectionCapturer = new MediaProjectionCapturer(this, rType, rCode);
        projectionCapturer.setListener(listener);
    }

    public final void stopMediaProjection() {
        if (null != projectionCapturer) {
            projectionCapturer.stopCapture();
            projectionCapturer = null;
        }
    }

    /**
     * Does nothing when startMediaProjection has not been called, or when the capturer has already
     * been stopped.
     */
    public final void setMediaProjection(MediaProjection mediaProjection) {
        if (null != projectionCapturer) {
            projectionCapturer.startCapture(mediaProjection);
        }
    }

    /**
     * Unlike most setters in this class, the push and pin-lock methods have no try block, so a
     * failure reaches the caller. They also need the static prefs opened in onCreate.
     */
    public final void enableReceivePush() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(receivePushKey, true);
        editor.commit();
    }

    public final void disableReceivePush() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(receivePushKey, false);
        editor.commit();
    }

    /**
     * Defaults to true, so push stays on until it is disabled. isReceivePushChat works the same
     * way for its own key.
     */
    public final boolean isReceivePush() {
        boolean flag = prefs.getBoolean(receivePushKey, true);
        return flag;
    }

    public final void enableReceivePushChat() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(receivePushChatKey, true);
        editor.commit();
    }

    public final void disableReceivePushChat() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(receivePushChatKey, false);
        editor.commit();
    }

    public final boolean isReceivePushChat() {
        boolean flag = prefs.getBoolean(receivePushChatKey, true);
        return flag;
    }

    /**
     * Besides turning the switch on in prefs, sets the last-success time in the getPrefs() file to
     * zero. isPinLockExpired then returns true until saveLastPinLockSuccessTime runs.
     */
    public final void enablePinLock() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(pinLockKey, true);
        getPrefs().edit().putLong(pinLockTimeKey, 0L).commit();
        editor.commit();
    }

    public final void disablePinLock() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(pinLockKey, false);
        editor.commit();
    }

    /**
     * When the PC-mobile flag is set, the lock reads as off whatever value is stored.
     */
    public final boolean isPinLockOn() {
        if (this.isPcMobile()) {
            return false;
        }
        boolean flag = prefs.getBoolean(pinLockKey, false);
        return flag;
    }

    /**
     * Stores the current time. isPinLockExpired measures its 60000 ms window from this value.
     */
    public final void saveLastPinLockSuccessTime() {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putLong(pinLockTimeKey, System.currentTimeMillis());
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // expired when never unlocked or the last unlock is more than a minute old
    public final boolean isPinLockExpired() {
        long lastTime = getPrefs().getLong(pinLockTimeKey, 0);
        // Zero is also the value enablePinLock writes when the lock is switched on.
        if (0 == lastTime) {
            return true;
        }

        long currentTime = System.currentTimeMillis();

        // The limit is strictly greater than 60000 ms: an unlock exactly 60000 ms ago still
        // counts, while one 60001 ms ago has expired. If the clock moves backwards, the difference
        // is negative and counts as not expired.
        if (60000L < (currentTime - lastTime)) {
            return true;
        } else {
            return false;
        }
    }

    public final void saveIsJoinNewChat(boolean bVale) {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putBoolean("KEY_IsJoinNewChat", bVale);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final Boolean getIsJoinNewChat() {
        return getPrefs().getBoolean("KEY_IsJoinNewChat", false);
    }

    /**
     * Posts to the main looper, so any thread can call it. The popup is not cancelable and ends
     * only when dismissed; dismissing it releases the core and restarts at SC001 in a new, cleared
     * task.
     */
    public final void showNotificationAndRestart(final Context context) {
        Handler handler = new Handler(Looper.getMainLooper());

        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                try {
                    // The notice text comes from the application's resources, while the popup is
                    // built on the passed context, which has to be able to host a dialog.
                    Context context2 = TransBoxApplication.this;
                    String tmp1 = context2.getResources().getString(R.string.dlg_notice);
                    PopupNoti myPop = new PopupNoti(context, tmp1);
                    myPop.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            releaseTransBox();
                            Intent intent = new Intent(getApplicationContext(), SC001Activity.class);
                            // CLEAR_TASK takes effect only together with NEW_TASK. Starting an
                            // activity from the application context also needs NEW_TASK.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    });

                    myPop.setCancelable(false);
                    myPop.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        long delay = 0L;

        handler.postDelayed(runnable, delay);
    }

    /**
     * Has three outcomes. With no core, the package's launch intent is started. A core without a
     * PKI opens SC000, and a core with a PKI opens SC009. The last two start in a new task
     * excluded from recents and clear activities above an existing instance.
     */
    public final void redirectToStart() {
        if (!isTransBoxReady()) {
            Intent tIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            startActivity(tIntent);
        } else {
            TransBoxPki pki = getTransBoxAl().getPki();
            if (null == pki) {
                Intent intent = new Intent(this, SC000Activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, SC009Activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
            }
        }
    }

    public final boolean checkAndRedirect() {
        // Returns true when it started a redirect. It returns false only when both the core and
        // its PKI exist, so the caller can continue. Unlike redirectToStart, it never opens SC009.
        boolean redirected = true;
        if (!isTransBoxReady()) {
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            startActivity(intent);
        } else if (null == getTransBoxAl().getPki()) {
            Intent intent = new Intent(this, SC000Activity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            redirected = false;
        }

        return redirected;
    }

    public final void saveRegisterComplete(boolean registerValue) {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putBoolean("KEY_RegisterComplete", registerValue);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In PC-mobile mode, registration counts as complete whatever the stored flag says.
     * isRegisterCompleteStored reads the flag without this override.
     */
    public final boolean isRegisterComplete() {
        if (this.isPcMobile()) {
            return true;
        } else {
            SharedPreferences prefs = getPrefs();
            if (null == prefs) {
                return true;
            } else {
                return prefs.getBoolean("KEY_RegisterComplete", false);
            }
        }
    }

    public final boolean isRegisterCompleteStored() {
        SharedPreferences prefs = getPrefs();
        if (null == prefs) {
            return true;
        } else {
            return prefs.getBoolean("KEY_RegisterComplete", false);
        }
    }

    /**
     * Leaves tempN unchanged, since tempN has its own clear method.
     */
    public void clearTempValues() {
        tempFirst = "";
        tempSecond = "";
        tempThird = "";
    }

    // values are cleared automatically three seconds after being set
    public void setTempValues(String ma1, String ma2, String ma3) {
        // Each call cancels every pending message on the shared handler before posting a new
        // clear. The three values therefore live for 3000 ms after the most recent set: setting at
        // 0 ms and again at 2000 ms clears them at 5000 ms, not at 3000 ms.
        tempFirst = ma1;
        tempSecond = ma2;
        tempThird = ma3;

        try {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    try {
                        clearTempValues();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 3000);

        } catch (Exception e) {

        }
    }

    public String getTempFirst() {
        return tempFirst;
    }

    public String getTempSecond() {
        return tempSecond;
    }

    public String getTempThird() {
        return tempThird;
    }

    public void clearTempN() {
        tempN = "";
    }

    public void setTempN(String mtempN) {
        tempN = mtempN;
    }

    public String getTempN() {
        return tempN;
    }

    public final TB01App getTB01App() {
        return tb01App;
    }


    /**
     * True when TB01App failed to build or holds no session.
     */
    public boolean isLoggedOut() {
        return null == tb01App || null == tb01App.getSession();
    }

    /**
     * Each require method throws an Exception with the message "NEEDLOGIN" when there is no
     * session, so callers can recognise a missing login by that message.
     */
    public String requireUserId() throws Exception {
        if (null == getTB01App().getSession()) throw new Exception("NEEDLOGIN");
        return getTB01App().getSession().userId;
    }

    public String requireUserName() throws Exception {
        if (null == getTB01App().getSession()) throw new Exception("NEEDLOGIN");
        return getTB01App().getSession().userName;
    }

    public String requireUserToken() throws Exception {
        if (null == getTB01App().getSession()) throw new Exception("NEEDLOGIN");
        return getTB01App().getSession().token;
    }

    /**
     * The X-prefixed account and limit values are stored as strings, default to an empty string,
     * and drop write failures silently. Any numeric parsing is up to the caller.
     */
    public final void saveBoxSizeMax(String value) {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putString("XKEY_boxSizeMax", value);
            editor.commit();
        } catch (Exception e) {

        }
    }

    public final String getBoxSizeMax() {
        return getPrefs().getString("XKEY_boxSizeMax", "");
    }

    public final void saveBoxDataSizeMax(String value) {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putString("XKEY_boxDataSizeMax", value);
            editor.commit();
        } catch (Exception e) {

        }
    }

    public final String getBoxDataSizeMax() {
        return getPrefs().getString("XKEY_boxDataSizeMax", "");
    }

    public final void saveStorageSizeMax(String value) {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putString("XKEY_storageSizeMax", value);
            editor.commit();
        } catch (Exception e) {

        }
    }

    public final String getStorageSizeMax() {
        return getPrefs().getString("XKEY_storageSizeMax", "");
    }

    public final void saveStorageSizeUse(String value) {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putString("XKEY_storageSizeUse", value);
            editor.commit();
        } catch (Exception e) {

        }
    }

    public final String getStorageSizeUse() {
        return getPrefs().getString("XKEY_storageSizeUse", "");
    }

    public final void saveBoxLifeTimeMinuteMax(String value) {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putString("XKEY_boxLifeTimeMinuteMax", value);
            editor.commit();
        } catch (Exception e) {

        }
    }

    public final String getBoxLifeTimeMinuteMax() {
        return getPrefs().getString("XKEY_boxLifeTimeMinuteMax", "");
    }

    public final void saveAccountSeq(String value) {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putString("XKEY_accountSeq", value);
            editor.commit();
        } catch (Exception e) {

        }
    }

    public final String getAccountSeq() {
        return getPrefs().getString("XKEY_accountSeq", "");
    }

    public final void saveAccountType(String value) {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putString("XKEY_accountType", value);
            editor.commit();
        } catch (Exception e) {

        }
    }

    public final void saveAccountFirstName(String value) {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putString("XKEY_accountFirstName", value);
            editor.commit();
        } catch (Exception e) {

        }
    }

    public final String getAccountFirstName() {
        return getPrefs().getString("XKEY_accountFirstName", "");
    }

    public final void saveAccountLastName(String value) {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putString("XKEY_accountLastName", value);
            editor.commit();
        } catch (Exception e) {

        }
    }

    public final String getAccountLastName() {
        return getPrefs().getString("XKEY_accountLastName", "");
    }

    public final void saveOrganizationName(String value) {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putString("XKEY_organizationName", value);
            editor.commit();
        } catch (Exception e) {

        }
    }

    public final String getOrganizationName() {
        return getPrefs().getString("XKEY_organizationName", "");
    }

    public final void saveDepartmentName(String value) {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putString("XKEY_departmentName", value);
            editor.commit();
        } catch (Exception e) {

        }
    }

    public final String getDepartmentName() {
        return getPrefs().getString("XKEY_departmentName", "");
    }

    public final void savePositionName(String value) {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putString("XKEY_positionName", value);
            editor.commit();
        } catch (Exception e) {

        }
    }

    /**
     * KEY_URL, KEY_InstallId and KEY_GoogleId default to an empty string. Their setters print
     * failures instead of dropping them silently.
     */
    public final void saveUrl(String myURL) {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putString("KEY_URL", myURL);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final String getUrl() {
        return getPrefs().getString("KEY_URL", "");
    }

    public final void saveInstallId(String installid) {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putString("KEY_InstallId", installid);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final String getInstallId() {
        return getPrefs().getString("KEY_InstallId", "");
    }

    public final void saveGoogleId(String googleid) {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putString("KEY_GoogleId", googleid);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final String getGoogleId() {
        return getPrefs().getString("KEY_GoogleId", "");
    }

    /**
     * This flag changes two answers: when it is true, isPinLockOn reports false and
     * isRegisterComplete reports true.
     */
    public final void savePcMobile(boolean pcm) {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putBoolean("KEY_PcMobile", pcm);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a boxed Boolean made from a primitive, so the result is never null.
     */
    public final Boolean isPcMobile() {
        boolean boo = getPrefs().getBoolean("KEY_PcMobile", false);
        return boo;
    }

    /**
     * Asks Android for the default locale's preferred layout of month, day, year, hour, minute and
     * AM/PM, and formats with that layout. The hand-written patterns further down are reached only
     * if this step throws.
     */
    public final String formatDateTime(long dtime) {
        try {
            String bPattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), "MM/dd/yyyy hh:mm a");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(bPattern);
            Date date = new Date(dtime);
            String dttmm = simpleDateFormat.format(date);
            return dttmm;
        } catch (Exception e) {

        }

        Locale locale = Locale.getDefault();

        // The Korean locale or Korean language gets year first with dots as separators. Every
        // other locale gets day first with slashes.
        if (Locale.KOREA.equals(locale) || Locale.KOREAN.equals(locale)) {
            String dateDayKorean = new SimpleDateFormat("yyyy.MM.dd a hh:mm", locale).format(dtime);
            return dateDayKorean;
        } else {
            // Unlike the Korean branch, this formatter uses the default locale implicitly, so the
            // AM/PM marker follows the device setting.
            String dateDayEuropean = new SimpleDateFormat("dd/MM/yyyy hh:mm a").format(dtime);

            return dateDayEuropean;
        }
    }

    /**
     * Works like formatDateTime but with date fields only, and uses the same fallback rules.
     */
    public final String formatDate(long dtime) {
        try {
            String bPattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), "MM/dd/yyyy");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(bPattern);
            Date date = new Date(dtime);
            String dttmm = simpleDateFormat.format(date);
            return dttmm;
        } catch (Exception e) {

        }

        Locale locale = Locale.getDefault();

        if (Locale.KOREA.equals(locale) || Locale.KOREAN.equals(locale)) {
            final String dateDayKorean = new SimpleDateFormat("yyyy.MM.dd", locale).format(dtime);

            return dateDayKorean;
        } else {
            final String dateDayEuropean = new SimpleDateFormat("dd/MM/yyyy").format(dtime);

            return dateDayEuropean;
        }
    }

    /**
     * Removes every whitespace character and returns "" for null. Whitespace runs first become the
     * marker text, then the marker becomes a single space, and finally spaces are deleted. Input
     * that already contains the marker text loses it as well. For example, "AB 12\nCD" gives
     * "AB12CD".
     */
    public String stripWhitespace(String orgStr) {
        String retString = "";

        if (null != orgStr) {
            String tempIn = orgStr.replaceAll("\\s+", "EPO!4E08");
            tempIn = tempIn.replaceAll("EPO!4E08", " ");
            tempIn = tempIn.replaceAll(" ", "");

            retString = tempIn;
        }

        return retString;
    }

    // looks for a 24-character code starting one character before "YH" and ending two after "LY"
    public BoxGeneralInfo parseBoxGeneralInfo(String orgStr) {
        // The result starts invalid. The code and spaced code are set whenever a YH to LY span is
        // found, even one of a different length, so callers should check the valid flag. When "YH"
        // is at index 0, the start index is -1, substring throws, and the result stays invalid and
        // empty.
        BoxGeneralInfo myBoxGeneralInfo = new BoxGeneralInfo();
        myBoxGeneralInfo.setValid(false);

        if (null != orgStr) {
            try {
                // Applies the same whitespace removal as stripWhitespace, so a code broken by
                // spaces or line breaks still matches.
                String tempIn = orgStr.replaceAll("\\s+", "EPO!4E08");
                tempIn = tempIn.replaceAll("EPO!4E08", " ");
                tempIn = tempIn.replaceAll(" ", "");

                if (null != tempIn) {
                    int bgnIdx = tempIn.indexOf("YH");

                    if (-1 < bgnIdx) {
                        String tmp1 = tempIn.substring(bgnIdx);

                        // fnsIdx is relative to tmp1, which starts at "YH", so the absolute index
                        // of the "L" in "LY" is bgnIdx + fnsIdx.
                        int fnsIdx = tmp1.indexOf("LY");
                        if (-1 < fnsIdx) {
                            // The span runs from one character before "YH" to one character after
                            // "LY", because the end index bgnIdx + fnsIdx + 3 is exclusive. For
                            // example, "YH" at 5 with "LY" at 20 in tmp1 gives substring(4, 28),
                            // which is 24 characters. If "LY" ends the string, substring throws.
                            // replaceAll("", " ") then turns "ABC" into "A B C" after trim.
                            String tempRetString2 = tempIn.substring(bgnIdx - 1, (bgnIdx + fnsIdx + 3)).replaceAll("", " ").trim();

                            // Takes the same span without spacing. trim finds nothing to remove,
                            // since the whitespace is already gone.
                            String tStr = tempIn.substring(bgnIdx - 1, (bgnIdx + fnsIdx + 3)).trim();

                            if (tStr.length() == 24) {
                                myBoxGeneralInfo.setValid(true);
                                // The characters at indexes 3 and 4 decide the type. "TA" and "TD"
                                // both set "P"; any other pair leaves the type unset.
                                if (tStr.substring(3, 5).equals("TA")) {
                                    myBoxGeneralInfo.setType("P");
                                } else if (tStr.substring(3, 5).equals("TD")) {
                                    myBoxGeneralInfo.setType("P");
                                }
                            }

                            myBoxGeneralInfo.setSpacedCode(tempRetString2);

                            myBoxGeneralInfo.setCode(tStr);
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        return myBoxGeneralInfo;
    }

    /**
     * Uses XKEY_ShortUrlInclude, which is separate from the KEY_ShortUrlInclude key used by
     * saveShortUrlInclude. Both read back 1 when unset, as does XKEY_AlertYesNo below.
     */
    public final void saveShortUrlFlag(int rType) {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putInt("XKEY_ShortUrlInclude", rType);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final int getShortUrlFlag() {
        return getPrefs().getInt("XKEY_ShortUrlInclude", 1);
    }

    public final void saveAlertYesNo(int rType) {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putInt("XKEY_AlertYesNo", rType);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final int getAlertYesNo() {
        return getPrefs().getInt("XKEY_AlertYesNo", 1);
    }

    public final void saveSaveId(String tmpString) {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putString("XKEY_SAVEID", tmpString);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final String getSaveId() {
        return getPrefs().getString("XKEY_SAVEID", "");
    }

    /**
     * All three methods that use this key spell it exactly this way. Changing the spelling in only
     * one of them would cut it off from data stored under the old name.
     */
    public final void saveSelectedAddressList(Set<String> ialList) {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putStringSet("xKEY_SelectedAddreaaListSetListSetObject", ialList);
            editor.commit();
        } catch (Exception e) {

        }
    }

    // reading the list also clears it
    public final Set<String> getSelectedAddressList() {
        // Returns null when nothing is stored, so a second call returns null. If the clear throws,
        // the set stays stored.
        Set<String> selectedValue = null;

        try {
            selectedValue = getPrefs().getStringSet("xKEY_SelectedAddreaaListSetListSetObject", null);

            clearSelectedAddressList();
        } catch (Exception e) {

        }

        return selectedValue;
    }

    private final void clearSelectedAddressList() {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            // Passing null to putStringSet removes the key, in the same way as calling remove on
            // the editor.
            editor.putStringSet("xKEY_SelectedAddreaaListSetListSetObject", null);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The device identifiers and addresses below are stored and returned exactly as given, default
     * to an empty string, and drop write failures silently.
     */
    public final void saveMacAddress(String pMM) {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putString("XKEY_Mac1", pMM);
            editor.commit();
        } catch (Exception e) {

        }
    }

    public final String getMacAddress() {
        return getPrefs().getString("XKEY_Mac1", "");
    }

    public final void saveImei(String pMM) {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putString("XKEY_IMEI", pMM);
            editor.commit();
        } catch (Exception e) {

        }
    }

    public final String getImei() {
        return getPrefs().getString("XKEY_IMEI", "");
    }


    public final void saveLocalIp(String localip) {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putString("XKEY_LocalIp1", localip);
            editor.commit();
        } catch (Exception e) {

        }
    }

    public final String getLocalIp() {
        return getPrefs().getString("XKEY_LocalIp1", "");
    }

    public final void saveClientIp(String localip) {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putString("XKEY_ClientIp", localip);
            editor.commit();
        } catch (Exception e) {

        }
    }

    public final String getClientIp() {
        return getPrefs().getString("XKEY_ClientIp", "");
    }

    /**
     * Generic accessors for any key in the getPrefs() file. A key that a typed method also uses,
     * such as KEY_URL, reads the same value. A key holding a non-string type makes getString throw
     * ClassCastException.
     */
    public final void savePrefString(String tmpKey, String tmpValue) {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putString(tmpKey, tmpValue);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final String getPrefString(String tmpKey) {
        return getPrefs().getString(tmpKey, "");
    }

    /**
     * Writes the set to the EASYBOX file and then rebuilds selectedApps from the same set, so the
     * map matches storage without a restart. A null or empty set clears the map. The two steps
     * have separate try blocks, so the map is rebuilt even if the write fails.
     */
    public final void saveWhichAppList(Set<String> ialList) {
        try {
            SharedPreferences prefs = getSharedPreferences("EASYBOX", Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putStringSet("KEY_WhichAppListSet", ialList);
            editor.commit();
        } catch (Exception e) {

        }

        try {
            if ((null != ialList) && (0 < ialList.size())) {
                if (null == selectedApps) {
                    selectedApps = new HashMap<String, String>();
                }
                selectedApps.clear();

                Iterator<String> keys = ialList.iterator();

                while (keys.hasNext()) {
                    String selectedPackage = keys.next();

                    selectedApps.put(selectedPackage, selectedPackage);
                }

            } else {
                if (null == selectedApps) {
                    selectedApps = new HashMap<String, String>();
                }
                selectedApps.clear();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Besides returning the stored set (null when unset), it refreshes selectedApps from that set,
     * so a plain read can change the static map.
     */
    public final Set<String> getWhichAppList() {
        Set<String> selectedValue = null;

        try {
            SharedPreferences prefs = getSharedPreferences("EASYBOX", Context.MODE_PRIVATE);
            selectedValue = prefs.getStringSet("KEY_WhichAppListSet", null);
        } catch (Exception e) {

        }

        try {
            if ((null != selectedValue) && (0 < selectedValue.size())) {
                if (null == selectedApps) {
                    selectedApps = new HashMap<String, String>();
                }
                selectedApps.clear();

                Iterator<String> keys = selectedValue.iterator();

                while (keys.hasNext()) {
                    String selectedPackage = keys.next();
                    selectedApps.put(selectedPackage, selectedPackage);
                }

            } else {
                if (null == selectedApps) {
                    selectedApps = new HashMap<String, String>();
                }
                selectedApps.clear();
            }
        } catch (Exception e) {

        }

        return selectedValue;
    }

    /**
     * Keeps the stored boolean and the onWhichAppFlag string in step. The flag is updated even if
     * the commit throws.
     */
    public final void saveIsOnWhichApp(boolean bVale) {
        try {
            SharedPreferences prefs = getSharedPreferences("EASYBOX", Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("KEY_IsOnWhichApp", bVale);
            editor.commit();
        } catch (Exception e) {

        }

        try {
            if (bVale) {
                onWhichAppFlag = "true";
            } else {
                onWhichAppFlag = "false";
            }
        } catch (Exception e) {

        }
    }

    /**
     * Reading also rewrites onWhichAppFlag from the stored value. A read failure counts as false.
     */
    public final Boolean isOnWhichApp() {
        boolean boo = false;

        try {
            SharedPreferences prefs = getSharedPreferences("EASYBOX", Context.MODE_PRIVATE);

            boo = prefs.getBoolean("KEY_IsOnWhichApp", false);
        } catch (Exception e) {

        }

        try {
            if (boo) {
                onWhichAppFlag = "true";
            } else {
                onWhichAppFlag = "false";
            }
        } catch (Exception e) {

        }

        return boo;
    }

    public final void saveStdDate(String tmValue) {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putString("KEY_StdDate", tmValue);
            editor.commit();
        } catch (Exception e) {

        }
    }

    public final String getStdDate() {
        return getPrefs().getString("KEY_StdDate", "");
    }

    /**
     * Returns today's date as yyyy-MM-dd in the default time zone. On failure it returns an empty
     * string, which the length check in isOverSixDays rejects.
     */
    public String getTodayDate() {
        String tyAt = "";
        try {
            final String DATE_FORMAT_NOW = "yyyy-MM-dd";
            Calendar stCal = Calendar.getInstance();
            SimpleDateFormat sdf2 = new SimpleDateFormat(DATE_FORMAT_NOW, Locale.getDefault());
            tyAt = sdf2.format(stCal.getTime());
        } catch (Exception e) {

        }

        return tyAt;
    }

    public final void saveTodayAsStdDate() {
        try {
            saveStdDate(getTodayDate());
        } catch (Exception e) {

        }
    }

    // true when more than six days (counted inclusively) have passed since the stored date
    public Boolean isOverSixDays() {
        // A date stored six days before today gives a difference of 6, plus 1 makes 7, which is
        // over 6, so the result is true. Five days before gives 6, so the result is false. Any
        // stored value that is not ten characters long, including the empty default, returns
        // false.
        Boolean ret = false;

        try {
            String storedDate = getStdDate();
            String todayDate = getTodayDate();

            if (null != storedDate) {
                if ((10 == (storedDate.length())) && (null != todayDate) && (10 == (todayDate.length()))) {
                    String diffDay = "";
                    try {
                        SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");
                        Date storedDateValue = mFormat.parse(storedDate);
                        Date todayDateValue = mFormat.parse(todayDate);
                        long diff = todayDateValue.getTime() - storedDateValue.getTime();
                        // Integer division truncates, and then 1 is added so the stored day itself
                        // counts; the same day gives 1.
                        long diffDays = diff / (24 * 60 * 60 * 1000) + 1;
                        diffDay = (diffDays) + "";
                    } catch (Exception e) {

                    }
                    if (null != diffDay) {
                        if (!"".equals(diffDay)) {
                            if (6 < Integer.parseInt(diffDay)) {
                                ret = true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

        }

        return ret;
    }

    public final void saveIsChoiceApp(String bVale) {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putString("KEY_IS_CHOICE_APP", bVale);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Defaults to "NotChoice_NotComplete". The string flags that follow default to "N" or to an
     * empty string.
     */
    public final String getIsChoiceApp() {
        return getPrefs().getString("KEY_IS_CHOICE_APP", "NotChoice_NotComplete");
    }

    public final void saveIsVeri(String bVale) {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putString("KEY_IS_VERI", bVale);
            editor.commit();
        } catch (Exception e) {

        }
    }

    public final String getIsVeri() {
        return getPrefs().getString("KEY_IS_VERI", "N");
    }

    public final void saveTmpIsNewOne(String bVale) {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putString("KEY_TMP_ISNEWONE", bVale);
            editor.commit();
        } catch (Exception e) {

        }
    }

    public final String getTmpIsNewOne() {
        return getPrefs().getString("KEY_TMP_ISNEWONE", "N");
    }

    public final void saveTmpIsClearOthersKey(String bVale) {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putString("KEY_TMP_ISCLEAROTHERSKEY", bVale);
            editor.commit();
        } catch (Exception e) {

        }
    }

    public final String getTmpIsClearOthersKey() {
        return getPrefs().getString("KEY_TMP_ISCLEAROTHERSKEY", "N");
    }

    public final void saveLastSetItem(int item) {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putInt("KEY_LAST_SETITEM", item);
            editor.commit();
        } catch (Exception e) {

        }
    }

    /**
     * Returns 0 when nothing has been saved.
     */
    public final int getLastSetItem() {
        return getPrefs().getInt("KEY_LAST_SETITEM", 0);
    }

    public final void saveIsChatReady(String bVale) {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putString("KEY_IS_CHAT_READY", bVale);
            editor.commit();
        } catch (Exception e) {

        }
    }

    public final String getIsChatReady() {
        return getPrefs().getString("KEY_IS_CHAT_READY", "N");
    }

    public final void saveChatToken(String bVale) {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putString("KEY_CHAT_TOKEN", bVale);
            editor.commit();
        } catch (Exception e) {

        }
    }

    public final String getChatToken() {
        return getPrefs().getString("KEY_CHAT_TOKEN", "");
    }

    public final void saveIsChatStart(String bVale) {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putString("KEY_IS_CHAT_START", bVale);
            editor.commit();
        } catch (Exception e) {

        }
    }

    public final String getIsChatStart() {
        return getPrefs().getString("KEY_IS_CHAT_START", "N");
    }

    /**
     * Returns the same value as getIsVeri: KEY_IS_VERI, with a default of "N".
     */
    public String getVerified() {
        return getIsVeri();
    }

    /**
     * Applies the same permission rule as initTransBoxAl and returns "Y" or "N". This copy has no
     * try block, so an exception from the permission check reaches the caller.
     */
    public String hasContactsPermission() {
        boolean hasContactsPermission = false;
        if (23 <= Build.VERSION.SDK_INT) {
            if ((26 <= targetSdkVersion) && (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS))) {
                hasContactsPermission = false;
            } else {
                hasContactsPermission = true;
            }
        } else {
            hasContactsPermission = true;
        }

        if (hasContactsPermission) {
            return "Y";
        } else {
            return "N";
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files as soon as a base context exists, before onCreate runs
        // and before any class from those files is loaded.
        MultiDex.install(this);
    }

    /**
     * Does nothing when no Firebase user is signed in, and swallows every exception, so chat can
     * stay off without any sign. The configuration is always built but used only when a user
     * exists.
     */
    public void initChatManager() {

        try {
            // Disk persistence has to be enabled before the Firebase database is used for anything
            // else. A later call throws, and the catch at the end then skips the rest of the chat
            // setup.
            FirebaseDatabase.getInstance().setPersistenceEnabled(true);

            ChatManager.Configuration configuration = new ChatManager.Configuration.Builder("YOUR_CHAT_APP_ID")
                    .firebaseUrl("https://chat-app.example")
                    .storageBucket("gs://chat-app.example")
                    .build();

            FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            // The chat user is identified by the Firebase uid and email. Nothing else from the
            // account is copied.
            if (firebaseUser != null) {
                IChatUser me = new ChatUser();
                me.setId(firebaseUser.getUid());
                me.setEmail(firebaseUser.getEmail());

                ChatManager.start(this, configuration, me);

                // Requires appInstance to be set already; onCreate assigns it before calling this
                // method.
                ChatUI.getInstance().setContext(appInstance);
                ChatUI.getInstance().enableGroups(true);
                ChatUI.getInstance().setOnMessageClickListener(new OnMessageClickListener() {
                    @Override
                    public void onMessageLinkClick(TextView textView, ClickableSpan span) {
                        // Casts the clicked span to URLSpan and opens its URL with ACTION_VIEW in
                        // whichever app handles it. NEW_TASK is needed because the start comes
                        // from the application context, not from an activity.
                        Uri uri = Uri.parse(((URLSpan) span).getURL());
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }

                    @Override
                    public void onMessageNotLinkClick(TextView textView) {
                    }
                });
                ChatUI.getInstance().setOnNewConversationClickListener(new OnNewConversationClickListener() {
                    @Override
                    public void onNewConversationClicked() {
                        // chatUser is null at this point, so the else branch runs and each
                        // new-conversation click opens ChkIsNeedContactSyncActivity.
                        IChatUser chatUser = null;
                        if (null != chatUser) {
                            ChatUI.getInstance().openConversationMessagesActivity(chatUser);
                        } else {
                            Intent open = new Intent(appInstance, ChkIsNeedContactSyncActivity.class);
                            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(open);
                        }
                    }
                });
            }
        } catch (Exception re) {

        }
    }

    public final void saveAutoPreviewChk(boolean bVale) {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putBoolean("KEY_AutoPreviewChk", bVale);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Auto preview defaults to true and ghost mode defaults to false when unset.
     */
    public final Boolean getAutoPreviewChk() {
        return getPrefs().getBoolean("KEY_AutoPreviewChk", true);
    }

    public final void saveInGhostChk(boolean bVale) {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putBoolean("KEY_InGhostChk", bVale);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final Boolean getInGhostChk() {
        return getPrefs().getBoolean("KEY_InGhostChk", false);
    }

    public final void reservedHookV() {
    }

    public final void reservedHookW() {
    }

    // session flags, cleared on KILL_ALL, on a mode change and when a start screen is created
    public static boolean sessionStarted = false;
    public static boolean sessionUnlocked = false;
    public static boolean sessionAuthorized = false;

    // re-initialise after the process was restarted (SC000, SC001, SC004)
    public static boolean alFlag = false;

    // app language cached for the start screen, null until set
    public static String appLanguage = null;

    // EasyBox round trip: the screen was opened from EasyBox, is done, has a result, should retry
    public static boolean fromEasyBox = false;
    public static boolean easyBoxDone = false;
    public static boolean easyBoxResultReady = false;
    public static boolean easyBoxRetry = false;

    // the floating menu was shown by the app itself
    public static boolean amFlag = false;

    // a contact sync is running
    public static boolean isSyncRunning = false;

    // package of the app a share or a box was started from
    public static String eValue = "";
    public static String callerPackage = "";

    // screen state kept while another activity is in front (each screen its own slots)
    public static String savedPhotoFilePath = "";
    /**
     * These lists start null rather than empty, so readers have to check for null before
     * iterating.
     */
    public static ArrayList<String> savedDeleteFilePaths = null;
    public static String savedDocFilePath = "";
    public static String savedDocFileName = "";
    public static String savedAudioFilePath = "";
    public static String savedAudioFileName = "";
    public static String savedVideoFilePath = "";
    public static String savedThumbFilePath = "";
    public static String savedCompressFilePath = "";
    public static String savedVideoFileIsSelect = "";
    public static ArrayList<String> savedShouldDeleteFilePaths = null;
    public static String pendingFilePath = "";
    public static String pendingFileName = "";
    public static ArrayList<String> savedPictureDeletePaths = null;
    public static String photoFilePathBackup = "";
    public static String photoFilePathOriginBackup = "";
    public static ArrayList<String> deleteFilePathsBackup = null;
    public static String lifeEndTypeBackup = "";
    public static String restoreDocFilePath = "";
    public static String restoreDocFileName = "";
    public static String restoreLifeEndType = "";
    public static String savedLifeEndType = "";
    public static String xValues = "";
    public static String yValues = "";
    public static String zValues = "";

    // SC007: the own profile has been shown once after set-up.
    private boolean profileShown = false;

    public final void setProfileShown(boolean shown) {
        profileShown = shown;
    }

    // EasyBox: the login state is the TB01 session; false logs the user out.
    public final void saveLoginState(boolean loggedIn) {
        // Only false has an effect: it clears the TB01App session, which makes isLoggedOut()
        // return true. Passing true changes nothing, and nothing happens when TB01App is missing.
        if (!loggedIn && null != tb01App) {
            tb01App.clearSession();
        }
    }

    // EasyBox: no upgrade offer is known to this build (no purchase service), so only the
    // premium notice is shown.
    public final boolean isUpgradeAvailable() {
        return false;
    }

    // PopupNoti: after a core error, loads the core again; false when it still has no config.
    public final boolean isScanAgainSuccess() {
        // Reuses the core, or builds one through initTransBoxAl, which can also start a contact
        // query when it builds. A missing config is loaded from the config file once, and any
        // exception counts as failure.
        try {
            TransBoxAl al = initTransBoxAl();
            if (null == al) {
                return false;
            }
            if (null == al.getConfigData()) {
                al.initConfigFile();
                al.loadConfig();
            }
            return null != al.getConfigData();
        } catch (Exception e) {
            return false;
        }
    }

    // PopupNoti: drops the core, so SC000 builds it anew.
    public final void resetApplication() {
        // Only drops the reference; unlike releaseTransBox, it leaves the config file and PKI
        // untouched. The next initTransBoxAl call creates a new core and starts a new contact
        // query.
        clearTransBoxAl();
    }
}
