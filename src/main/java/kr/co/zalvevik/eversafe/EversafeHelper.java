/*
 * Keeps one process-wide instance that drives the native layer and turns its event messages into
 * subscriber callbacks and session state. The constructor loads the native library through
 * Eversafe and finds the Application by reflection. It also builds a Handler whose callback maps
 * each msg.what code to subscriber calls and updates sessionId, sessionToken, currentMode and the
 * error flags. The first initialize call stores server settings, calls freeze, registers lifecycle
 * callbacks on API 14 and above, and calls start, which hands the Handler to the native side.
 * Readers poll the volatile session fields directly or through GetSessionTokenTask on a background
 * thread.
 */
package kr.co.zalvevik.eversafe;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.StringTokenizer;

import kr.co.zalvevik.eversafe.subscriber.EversafeSubscriber;
import kr.co.zalvevik.eversafe.subscriber.EversafeSubscriber.EversafeState;
import kr.co.zalvevik.eversafe.subscriber.impl.DefaultEversafeSubscriberImpl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Eversafe helper class
 */
public final class EversafeHelper {

    /**
     * Values of currentMode: NORMAL_MODE at construction, after relaunch and on
     * MESSAGE_STATE_NORMAL; after an emergency message, one of the two emergency modes or
     * TRY_WAKEUP_MODE is chosen depending on network state.
     */
    public static final int EMERGENCY_MODE = 0;
    public static final int TIMEOUT_EMERGENCY_MODE = 1;
    public static final int NORMAL_MODE = 2;
    public static final int TRY_WAKEUP_MODE = 3;

    private Application application;
    private Context applicationContext;
    private Eversafe eversafe;
    /**
     * Called for almost every handled message, so it must be non-null by the time messages arrive;
     * it is set to the default implementation only when the Application lookup succeeds.
     */
    private volatile EversafeSubscriber subscriber;
    /**
     * sessionId and sessionToken are written on the Handler's thread and read from
     * GetSessionTokenTask's background thread, hence volatile.
     */
    private volatile String sessionId;
    private volatile SecureToken sessionToken;
    private volatile int currentMode;
    private int errorType;
    /**
     * Set by a session error or a threat report and cleared nowhere else in this class; once true,
     * start and relaunch skip the native call and GetSessionTokenTask returns RESULT_INVALID at
     * once.
     */
    private boolean errorOccurred;
    private Object errorObject;
    /**
     * Session id from MESSAGE_SESSION_DECIDED, held until the next accepted MESSAGE_SESSION_OK
     * publishes it together with the token.
     */
    private String decided_sessionId;
    /**
     * Seconds passed to Eversafe.unregister on stop; 10*60 gives a default of 600.
     */
    private int maintenance_sec;
    private Handler handler;

