/*
 * Plain holder pairing a long sequence value with an int index.
 */
package com.zalriza.dkp.al.android.x.X026;

public class GroupSeqType {
    public long  seqValue;
    public int  seqIndex;
}
