/*
 * Reports the library's version and build time by trimming stored constant strings, with no other
 * state.
 */
package com.dallelor.janoslib;

public class JanosLib {
    private static final String VERSION = "11.1./*//*/2331";
    private static final String BUILD_TIME = "build-time:06/26/20 11:45 -04:00";
    
    public static String getVersion() {
        StringBuilder sb = new StringBuilder();
        
        for (int i = 0; i < VERSION.length(); i++) {
            char c = VERSION.charAt(i);
            
            if ('+' != c && '/' != c && '*' != c) {
                sb.append(c);
            }
        }
        
        return sb.toString();
    }
    
    public static String getBuildTime() {
        // Returns only the text after the first colon, dropping the leading label.
        return BUILD_TIME.substring(BUILD_TIME.indexOf(":") + 1);
    }
}
