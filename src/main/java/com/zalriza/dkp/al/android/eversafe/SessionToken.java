package com.zalriza.dkp.al.android.eversafe;

/**
 * Eversafe session token.
 */
public class SessionToken {

    /**
     * Both fields start as empty strings, so readers never see null before a token result arrives.
     */
    public String sessionId = "";    // SessionId값이 셋팅됨.
    public String authToken = "";    // authToken값이 셋팅됨.

}
