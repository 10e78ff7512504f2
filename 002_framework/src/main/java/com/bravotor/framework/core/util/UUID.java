/*
 * Returns a random (version 4) UUID from java.util.UUID as a string.
 */
package com.bravotor.framework.core.util;

/**
 * 生成UUID的工具类
 */
public class UUID {
    
    public static String getUUID() { 
        // Yields the hyphenated 36-character form, with a new value each call.
        return java.util.UUID.randomUUID().toString();  
    } 
}
