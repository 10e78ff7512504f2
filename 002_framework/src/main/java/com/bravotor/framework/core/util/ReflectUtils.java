/*
 * Reflection helpers that find a field anywhere in an object's class chain and read or write it
 * directly, lifting access checks only for the duration of one call. setFieldValue converts the
 * given value to the field's type, and isNumber and isDate decide which conversion branch applies.
 */
package com.bravotor.framework.core.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

/**
 * 反射Utils.
 *
 */
public class ReflectUtils {
	
	/**
	 * 循环向上转型, 获取对象的DeclaredField.
	 * 如向上转型到Object仍无法找到, 返回null.
	 */
	public static Field getDeclaredField(Object object,String fieldName)
	{
		Field field = null;
		
		Class<?> clazz = object.getClass();
		
		// The search starts at the runtime class and climbs up to, but not including, Object, so a
		// subclass field hides a superclass field with the same name. getDeclaredField throws
		// instead of returning null, so the empty catch is what moves the loop upward. A null
		// object throws NullPointerException.
		for(;clazz != Object.class; clazz = clazz.getSuperclass())
		{
			try
			{
				field = clazz.getDeclaredField(fieldName);
				if(field==null) continue;else break;
			}
			catch (Exception e)
			{
				//这里只是尝试向上循环,故不需要抛异常
			}
		}
		
		return field;
	}
	
	/**
	 * 根据属性名设置属性值，值按属性类型转换
	 * @param object
	 * @param fieldName
	 */
	public static void setFieldValue(Object object ,String fieldName,Object value)
	{

		Field field = getDeclaredField(object,fieldName);
		
		// If no such field exists, nothing is set and no error is raised.
		if(field == null)return;
		
		Class c = field.getType();
		// The original accessibility flag is restored in finally, so the field is left as it was
		// found.
		boolean canAccess = field.isAccessible();
		if(!canAccess) {
			field.setAccessible(true);
		}
		
		try
		{
			Object changedValue = null;
			if(c.isPrimitive()){
				// Primitives cannot hold null, so null or blank becomes false or 0 before parsing.
				// Each branch then parses the string form: "42" gives 42 for int, "abc" gives 'a'
				// for char (blank gives '0'), and boolean is true only for "true" in any case. A
				// string such as "1.5" for an int field fails and ends in the RuntimeException
				// below.
				if(value == null || StringUtils.isBlank(String.valueOf(value))){
					if(c.getName().equals("boolean")){
						value = false ;
					}else {
						value = 0 ;
					}
					
				}
				if(c.getName().equals("byte")){
					changedValue = Byte.valueOf(String.valueOf(value)) ;
				}else if(c.getName().equals("char")){
					changedValue = String.valueOf(value).charAt(0) ;
				}else if(c.getName().equals("short")){
					changedValue = Short.valueOf(String.valueOf(value)) ;
				}else if(c.getName().equals("int")){
					changedValue = Integer.valueOf(String.valueOf(value)) ;
				}else if(c.getName().equals("long")){
				 	changedValue = Long.valueOf(String.valueOf(value)) ;
				}else if(c.getName().equals("float")){
					changedValue = Float.valueOf(String.valueOf(value)) ;
				}else if(c.getName().equals("double")){
					changedValue = Double.valueOf(String.valueOf(value)) ;
				}else if(c.getName().equals("boolean")){
					changedValue = Boolean.parseBoolean(String.valueOf(value)) ;
				}else{
					changedValue = value ;
				}
			}else if(isNumber(c)){
				if(value == null || StringUtils.isBlank(String.valueOf(value))){
					changedValue = null ;
				}else{
					// Wrappers and other Number types are built through their String constructor,
					// e.g. new Long("12"); a type without one fails. Blank input maps to null.
					Constructor cons = c.getConstructor(String.class);
					changedValue = cons.newInstance(String.valueOf(value));
				}
			}else if(isDate(c)){
				if(value == null || StringUtils.isBlank(String.valueOf(value))){
					changedValue = null ;
				}else if(value instanceof Date){
					changedValue = value ;
				}else if(value instanceof String){
					changedValue = DateUtil.parseTimestamp((String)value);
				}else{
					changedValue = DateUtil.parseTimestamp(String.valueOf(value)) ;
				}
			}else{
				changedValue = value ;
			}
			
			field.set(object, changedValue);

		}
		catch (Exception e)
		{
			// Every conversion or assignment failure collapses into this message, and the original
			// exception is not attached as its cause.
			throw new RuntimeException(fieldName+":设置失败。类型："+c.getName()+",值："+String.valueOf(value));
		} finally {
			if(!canAccess) {
				field.setAccessible(false);
			}
		}
	}
	
	public static Object getFieldValue(Object object,String fieldName)
	{
		Field field= getDeclaredField(object,fieldName) ;
		if(field == null)return null;
		boolean canAcc = field.isAccessible();
		if(!canAcc) {
			field.setAccessible(true);
		}
		
		try
		{
			return field.get(object);
		}
		catch (Exception e)
		{
			// A read failure and a missing field both return null, the same as a field whose value
			// is null.
			return null;
		} finally {
			if(!canAcc) {
				field.setAccessible(false);
			}
		}
	}
	
	public static boolean isNumber(Object obj,String fieldName){
		if(obj == null){
			throw new RuntimeException("isNumber() param obj can not null.");
		}
		if(StringUtils.isBlank(fieldName)){
			throw new RuntimeException("isNumber() param fieldName can not blank.");
		}
		Field f = getDeclaredField(obj,fieldName) ;
		if(f == null){
			return false ;
		}
		Class fc = f.getType();
		return isNumber(fc);
	}
	
	@SuppressWarnings("unchecked")
    public static boolean isNumber(Class t){
		if(t == null){
			return false ;
		}
		// char counts as numeric here and boolean does not; wrapper classes qualify through
		// Number.
		if(t.isPrimitive() && !t.getName().equals("boolean")){
			return true ;
		}else if(Number.class.isAssignableFrom(t)){
			return true ;
		}else{
			return false ;
		}
	}
	 
	public static boolean isDate(Object obj,String fieldName){
		if(obj == null){
			throw new RuntimeException("isDate() param obj can not null.");
		}
		if(StringUtils.isBlank(fieldName)){
			throw new RuntimeException("isDate() param fieldName can not blank.");
		}
		Field f = getDeclaredField(obj,fieldName) ;
		if(f == null){
			return false ;
		}
		Class fc = f.getType();
		return isDate(fc);
	}
	
	@SuppressWarnings("unchecked")
	public static boolean isDate(Class t){
		if(t == null){
			return false ;
		}
		// Subclasses of Date, such as java.sql.Timestamp, also count as dates.
		if(t.isPrimitive()){
			return false ;
		}else if(Date.class.isAssignableFrom(t)){
			return true ;
		}else{
			return false ;
		}
	}

	public static void main(String[] args){
		RuntimeException e = new RuntimeException("测试修改失败") ;
		ReflectUtils.setFieldValue(e,"detailMessage","测试修改成功");
		System.out.println(e.getMessage());
		
		Date d = new Date();
		// "100w" does not parse as a long, so this call throws and main ends before the last
		// print.
		ReflectUtils.setFieldValue(d, "fastTime", "100w");
		System.out.println(ReflectUtils.getFieldValue(d, "fastTime"));
	}
	
}
