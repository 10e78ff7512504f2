/*
 * Declares an empty utility class with no fields or methods.
 */
package com.bravotor.framework.core.util;

public class TreeUtil {
}
