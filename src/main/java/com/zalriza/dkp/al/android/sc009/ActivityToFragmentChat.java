/*
 * Declares no methods; FragmentChat implements it purely as a type.
 */
package com.zalriza.dkp.al.android.sc009;

public interface ActivityToFragmentChat {
}