    protected EversafeHelper() {
        this.isInitailized = false;
        this.isStart = false;
        this.application = null;
        this.eversafe = new Eversafe();
        this.subscriber = null;
        this.currentMode = NORMAL_MODE; // 초기값 NORMAL 모드
        this.errorOccurred = false;
        this.decided_sessionId = null;
        this.maintenance_sec = 10*60;
        this.applicationContext = null;
		// The Callback constructor binds the Handler to the Looper of the thread that constructs
		// the helper, normally the first caller of getInstance, so all subscriber callbacks run on
		// that thread.
		this.handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
	                    
	                    switch (msg.what) {
	                    case EventMessageType.MESSAGE_STATE_INITIALIZED:
	                        subscriber.onEversafeStateChanged(EversafeState.e_INITIALIZED);
	                        break;

	                    case EventMessageType.MESSAGE_STATE_AUTHORIZED:
	                        subscriber.onEversafeStateChanged(EversafeState.e_AUTHORIZED);
	                        break;

	                    case EventMessageType.MESSAGE_STATE_DOWNLOADING:
	                        subscriber.onEversafeStateChanged(EversafeState.e_DOWNLOADING);
	                        break;

	                    case EventMessageType.MESSAGE_STATE_DOWNLOADED:
	                        subscriber.onEversafeStateChanged(EversafeState.e_DOWNLOADED);
	                        break;

	                    case EventMessageType.MESSAGE_STATE_LAUNCHING:
	                        subscriber.onEversafeStateChanged(EversafeState.e_LAUNCHING);
	                        break;

	                    case EventMessageType.MESSAGE_STATE_LAUNCHED:
	                        subscriber.onEversafeStateChanged(EversafeState.e_LAUNCHED);
	                        break;

	                    case EventMessageType.MESSAGE_STATE_TERMINATED:
	                        // Termination drops the session, so getSessionId and getSessionToken
	                        // return null until a new MESSAGE_SESSION_OK.
	                        sessionId = null;
	                        sessionToken = null;
	                        subscriber.onEversafeStateChanged(EversafeState.e_TERMINATED);
	                        break;

	                    case EventMessageType.MESSAGE_STATE_NORMAL:
	                        currentMode = NORMAL_MODE;
	                        break;
	                    // Emergency codes do nothing inside the switch; the network check after it
	                    // decides their mode.
	                    case EventMessageType.MESSAGE_STATE_EMERGECY:
	                    case EventMessageType.MESSAGE_STATUE_TIMEOUT_EMERGECY:
	                        break;

	                    case EventMessageType.MESSAGE_SESSION_DECIDED:
	                        decided_sessionId = (String)msg.obj;
	                        break;

	                    case EventMessageType.MESSAGE_SESSION_OK:
	                        SecureToken newToken = new SecureToken((String) msg.obj);

	                        // 유효한 레벨 2 토큰이 있으면 레벨 1 이하의 토큰으로 교체하지 않음.
	                        boolean isNotNullOrAccepted = !(newToken.getLevel() <= 1 && getSessionToken(2) != null);
	                        // Example: while an unexpired level-2 token is held, a new token with
	                        // lv=1 is ignored; once the held one expires, getSessionToken(2) is
	                        // null and the same token would be accepted.
	                        if (isNotNullOrAccepted) {
	                            // The id is reported only when it differs from the decided one,
	                            // and before the token, so on a change the subscriber hears about
	                            // the id first.
	                            if (sessionId == null || !sessionId.equals(decided_sessionId)) {
	                                sessionId = decided_sessionId;
	                                subscriber.onEversafeSessionIdChanged(sessionId);
	                            }
	                            
	                            sessionToken = newToken;
	                            subscriber.onEversafeSessionTokenChanged(sessionToken.value);
	                        }
	                        break;

						case EventMessageType.MESSAGE_SESSION_ERROR: {
							String message = (String)msg.obj;
							// Characters 4 to 6 of the message are read as the numeric code and
							// the text from index 9 onward as the message. For example, a code of
							// 900 becomes BLACK-DEVICE and an unlisted one such as 500 becomes
							// INTERNAL. A message shorter than 9 characters, or with non-digits at
							// those places, throws out of handleMessage before any state changes.
							int errCode = Integer.parseInt(message.substring(4,7));
							String errMsg = message.substring(9);

							// The token is dropped before the subscriber is told, so
							// getSessionToken already returns null inside onEversafeError.
							sessionToken = null;
							errorOccurred = true;
							errorType = EventMessageType.MESSAGE_SESSION_ERROR;

							String code;
							switch (errCode) {
							case 401:
							case 400:
								code = "NON-REGISTERED";
								break;

							case 900:
								code = "BLACK-DEVICE";
								break;

							case 901:
								code = "LOSS";
								break;

							default:
								code = "INTERNAL";
							}
							
							subscriber.onEversafeError(code, errMsg);
							// errorObject keeps the raw message string, whereas the threat branch
							// stores the parsed list.
							errorObject = msg.obj;

						}						
	                        break;

						case EventMessageType.MESSAGE_THREATS_FOUND: {
							sessionToken = null;
							errorOccurred = true;
							errorType = EventMessageType.MESSAGE_THREATS_FOUND;

							try {
								// msg.obj is parsed as a JSON array with one object per threat; an
								// empty array is replaced by a single "unknown" threat so the
								// subscriber never gets an empty list. If parsing fails, the error
								// flags above stay set, but no subscriber call is made and
								// errorObject is unchanged.
								JSONArray array = new JSONArray((String)msg.obj);
	
								ArrayList<EversafeThreat> threats = new ArrayList<EversafeThreat>();
								if (array.length() > 0 ) {
									for (int idx=0; idx<array.length(); idx++) {
										EversafeThreat evsThreat = new EversafeThreat(array.getJSONObject(idx));
										threats.add(evsThreat);
									}
								}
								else {
									EversafeThreat evsThreat = new EversafeThreat("unknown", "Unknown Threat Found.");
									threats.add(evsThreat);
								}
									
								subscriber.onEversafeThreatFound(threats);
								errorObject = threats;
							}
							catch (JSONException e) {}

						}						
	                        break;

	                    

	                    // Every code without its own case, such as the unassigned 6 to 8 or 13 to
	                    // 79, falls through here, so msg.obj must then be a String or null.
	                    case EventMessageType.MESSAGE_SESSION_WARNING:
	                    default:
	                        subscriber.onEversafeWarning((String) msg.obj);
	                        break;
	                    }

	                    // Handled after the switch so both emergency codes share one network
	                    // check; it reads the singleton's application context, and
	                    // getActiveNetworkInfo requires the ACCESS_NETWORK_STATE permission.
	                    if (msg.what == EventMessageType.MESSAGE_STATUE_TIMEOUT_EMERGECY || msg.what == EventMessageType.MESSAGE_STATE_EMERGECY) {
	                        ConnectivityManager connectivityManager = (ConnectivityManager) EversafeHelper.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	                        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
	                        if (activeNetInfo != null && activeNetInfo.isConnected()) {
	                            // 네트워크가 연결되어 있으면 EMERGENCY 또는 TIMEOUT_EMERGENCY 로 저장한다.
	                                if (msg.what == EventMessageType.MESSAGE_STATE_EMERGECY) currentMode = EMERGENCY_MODE;
	                            else currentMode = TIMEOUT_EMERGENCY_MODE;
	                        } else {
	                            // 네트워크가 연결되어 있지 않으면 try_wakeup으로 저장
	                            currentMode = TRY_WAKEUP_MODE;

	                            // try count를 1로 설정
	                            eversafe.setWakeupTryCount(1);
	                        }
	                    }
						// Returning true marks the message consumed, so the Handler's own
						// handleMessage is not called.
						return true;
					}
		});
        
        try {
            // AppGlobals.getInitialApplication is a hidden platform method reached by reflection,
            // so the singleton can find the Application without being passed a Context. If the
            // lookup fails, application, applicationContext and subscriber stay null and only a
            // debug log is written.
            Class<?> globalsClass = Class.forName("android.app.AppGlobals");
            Method getInitialApplication = globalsClass.getMethod("getInitialApplication");
            
            application = (Application)getInitialApplication.invoke(null);
            this.applicationContext = application.getApplicationContext();
            
            this.subscriber = new DefaultEversafeSubscriberImpl(this.applicationContext);

        } catch (Exception e) {
        	Log.d("SAM", e.getMessage(), e);
        }

    }

    /**
     * Set on the first initialize call and never cleared, so later calls to any overload return at
     * once.
     */
    private boolean isInitailized;

    /**
     * True between start and stop; both check and flip it inside synchronized(this).
     */
    private boolean isStart;

    /**
     * Codes the Handler callback recognizes in msg.what; any other value takes the default warning
     * branch.
     */
    static final class EventMessageType {
        static final int MESSAGE_STATE_INITIALIZED      = 0;
        static final int MESSAGE_STATE_AUTHORIZED       = 1;
        static final int MESSAGE_STATE_DOWNLOADING      = 2;
        static final int MESSAGE_STATE_DOWNLOADED       = 3;
        static final int MESSAGE_STATE_LAUNCHING        = 4;
        static final int MESSAGE_STATE_LAUNCHED         = 5;
        static final int MESSAGE_STATE_TERMINATED       = 9;
        static final int MESSAGE_STATE_NORMAL           = 10;
        static final int MESSAGE_STATE_EMERGECY         = 11;
        static final int MESSAGE_STATUE_TIMEOUT_EMERGECY= 12;
        static final int MESSAGE_SESSION_DECIDED        = 80;
        static final int MESSAGE_SESSION_OK             = 81;
        static final int MESSAGE_SESSION_ERROR          = 82;
        static final int MESSAGE_SESSION_WARNING        = 83;
		static final int MESSAGE_THREATS_FOUND          = 84;
        
    }

