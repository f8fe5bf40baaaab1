package com.zalriza.dkp.al.android.chat.connectivity;

/**
 * BroadcastReceiver for connectivity change events; the reactions to each state are empty.
 */
public class NetworkReceiver extends AbstractNetworkReceiver {

    /**
     * Unused by the empty handlers below.
     */
    private static final String TAG = NetworkReceiver.class.getCanonicalName();

    /**
     * In event of mobile network. For example , if you need show a warning
     * message , if you want run some of your synchronization logic based on
     * current connection.
     */
    public void mobileNetwork() {


    }

    /**
     * In event of good WIFI network. For example , if you want run your
     * synchronization logic
     */
    public void WIFINetwork()
    {



    }

    /**
     * In event of no network. For example , if you want show warning with
     * "no internet connection" .
     */
    public void noNetwork() {

    }
}
