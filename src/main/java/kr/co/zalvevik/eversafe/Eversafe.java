/*
 * Wraps a native library: the constructor loads it, freeze asks native code once for a peer object
 * through loadJni, and each other method looks up the same-named declared method on that object's
 * class by reflection and invokes it. EversafeHelper fills the public configuration fields before
 * calling freeze, so freeze must run before any forwarding call. Until then eversafeJni is null
 * and each call only logs the resulting exception. No exception escapes these methods: a failure
 * is logged and the call does nothing, or getSharedData returns an empty string.
 */
package kr.co.zalvevik.eversafe;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Eversafe jni method group
 */
public final class Eversafe
{
	private static final String TAG = "Eversafe";

	public final String sdkVersion = "0.11.8";
	/**
	 * Filled by the EversafeHelper.initialize overloads before freeze; only the URL overload sets
	 * baseUrl.
	 */
	public String serverScheme;
	public String serverAddress;
	public int    port;
	public String organizationId;
	public String applicationId;
	public String baseUrl;
	
	@SuppressLint("DefaultLocale")
	protected Eversafe(){
        try {        	
        	// TAG lowercased is "eversafe", so the platform loader looks for libeversafe.so; the
        	// DefaultLocale suppression covers this locale-free toLowerCase.
        	System.loadLibrary(TAG.toLowerCase());
        } catch (Exception e) {
        	Log.e(TAG, e.getLocalizedMessage());
        }
    }

	/**
	 * Peer object returned by the native loadJni; stays null until freeze succeeds, and every
	 * forwarding method dereferences it.
	 */
	private Object eversafeJni;
	
	protected final void freeze() {
        try {
        	// The guard keeps freeze idempotent, so a second call keeps the first peer.
        	if (eversafeJni == null) {
        		eversafeJni = loadJni();
        	}
        } catch (Exception e) {
        	Log.e(TAG, e.getLocalizedMessage());
        }

    }
	
    private final native Object loadJni();

    protected final void register(final Handler handler) {
    	try {
    		Class<?>[] types = new Class<?>[1];
        	types[0] = Handler.class;
            // getDeclaredMethod matches only methods declared on the peer's own class with exactly
            // these parameter types, so a primitive int parameter must be looked up with
            // int.class, not Integer.class.
            Method method = eversafeJni.getClass().getDeclaredMethod("register", types);
            
            method.invoke(eversafeJni, handler);
        } catch (Exception e) { 
        	Log.e(TAG, String.valueOf(e.getLocalizedMessage()), e);
        }
    }

    protected final void unregister(final int delegateServiceInterval) {
    	try {
    		Class<?>[] types = new Class<?>[1];
        	types[0] = int.class;
            Method method = eversafeJni.getClass().getDeclaredMethod("unregister", types);
            
            method.invoke(eversafeJni, delegateServiceInterval);
        } catch (Exception e) { 
        	Log.e(TAG, e.getLocalizedMessage());
        }
    }

    protected final void relaunch() {
    	try {
    		Class<?>[] types = new Class<?>[0];
            Method method = eversafeJni.getClass().getDeclaredMethod("relaunch", types);
            
            method.invoke(eversafeJni);
        } catch (Exception e) { 
        	Log.e(TAG, e.getLocalizedMessage());
        }
    }
    
    protected final void option(final Object bundleOption) {
    	try {
    		Class<?>[] types = new Class<?>[1];
        	types[0] = Object.class;
            Method method = eversafeJni.getClass().getDeclaredMethod("option", types);
            
            method.invoke(eversafeJni, bundleOption);
        } catch (Exception e) { 
        	Log.e(TAG, e.getLocalizedMessage());
        }
    }
    
    protected final void setWakeupTryCount(final int tryCount) {
    	try {
    		Class<?>[] types = new Class<?>[1];
        	types[0] = int.class;
        	Log.d("sam:everafe", "setWakeupTryCount trycnt : " + tryCount);
            Method method = eversafeJni.getClass().getDeclaredMethod("setWakeupTryCount", types);
            
            method.invoke(eversafeJni, tryCount);
        } catch (Exception e) { 
        	Log.e(TAG, e.getLocalizedMessage());
        }
    }
    
    protected final void setSharedData(final String key, final String value) {
    	try {
    		Class<?>[] types = new Class<?>[2];
        	types[0] = String.class;
        	types[1] = String.class;
            Method method = eversafeJni.getClass().getDeclaredMethod("setSharedData", types);
            
            method.invoke(eversafeJni, key, value);
        } catch (Exception e) { 
        	Log.e(TAG, e.getLocalizedMessage());
        }
    }
    
    protected final String getSharedData(final String key) {
    	String result = "";
    	try {
    		Class<?>[] types = new Class<?>[1];
        	types[0] = String.class;
            Method method = eversafeJni.getClass().getDeclaredMethod("getSharedData", types);
            
            // result keeps "" when lookup or invocation fails; EversafeHelper.getSharedData turns
            // that into an empty JSONObject.
            result = (String)method.invoke(eversafeJni, key);
        } catch (Exception e) { 
        	Log.e(TAG, e.getLocalizedMessage());
        }
    	return result;
    }
}
