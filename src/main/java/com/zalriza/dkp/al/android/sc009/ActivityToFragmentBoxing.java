/*
 * Declares no methods; FragmentBoxing implements it purely as a type.
 */
package com.zalriza.dkp.al.android.sc009;

public interface ActivityToFragmentBoxing {
}