/**
 * The instance of Eversafe helper class
 */
    private static EversafeHelper instance;

    /**
     * Lazily creates the singleton under the class lock; the first call also loads the native
     * library and fixes the Handler's thread.
     */
    public static synchronized EversafeHelper getInstance() {
        if (instance == null) {
            instance = new EversafeHelper();
        }
        return instance;
    }

    public Context getApplicationContext() {
        return this.applicationContext;
    }

/**
 * Initialize Eversafe using server address and port
 * <p>
 * <p>
 * Initialize Eversafe using server information as like as parameters
 * and then start background monitoring entirely.
 *
 * @param serverAddress  Server URL.
 * @param port           Server port.
 * @param organizationId Organization ID.
 * @param applicationId  Application ID.
 */
    public void initialize(String serverAddress, int port,
                           String organizationId, String applicationId) {
        if (this.isInitailized) {
            return;
        }

        // The flag is raised before any work, so an initialize that throws part-way is not retried
        // by a second call.
        this.isInitailized = true;

        // This overload always uses https; the five-argument overload takes the scheme from the
        // caller.
        this.eversafe.serverScheme = "https";
        this.eversafe.serverAddress = serverAddress;
        this.eversafe.port = port;
        this.eversafe.organizationId = organizationId;
        this.eversafe.applicationId = applicationId;

        this.eversafe.freeze();

        /**
         * Android 4.x(API 14) 이상인 경우 Activity Lifecycle Callback 등록
         */
        if (Build.VERSION.SDK_INT >= 14) {
            // Both branches call start; only the lifecycle-callback registration depends on API
            // 14, and application is null here if the constructor's reflection lookup failed.
            application.registerActivityLifecycleCallbacks(EversafeLifecycleCallback.instance);
            
            this.start();
        } else {
            this.start();
        }

    }

