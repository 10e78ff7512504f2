/*
 * Callback contract that receives a property's previous and new values together.
 */
package com.bravotor.framework.core.util;

public interface IPropertyChange {

	public void change(Object oldValue, Object newValue);
	
}
