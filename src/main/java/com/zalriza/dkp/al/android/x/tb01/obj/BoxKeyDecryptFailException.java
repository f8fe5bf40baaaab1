/*
 * Checked exception with no message or fields, thrown by BoxKey's constructor when decrypting the
 * box key fails.
 */
package com.zalriza.dkp.al.android.x.tb01.obj;

public class BoxKeyDecryptFailException extends Exception {

}
