/*
 * Holds string constants naming element kinds: component names such as acws-table and
 * easyui-linkbutton, and plain kinds such as radio, checkbox, textarea, img, date and time, so
 * code can compare against one shared spelling.
 */
package com.bravotor.framework.system.comon;

public class ELType {
	public static final String ACWS_TABLE = "acws-table";
	
	public static final String ACWS_SPAN = "acws-span";
	
	public static final String ACWS_UPLOAD = "acws-upload";
	
	public static final String RADIO = "radio";
	
	public static final String CHECKBOX = "checkbox";
	
	public static final String TEXTAREA = "textarea";
	
	public static final String IMG = "img";
	
	public static final String EASYUI_LINKBUTTON = "easyui-linkbutton";
	
	public static final String DATE = "date";
	
	public static final String TIME = "time";
}
