/*
 * Holds the version string as a compile-time constant.
 */
package com.bravotor.framework.imexport;

public class Version {

    public static final String VERSION = "1.0.0";
}