/**
 * Initialize Eversafe using server address, port and https scheme
 * <p>
 * <p>
 * Initialize Eversafe using server information as like as parameters
 * and then start background monitoring entirely.
 *
 * @param serverAddress  Server URL.
 * @param port           server port.
 * @param organizationId Organization ID.
 * @param applicationId  Application ID.
 * @param serverScheme   server scheme(https or http)
 */
    public void initialize(String serverAddress, int port,
                           String organizationId, String applicationId, String serverScheme) {
        if (this.isInitailized) {
            return;
        }

        this.isInitailized = true;

        this.eversafe.serverScheme = serverScheme;
        this.eversafe.serverAddress = serverAddress;
        this.eversafe.port = port;
        this.eversafe.organizationId = organizationId;
        this.eversafe.applicationId = applicationId;

        this.eversafe.freeze();

        /**
         * Android 4.x(API 14) 이상인 경우 Activity Lifecycle Callback 등록
         */
        if (Build.VERSION.SDK_INT >= 14) {
            application.registerActivityLifecycleCallbacks(EversafeLifecycleCallback.instance);
            
            this.start();
        } else {
            this.start();
        }

    }

/**
 * Initialize Eversafe using url
 * <p>
 * <p>
 * Initialize Eversafe entirely and then start background monitoring.
 *
 * @param baseUrl         URL to the Eversafe server
 * @param organizationId  Organization ID.
 * @param applicationId   Application ID.
 */
    public void initialize(String baseUrl, String organizationId, String applicationId) {
        if (this.isInitailized) {
            return;
        }
        
        this.isInitailized = true;

        // Example: a baseUrl ending in "/api" with organization o and application a yields
        // "…/api/o/a"; the scheme, host and port are then split out of baseUrl itself.
        StringBuffer sb = new StringBuffer(baseUrl);
        sb.append("/").append(organizationId)
          .append("/").append(applicationId);
        
        this.eversafe.baseUrl = sb.toString();

        try {
            URL url = new URL(baseUrl);        
            this.eversafe.serverScheme = url.getProtocol();
            this.eversafe.serverAddress = url.getHost();
            // URL.getPort returns -1 when baseUrl names no port. A malformed baseUrl leaves every
            // field but baseUrl unset, including the two IDs, and freeze still runs.
            this.eversafe.port = url.getPort();
            this.eversafe.organizationId = organizationId;
            this.eversafe.applicationId = applicationId;
        } catch (Exception e) {
        	// Nothing to do here.
        }

        this.eversafe.freeze();

        /**
         * Android 4.x(API 14) 이상인 경우 Activity Lifecycle Callback 등록
         */
        if (Build.VERSION.SDK_INT >= 14) {
            application.registerActivityLifecycleCallbacks(EversafeLifecycleCallback.instance);

            this.start();
        } else {
            this.start();
        }

    }

    /**
     * Seconds; read only when stop calls unregister, so a change applies from the next stop.
     */
    public void setBackgroundMaintenanceSec(int maintenance_sec) {
        this.maintenance_sec = maintenance_sec;
    }

    /**
     * The value crosses to the native side as the JSON text of jsonValue.
     */
    public void setSharedData(String key, JSONObject jsonValue) {
    	String value = jsonValue.toString();
    	this.eversafe.setSharedData(key, value);
    }

    public JSONObject getSharedData(String key) {
    	String value = this.eversafe.getSharedData(key);
    	JSONObject json;
		try {
			// An empty or non-JSON stored value, including the empty string Eversafe returns on
			// failure, yields an empty JSONObject rather than an exception.
			json = new JSONObject(value);		
		} catch (JSONException e) {
			json = new JSONObject();
			Log.e("EversafeHelper", "getSharedData : " + e.toString());
		}
    	return json;
    }

