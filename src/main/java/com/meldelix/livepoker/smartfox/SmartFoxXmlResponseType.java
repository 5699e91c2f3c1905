/*
 * Maps the texts xt and sys to two constants. fromString compares case-insensitively, so SYS gives
 * SYSTEM, and it returns null for null or any other text.
 */
package com.meldelix.livepoker.smartfox;

public enum SmartFoxXmlResponseType
{
    EXTENSION("xt"),
    SYSTEM("sys");

    private String text;

    SmartFoxXmlResponseType(String text) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

    public static SmartFoxXmlResponseType fromString(String inputStr){
        if(inputStr != null){
            for(SmartFoxXmlResponseType type : SmartFoxXmlResponseType.values()){
                if(inputStr.equalsIgnoreCase(type.text)){
                    return type;
                }
            }
        }
        return null;

    }
}
