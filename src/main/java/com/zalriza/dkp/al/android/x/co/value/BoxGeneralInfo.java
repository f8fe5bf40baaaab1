package com.zalriza.dkp.al.android.x.co.value;

/**
 * What TransBoxApplication.parseBoxGeneralInfo found in a text: whether a 24-character box code
 * is there, its type ("E" unless the code marks it "P"), the code and the code with spaces
 * between its characters.
 */
public class BoxGeneralInfo {

    private boolean valid = false;
    private String type = "E";
    private String code = null;
    private String spacedCode = null;

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSpacedCode() {
        return spacedCode;
    }

    public void setSpacedCode(String spacedCode) {
        this.spacedCode = spacedCode;
    }
}