/**
 * Start Eversafe Monitoring
 * <p>
 * <p>
 * Attach Eversafe to background mode.
 * Notice: This method should be called
 * in less 10 min after <code>stop</code> calling
 */
    public void start() {
        // start, stop and relaunch share this monitor. isStart is set even when errorOccurred
        // skips register, so a later stop still clears it and a second start stays a no-op.
        synchronized (this) {
            if (this.isStart) {
                return;
            }

            this.isStart = true;

            if (!this.errorOccurred) {
                this.eversafe.register(this.handler);
            }
        }
    }

/**
 * Get Eversafe Subscriber
 */
    public EversafeSubscriber getSubscriber() {
        return this.subscriber;
    }
/**
 * Set Eversafe Subscriber
 */
    public void setSubscriber(EversafeSubscriber subscriber) {
        this.subscriber = subscriber;
    }

/**
 * Register Eversafe Subscriber
 */
    public void register(EversafeSubscriber subscriber) {
        this.subscriber = subscriber;
    }

/**
 * Stop Eversafe Monitoring
 * <p>
 * <p>
 * Detach Eversafe from background mode.
 */
    public void stop() {
        synchronized (this) {
            if (!this.isStart) {
                return;
            }
            this.isStart = false;
            // unregister runs only on API 14 and above; below that, stop just clears isStart.
            if (Build.VERSION.SDK_INT >= 14) {
            	this.eversafe.unregister(this.maintenance_sec);
            }
        }
    }

