/*
 * Carries a URI parse failure: the rejected input, a message that toString also returns, and one
 * of the numeric codes below naming which check failed.
 */
package com.selvivo.platform.cul.net;

public class MalformedURIException extends java.io.IOException {

    public MalformedURIException(String original,String message,int code) {
        super(message);
        uri = original;
        this.code = code;
    }

    public String getURI() {
        return uri;
    }
    public String toString() {
        return getMessage();
    }
        public int getCode() {
        return code;
    }
    
    String uri;
    private int code;
    
    /**
     * URI sets exactly one of these codes on each failure it raises.
     */
    public static final int NO_SCHEME_SPECIFIED = 1;
    public static final int NO_SCHEME_SPECIFIC_SPECIFIED = 2;
    public static final int NO_AUTHORITY_SPECIFIED = 3;
    public static final int BASE_NON_GENERIC_AND_RELATIVE_NO_AUTHORITY = 4;
}
