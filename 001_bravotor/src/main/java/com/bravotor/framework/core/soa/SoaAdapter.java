/*
 * Declares an empty public class with no fields or methods.
 */
package com.bravotor.framework.core.soa;

public class SoaAdapter {

}