/**
 * Get Session Id
 */
    public String getSessionId() {
        return this.sessionId;
    }

/**
 * Get Session Token
 */
    public String getSessionToken() {
        // Level 0 accepts any unexpired token, since SecureToken clamps levels to at least 0.
        return this.getSessionToken(0);
    }

    /**
     * Acts only in EMERGENCY_MODE: it switches to TRY_WAKEUP_MODE and passes tryCnt to the native
     * side; in every other mode the call only logs.
     */
    public void checkAndSetWakeupTrycnt(int tryCnt) {
        Log.d("sam:EversafeHelper", "current : " + this.currentMode);
        if (this.currentMode == EversafeHelper.EMERGENCY_MODE) {
            this.currentMode = TRY_WAKEUP_MODE;
            eversafe.setWakeupTryCount(tryCnt);
        }
    }

/**
 * Get Current Mode
 */
    public int getCurrentMode() {
        return this.currentMode;
    }

/**
 * Get Session Token
 *
 * @param level acquired token level.
 *              만료되지 않았고(TTL Default: 60초) 레벨(Default: 0)이 level 이상인 토큰만 반환하며,
 *              그렇지 않으면 null을 반환한다.
 *              <p>
 *              {@link EversafeHelper.GetSessionTokenTask}
 */
    public String getSessionToken(int level) {
        // Example: a token parsed with ttl=60 and lv=1 is returned for level 0 or 1 until 60
        // seconds after it arrived, and getSessionToken(2) returns null throughout.
        if (this.sessionToken == null) return null;
        return (this.sessionToken.hasExpired() || this.sessionToken.getLevel() < level)
                ? null
                : this.sessionToken.value;
    }

/**
 * Relaunch Eversafe
 * <p>
 * <p>
 * Relaunch main logic of Eversafe.
 */
    public void relaunch() {
        // Session and mode are reset even when errorOccurred blocks the native relaunch, so
        // readers see null until a new MESSAGE_SESSION_OK.
        synchronized (this) {
            this.sessionId = null;
            this.sessionToken = null;
            this.currentMode = NORMAL_MODE;
            if (!this.errorOccurred) {
                this.eversafe.relaunch();
            }
        }
    }

/**
 * Process the given bundle options on the client
 *
 * @param bundleOption What should the client do
 */
    public final void option(final Object bundleOption) {
        this.eversafe.option(bundleOption);
    }

