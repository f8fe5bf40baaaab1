/*
 * Declares no members, so it holds only what the base class provides.
 */
package com.zalriza.dkp.al.android.work.result;

public class Work0AEResult extends HttpWorkResult {

}
