/*
 * Declares no methods, so implementing it adds no obligations to a class.
 */
package com.zalriza.dkp.al.android.sc009;

public interface ActivityToFragmentUnboxing {
}
