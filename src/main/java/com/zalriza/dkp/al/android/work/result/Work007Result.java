/*
 * Adds nothing to the HTTP result; it can only be built empty.
 */
package com.zalriza.dkp.al.android.work.result;

public class Work007Result extends HttpWorkResult {
}
