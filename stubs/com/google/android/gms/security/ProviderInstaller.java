/*
 * Stand-in for Play services' ProviderInstaller (not served on Maven Central). The real one swaps
 * in an updated security provider from Play services; here the platform's own providers are kept,
 * so installIfNeeded only checks that a TLS context can be had.
 */
package com.google.android.gms.security;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

public class ProviderInstaller {
    public static void installIfNeeded(Context context)
            throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
        if (context == null) throw new IllegalArgumentException("Context must not be null");
        try {
            SSLContext.getInstance("TLS");
        } catch (NoSuchAlgorithmException e) {
            throw new GooglePlayServicesNotAvailableException(8);
        }
    }
}