/**
 * Get Session Token asynchronously
 * <p>
 * {@link EversafeHelper}
 */
    public static class GetSessionTokenTask extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            // Collects network failure names from broadcasts so doInBackground can end early; each
            // intent must carry a "type" extra, otherwise equals is called on null.
            broadcastReceiver = new BroadcastReceiver() {    		
        		@Override
                public void onReceive(Context context, Intent intent) {
        			if (intent.getStringExtra("type").equals("exception")) {
        				String ex = intent.getStringExtra("exception");
        				synchronized (connectionResults) {
        					connectionResults.add(ex);
        				}
        			}
        			else if (intent.getStringExtra("type").equals("serverError")) {
        				String err_code = intent.getStringExtra("serverError");
        				synchronized (connectionResults) {
        					connectionResults.add(err_code);
        				}
        			}        			
                }
            };
            
            Context context = EversafeHelper.getInstance().getApplicationContext();
            if (context != null) {
            	// The action is the package name followed by "/EversafeHttpClientLog"; without an
            	// application context no receiver is registered.
            	String intentId = context.getPackageName() + "/EversafeHttpClientLog";
            	context.registerReceiver(broadcastReceiver, new IntentFilter(intentId));
            }
        }

        /**
         * Milliseconds to keep polling; -1 polls until success, failure or cancellation, and any
         * other value of 0 or below makes doInBackground return RESULT_INVALID.
         */
        protected int timeout_milli_sec = 20000; // 미입력 시 20초로 설정, -1 : 한도 없이 계속 요청
        protected int delay_milli_sec = 100;     // 미입력 시 100 ms 로 설정
        protected int level = 2;                 // 토큰의 인증 레벨, 미입력 시 2
        protected String session_id, token;
        private BroadcastReceiver broadcastReceiver = null;
        /**
         * Written by the receiver on the main thread and drained by doInBackground, both under
         * this list's own monitor.
         */
        private ArrayList<String> connectionResults = new ArrayList<String>();
        
        /**
         * 타임아웃 설정
         *
         * @param timeout_milli_second default 20000, -1이 아닌 0 이하인 경우 invalid를 리턴
         * @return GetSessionTokenTask
         */
        public GetSessionTokenTask setTimeout(int timeout_milli_second) {
            this.timeout_milli_sec = timeout_milli_second;
            return this;
        }

        /**
         * 지연 시간 설정
         *
         * @param delay_milli_second default 100, 0 이하인 경우 invalid를 리턴
         * @return GetSessionTokenTask
         */
        private GetSessionTokenTask setDelay(int delay_milli_second) {
            this.delay_milli_sec = delay_milli_second;
            return this;
        }

        /**
         * 발급 레벨 설정
         *
         * @param level
         * @return GetSessionTokenTask
         */
        public GetSessionTokenTask withLevel(int level) {
            this.level = level;
            return this;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // state counts down the remaining milliseconds and stays -1 for an unlimited
                // timeout.
                int state = this.timeout_milli_sec;
                if (EversafeHelper.getInstance().errorOccurred) {
                    publishProgress(100);
                    return RESULT_INVALID;
                }

                if ((this.timeout_milli_sec <= 0 && this.timeout_milli_sec != -1) || this.delay_milli_sec <= 0) {
                    publishProgress(100);
                    return RESULT_INVALID;
                }

                while (true) {
                	this.session_id = EversafeHelper.getInstance().getSessionId();
                	this.token = EversafeHelper.getInstance().getSessionToken(this.level);

                    // Success needs both an id and a token of at least the requested level, which
                    // defaults to 2.
                    if (this.session_id != null && this.token != null) {
                        return RESULT_SUCCESS;
                    }
                    
                    // Emergency modes end the wait with RESULT_FAIL; TRY_WAKEUP_MODE and
                    // NORMAL_MODE keep polling.
                    if (EversafeHelper.getInstance().getCurrentMode() == EMERGENCY_MODE || EversafeHelper.getInstance().getCurrentMode() == TIMEOUT_EMERGENCY_MODE) {
                        return RESULT_FAIL;
                    }
                    
                    synchronized (this.connectionResults) {
                    	// Any listed connection failure reported since the previous poll ends the
                    	// task with RESULT_FAIL; other entries are discarded by the clear.
                    	for (String errCode : this.connectionResults) {
                    		if (errCode.equals("ConnectException") || errCode.equals("UnknownHostException")
                    				|| errCode.equals("NoRouteToHostException")
                    				|| errCode.equals("HTTP_UNAVAILABLE")
                    				|| errCode.equals("HTTP_NOT_FOUND")) {
                    			return RESULT_FAIL;
                    		}
                    	}
                    	this.connectionResults.clear();                    	
                    }
                    
                    Thread.sleep(this.delay_milli_sec);
                    // Example with the defaults 20000 and 100: after the first sleep, state is
                    // 19900 and progress is 0, since 0.5 percent truncates; after 200 sleeps,
                    // state reaches 0 and the task returns RESULT_TIMEOVER.
                    if (state != -1) {
                        state -= this.delay_milli_sec;
                        if (state <= 0) {
                            publishProgress(100);
                            return RESULT_TIMEOVER;
                        }
                        publishProgress((int) (((float) (this.timeout_milli_sec - state) / (float) this.timeout_milli_sec) * 100));
                    }

                    if (isCancelled()) {
                        return RESULT_CANCELLED;
                    }

                    if (state < 0 && state != -1) {
                        return RESULT_TIMEOVER;
                    }
                }
            } catch (Exception e) {
                // An interrupted sleep, as when the task is cancelled with interruption, also
                // lands here as RESULT_FAIL.
                return RESULT_FAIL;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String result) {
        	// AsyncTask calls onPostExecute or onCancelled, never both, so each of them
        	// unregisters the receiver from onPreExecute exactly once.
        	EversafeHelper.getInstance().getApplicationContext().unregisterReceiver(broadcastReceiver);
        	
            if (RESULT_SUCCESS.equals(result)) {
                // ok
            } else if (RESULT_FAIL.equals(result)) {
                // fail
            } else if (RESULT_TIMEOVER.equals(result)) {
                // timeover
            } else if (RESULT_CANCELLED.equals(result)) {
                // cancelled
            } else if (RESULT_INVALID.equals(result)) {
                // invalid
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Context context = EversafeHelper.getInstance().getApplicationContext();
            if (context != null) {
            	context.unregisterReceiver(broadcastReceiver);
            }
        }

        public static final String RESULT_SUCCESS = "ok";
        public static final String RESULT_FAIL = "fail";
        public static final String RESULT_TIMEOVER = "timeover";
        public static final String RESULT_CANCELLED = "cancelled";
        public static final String RESULT_INVALID = "invalid";
    }

    /**
     * Session token parsed from "value;ttl=..;lv=.."
     */
    private class SecureToken {
        /**
         * Seconds a token stays valid when the string gives no positive ttl.
         */
        private static final int DEFAULT_TTL = 60;
        private String value;
        private int ttl;
        private int level;
        /**
         * Taken at construction, so the TTL counts from when the Handler received
         * MESSAGE_SESSION_OK.
         */
        private final long changedAtTimeMillies = System.currentTimeMillis();

        public SecureToken(String tokenString) {
        	this.value = null;
            this.ttl = DEFAULT_TTL;
            this.level = 0;
            // Example: "abc;ttl=30;lv=2" gives value abc, ttl 30 s and level 2. Parts that do not
            // split into exactly a name and a value are skipped and unknown names are ignored. A
            // non-numeric number stops parsing at that part while keeping what was already read.
            StringTokenizer tokens = new StringTokenizer(tokenString, ";");

            try {
                this.value = tokens.nextToken(); // it should be token value

                while (tokens.hasMoreTokens()) {
                    String[] nameAndValue = tokens.nextToken().split("=");
                    if (nameAndValue.length == 1 || nameAndValue.length != 2) continue;
                    
                    String param = nameAndValue[0];
                    String value = nameAndValue[1];
                    
                    if ("ttl".equals(param)) {
                        this.ttl = Integer.parseInt(value);
                    }
                    else if ("lv".equals(param)) {
                        this.level = Integer.parseInt(value);
                    }
                }
            } catch (Exception e) {
                // nothing to do
            } finally {
                // Restores the defaults after any failure: a ttl of 0 or below becomes 60 and a
                // negative level becomes 0.
                if (this.ttl <= 0) this.ttl = DEFAULT_TTL;
                if (this.level <= 0) this.level = 0;
            }
        }

        public boolean hasExpired() {
            // ttl*1000 is computed in int; with ttl 60, the token expires once 60000 ms have
            // passed.
            return (System.currentTimeMillis() - this.changedAtTimeMillies) >= (this.ttl * 1000);
        }

        public int getLevel() {
            return this.level;
        }
    }
}
