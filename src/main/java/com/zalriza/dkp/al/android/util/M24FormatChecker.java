package com.zalriza.dkp.al.android.util;

import android.view.accessibility.AccessibilityNodeInfo;

import com.zalriza.dkp.al.android.common.Utility;

public final class M24FormatChecker {

    private String text = null;



    /**
     * Any failure reading node text leaves text null, so isFormatValid returns FALSE.
     */
    public M24FormatChecker(AccessibilityNodeInfo info){

        try{
            text = new Utility().getNodeText(info);
        }catch (Exception e){

        }
    }


    //-------------------------------------------------


    //Check is the format of the message fits our definitions (YH... LY)
    public final Boolean isFormatValid(){

        String
                t = null;
        int
                indexOfYH;

        try {
            if (null == text) return Boolean.FALSE;

            try{
                //Strip out all whitespaces so it will be easy to confirm the structure of the message
                if (text != null)
                    t = text.replaceAll("\\s+", "");

            }catch (Exception e){
            }

            //"LY" is only looked for after the first "YH"
            if ( (null != t) ){
                indexOfYH = t.indexOf("YH");

                // Checks only that markers exist in order, not the length or content between them.
                if ((-1 < indexOfYH) && (-1 < t.substring(indexOfYH).indexOf("LY")) )
                    return Boolean.TRUE;
            }

            return Boolean.FALSE;

        }catch (Exception e){
            return Boolean.FALSE;
        }

    }

}
