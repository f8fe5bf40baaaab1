package com.zalriza.dkp.al.android.x.tb01.obj;

/**
 * Thrown when the stored key pair cannot be AES-decrypted.
 */
public class TB01KeyInfoDecryptFailException extends Exception {

}
