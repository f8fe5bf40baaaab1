/*
 * Mutable holder whose fields default to box type 1, empty strings, a null Bitmap and a false
 * flag.
 */
package com.zalriza.dkp.al.android.chat;

import android.graphics.Bitmap;

public class PreViewChatSave {
    public int boxType = 1;
    public String tbcodeType = "";
    public String processSts = "";
    public String textString = "";
    public Bitmap bitmap = null;
    public boolean isMybox =false;
}
