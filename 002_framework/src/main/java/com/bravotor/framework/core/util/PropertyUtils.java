/*
 * Copies values between JavaBeans and Maps, optionally renaming properties on the way. The
 * copy/copyList family takes JSON strings for options and mappings, parses them once with
 * JsonUtil, and can invert the mapping. It then passes each source/destination pair to the
 * Map-based copy, which walks the source's Map entries or bean property descriptors and writes
 * each value through changeProperties. The deprecated copyProperties/changeList family takes
 * parallel destField/orgField arrays instead. Writes go into a DynaBean, a Map, or a field set by
 * reflection through ReflectUtils, and a failure on one field is mostly skipped rather than
 * stopping the copy.
 */
package com.bravotor.framework.core.util;

import com.bravotor.framework.core.BusinessException;
import com.bravotor.framework.log.Logger;
import com.bravotor.framework.log.LoggerFactory;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtilsBean;
import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.PropertyUtilsBean;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

public class PropertyUtils {
	
	private static final Logger logger = LoggerFactory.getLogger(PropertyUtils.class);  
	
	/**
	 * A Map bean is read by key, so the name is taken literally. Other beans go through
	 * commons-beanutils, whose name syntax also allows nested and indexed expressions. A missing
	 * getter returns null silently; any other failure is logged at warn and also returns null, so
	 * a null result cannot tell these cases apart.
	 */
	public static Object getProperty(Object bean, String name) {
		if(bean == null) {
			return null;
		}
		try {
			if(bean instanceof Map) {
				return ((Map)bean).get(name);
			}
			return org.apache.commons.beanutils.PropertyUtils.getProperty(bean, name);
		} catch (NoSuchMethodException e) {
			return null;
		} catch (Exception e) {
			logger.warn(e.getMessage());
			return null;
		}
	}
	

	public static void setProperty(Object bean, String name, Object val) {
		if(bean == null) {
			return;
		}
		try {
			if(bean instanceof Map) {
				((Map)bean).put(name, val);
			}else {
				// Unlike getProperty, failures here propagate wrapped in RuntimeException. A Map
				// destination accepts any name.
				org.apache.commons.beanutils.PropertyUtils.setProperty(bean, name, val);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} 
	}
	

	public static boolean copy(Object dest, Object org) {
		return copy(dest,org,null,null);
	}
	

	public static boolean copy(Object dest, Object org, String copyOptions, String fieldMappings) {
		return copy(dest,org, copyOptions, fieldMappings,null);
	}

	/**
	 * fieldMappings is a JSON object keyed by source name, whose values are objects holding a
	 * toName entry, e.g. {"userName":{"toName":"name"}}. copyOptions may set the booleans
	 * fieldOnly and reverse.
	 */
	public static boolean copy(Object dest, Object org, String copyOptions, String fieldMappings, AcwsPropertyChange onChange) {
		Map<String, Object> fields = new HashMap<String, Object>();
		if(StringUtils.isBlank(fieldMappings)) {
			fieldMappings = "{}";
		}
		fields = JsonUtil.toHashMap(fieldMappings);
		Map<String, Object> copyOptionsMap = new HashMap<String, Object>();
		if(StringUtils.isBlank(copyOptions)) {
			copyOptions = "{}";
		}
		copyOptionsMap = JsonUtil.toHashMap(copyOptions);
		
		Boolean fieldOnly = MapUtils.getBoolean(copyOptionsMap,"fieldOnly");
		if(fieldOnly == null) {
			fieldOnly = false;
		}
		
		Boolean reverse = MapUtils.getBoolean(copyOptionsMap,"reverse");  //是否反向，即dest为orgField,org为destField
		if(reverse == null) {
			reverse = false;
		}
		
		// With fieldOnly on and no mappings, nothing could be copied, so the method returns false
		// without touching dest.
		if(fieldOnly && fields.size() == 0) {
			return false;
		}
		
		//如果需要反向赋值,则扭转映射字典
		if(reverse) {
			// Reverse swaps each pair, so {"userName":{"toName":"name"}} becomes
			// {"name":{"toName":"userName"}}. A copy from the renamed object then restores the
			// original names. Two entries with the same toName collapse into one, and which
			// survives depends on HashMap iteration order.
			Map<String, Object> destMap = new HashMap<String, Object>();
			Iterator<Map.Entry<String, Object>> entries = fields.entrySet().iterator();
			while (entries.hasNext()) {
                Map.Entry<String, Object> entry = entries.next();
                Map<String,Object> keyMap = new HashMap<String, Object>();
                keyMap.put("toName",entry.getKey());
                String newKey = MapUtils.getString((Map)(entry.getValue()), "toName");
                destMap.put(newKey,keyMap);
            }
			fields = destMap;
		}
		
		return copy(dest,org,copyOptionsMap,fields,onChange);
	}
	
	/**
	 * dest must be non-null or IllegalArgumentException is thrown. A null source returns false,
	 * which copyList relies on to skip a record; otherwise the result is always true, even when no
	 * field was written. Only fieldOnly is read from copyOptionsMap here, so any reversal must
	 * already have been applied to fields by the caller.
	 */
	public static boolean copy(Object dest, Object org, Map<String, Object> copyOptionsMap, Map<String, Object> fields, AcwsPropertyChange onChange) {
        if (dest == null) {
            throw new IllegalArgumentException("No destination bean specified");
        }
        if (org == null) {
            return false;
        }
        if(org instanceof DynaBean){
            throw new RuntimeException("PropertyUtils#copyProperties:暂时不支持该DynaBean类型");
        }
        if(fields == null) {
        	fields = new HashMap<String ,Object>();
        }
        
        if(copyOptionsMap == null) {
        	copyOptionsMap = new HashMap<String ,Object>();
        }
        
        //只复制映射的字段
 		Boolean fieldOnly = MapUtils.getBoolean(copyOptionsMap,"fieldOnly");
 		if(fieldOnly == null) {
 			fieldOnly = false;
 		}
 		
        PropertyUtilsBean pb = BeanUtilsBean.getInstance().getPropertyUtils();
        //origin 为 map 类型
        if(org instanceof Map){ 
			// Keys are cast to String; a non-String key throws inside the try, and only that entry
			// is skipped.
			Iterator entries = ((Map)org).entrySet().iterator();
			while (entries.hasNext()) {
				// Throwable is caught per entry, including the RuntimeException that
				// changeProperties raises when a declared field rejects a value, so one bad field
				// never stops the others.
				try {
                    Map.Entry entry = (Map.Entry) entries.next();
                    String name = (String) entry.getKey();
                    Object value = entry.getValue();
                    //copy
                    changeProperties(dest, name, value, fields, fieldOnly);
                }catch (Throwable e) {
                    //若发生异常则直接跳过本字段
                }
             }
		}else // origin 为 bean 类型
		{
            // Introspection also yields the read-only class property. Without fieldOnly, a Map
            // destination therefore receives a class entry, while a plain bean ignores it because
            // ReflectUtils finds no field of that name.
            PropertyDescriptor[] origDescriptors = pb.getPropertyDescriptors(org);
            for (int i = 0; i < origDescriptors.length; i++) {
                 try {
                     String name = origDescriptors[i].getName();
                     // The value is read through the getter; a property without one throws and is
                     // skipped.
                     Object value = pb.getSimpleProperty(org,name);
                     //copy
                     changeProperties(dest, name, value, fields, fieldOnly);
                 } catch (Throwable e) {
                    //若发生异常则直接跳过本字段
                 }
            }
		}
        // The callback runs once, after all fields are written, and receives the filled dest and
        // the source.
        if(onChange != null) {
        	onChange.onChange(dest, org);
        }
        return true;
    }
	
	public static <T> boolean copyList(Class clazz, List<T> destList, List orgList) {
		return copyList(clazz,destList,orgList,null,null,null);
	}
	
	public static <T> boolean copyList(Class clazz, List<T> destList, List orgList,String copyOptions, String fieldMappings) {
		return copyList(clazz,destList,orgList,copyOptions,fieldMappings,null);
    }
    
    
    /**
     * Parses options and mappings once for the whole list, with the same fieldOnly and reverse
     * rules as copy, then creates one clazz instance per source record. A null list, a null class,
     * or fieldOnly without mappings returns false and adds nothing; otherwise the result is true.
     * destList must be non-null and is appended to, never cleared.
     */
    @SuppressWarnings("unchecked")
	public static <T> boolean copyList(Class clazz, List<T> destList, List orgList,String copyOptions, String fieldMappings,AcwsPropertyChange objChange) {
		if(orgList == null) {
			return false;
		}
		
		if(clazz == null) {
			return false;
		}
		
		Map<String, Object> fields = new HashMap<String, Object>();
		if(StringUtils.isBlank(fieldMappings)) {
			fieldMappings = "{}";
		}
		fields = JsonUtil.toHashMap(fieldMappings);
		
		Map<String, Object> copyOptionsMap = new HashMap<String, Object>();
		if(StringUtils.isBlank(copyOptions)) {
			copyOptions = "{}";
		}
		copyOptionsMap = JsonUtil.toHashMap(copyOptions);
		
		Boolean fieldOnly = MapUtils.getBoolean(copyOptionsMap,"fieldOnly");
		if(fieldOnly == null) {
			fieldOnly = false;
		}
		
		Boolean reverse = MapUtils.getBoolean(copyOptionsMap,"reverse");  //是否反向，即dest为orgField,org为destField
		if(reverse == null) {
			reverse = false;
		}
		
		if(fieldOnly && fields.size() == 0) {
			return false;
		}
		
		//如果需要反向赋值,则扭转映射字典
		if(reverse) {
			Map<String, Object> destMap = new HashMap<String, Object>();
			Iterator<Map.Entry<String, Object>> entries = fields.entrySet().iterator();
			while (entries.hasNext()) {
                Map.Entry<String, Object> entry = entries.next();
                Map<String,Object> keyMap = new HashMap<String, Object>();
                keyMap.put("toName",entry.getKey());
                String newKey = MapUtils.getString((Map)(entry.getValue()), "toName");
                destMap.put(newKey,keyMap);
            }
			fields = destMap;
		}
	 
		for(Iterator it = orgList.iterator(); it.hasNext();){
			   T dest = null;
			   Object orgRecord = it.next();
			   try{
				   // Needs an accessible no-argument constructor. A failure aborts the whole list
				   // with BusinessException, while records already added stay in destList.
				   dest = (T)Class.forName(clazz.getName()).newInstance();
			   }catch(Exception e){
				   throw new BusinessException("changeList execute failed.");
			   }
			   //copy
			   boolean isSuccess = copy(dest,orgRecord,copyOptionsMap,fields,objChange);
			   // copy returns false only for a null record, so null entries in orgList are dropped
			   // instead of producing empty objects, and the callback does not run for them.
			   if(isSuccess) {
				   destList.add(dest);
			   }
		 }
		 return true;
	}
     
    
    /**
     * 从org的同名（可通过destField来进行转名）属性复制到dest的同名属性中，如果目标bean中的某属性在org中不存在，忽略即可，不影响其他属性拷贝
     * @param dest 目标bean
     * @param org 源bean
     * @deprecated
     */
    @Deprecated
    @SuppressWarnings("unchecked")
	public static void copyProperties(Object dest, Object org) {
    	copyProperties(dest,org,null,null);
	   
    }  
    
    
    /**
     * 从org的同名（可通过destField来进行转名）属性复制到dest的同名属性中，如果目标bean中的某属性在org中不存在，忽略即可，不影响其他属性拷贝
     * @param dest 目标bean
     * @param org 源bean
     * @param orgField 源bean要包括的属性（如不设置，则默认为全部属性）
     * @param destField 目标bean要对应的属性，与orgField一一对应
     * @deprecated
     */
    @Deprecated
    public static void copyProperties(Object dest, Object org,String[] destField,String[] orgField) {
		copyProperties(dest,org,destField,orgField,false);
	}
    
   
    /**
     * destField and orgField must both be null, which copies every property under its own name, or
     * both non-null with equal length; otherwise IllegalArgumentException is thrown before
     * anything is written. An empty orgField also copies every name unchanged. A non-empty
     * orgField copies only the listed names, each renamed to the destField entry at the same
     * index, and the first match wins.
     */
    @Deprecated
    @SuppressWarnings("unchecked")
	public static void copyProperties(Object dest, Object org,String[] destField,String[] orgField,boolean fieldChange) {
        if (dest == null) {
            throw new IllegalArgumentException("No destination bean specified");
        }
        if (org == null) {
            throw new IllegalArgumentException("No origin bean specified");
        }
        
        if(destField != null && orgField != null) {
        	 if(destField.length != orgField.length) {
        		 throw new IllegalArgumentException("field map(destField,orgField) is not doubled.");
        	 }
        }else if(destField != null || orgField != null){
    		throw new IllegalArgumentException("field map(destField,orgField) is not doubled.");
        }
        
        PropertyUtilsBean pb = BeanUtilsBean.getInstance().getPropertyUtils();
        if(org instanceof DynaBean){
        	throw new RuntimeException("PropertyUtils#copyProperties:暂时不支持该DynaBean类型");
        } else if(org instanceof Map){ 
			// For a Map source, values are written with ReflectUtils.setFieldValue, which converts
			// to the field type. For a bean source, values go through setters via
			// setSimpleProperty, with no conversion.
			Iterator entries = ((Map)org).entrySet().iterator();
			while (entries.hasNext()) {
				
                Map.Entry entry = (Map.Entry) entries.next();
                String name = (String) entry.getKey();  //原属性名
                if(StringUtils.isBlank(name)) {
            		continue;
            	}
                
                String desName = ""; //目标属性名
                if(orgField != null) {
                	if(orgField.length == 0) {
                		desName = name;
                	}else {
                		for(int j=0; j<orgField.length; j++) {
                    		if(StringUtils.equals(orgField[j], name)) {
                    			// A blank destField entry leaves desName blank, so that name is
                    			// treated as unmapped and skipped.
                    			desName = destField[j];
                    			break;
                    		}
                    	}
                    	//目标属性名未找到，则继续寻找下一个
                    	if(StringUtils.isBlank(desName)) {
                    		continue;
                    	}
                	}
                }else {
                	desName = name;
                }
                
                try {
                    if(dest instanceof DynaBean){
                    	((DynaBean)dest).set(desName, entry.getValue());
                    }else if(dest instanceof Map) {
                    	// safeAddToMap stores an empty string in place of a null value.
                    	MapUtils.safeAddToMap((Map)dest, desName, entry.getValue());
                    }else {
                    	ReflectUtils.setFieldValue(dest, desName, entry.getValue());
                    }
                } catch (Exception e) {
                	// If dest declares a field of that name, the failure is rethrown with its type
                	// and value. If it does not, the method returns, so the remaining entries of
                	// the source map are not copied.
                	java.lang.reflect.Field field = ReflectUtils.getDeclaredField(dest, desName);
					if(field != null) {
						Class c = field.getType();
						throw new RuntimeException(desName+":设置失败。类型："+c.getName()+",值："+String.valueOf(entry.getValue()));
					}
                	return;
                }
             }
		}else // origin 为 bean 类型
		{
            PropertyDescriptor[] origDescriptors = pb.getPropertyDescriptors(org);
            for (int i = 0; i < origDescriptors.length; i++) {
            	
                String name = origDescriptors[i].getName();
                String desName = "";
                if(orgField != null) {
                	if(orgField.length == 0) {
                		desName = name;
                	}else {
                		for(int j=0; j<orgField.length; j++) {
                			if(StringUtils.equals(orgField[j], name)) {
                    			desName = destField[j];
                    			break;
                    		}
                    	}
                    	//目标属性名未找到，则继续寻找下一个
                    	if(StringUtils.isBlank(desName)) {
                    		continue;
                    	}
                	}
                }else {
                	desName = name;
                }
                
                try {
                		// A property with no getter, or a dest with no matching setter or an
                		// incompatible type, lands in the catch and is only logged at debug; the
                		// loop continues with the next property.
                		Object value = pb.getSimpleProperty(org,name);
                		
                        if(dest instanceof DynaBean) {
                        	((DynaBean)dest).set(desName, value);
                        } else if(dest instanceof Map) {
                        	MapUtils.safeAddToMap((Map)dest, desName, value);
                        } else {
                        	pb.setSimpleProperty(dest, desName, value);
                        }
                    } catch (Exception e) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("Error writing to '" + name + "' on class '" + dest.getClass() + "'"
                                ,e);
                        }
                    }
             }
		}
	}
    
 
    public static <T> List changeList(Class<T> clazz,List org) {
		return changeList(clazz,org,null,null,false);
	}


	public static <T> List<T> changeList(Class<T> clazz,List org,String[] destField,String[] orgField,boolean fieldChange ) {
		return changeList(clazz,org,destField,orgField,fieldChange,null);
    }
    
    
    /**
     * A null list returns null. Each element gets a new clazz instance, is copied with
     * copyProperties (so a null element throws IllegalArgumentException), and then objChange
     * receives the pair (dest, source) before dest is added. Unlike copyList, every element yields
     * an entry, in source order.
     */
    @SuppressWarnings("unchecked")
	public static <T> List<T> changeList(Class<T> clazz,List org,String[] destField,String[] orgField,boolean fieldChange,IPropertyChange objChange) {
		if(org == null) {
			return null;
		}
	 
		List<T> ret = new ArrayList<T>();
		 for(Iterator it = org.iterator(); it.hasNext();){
			   T dest = null;
			   Object orgRecord = it.next();
			   try{
				   // Needs an accessible no-argument constructor; a failure aborts the whole list
				   // with BusinessException.
				   dest = (T)Class.forName(clazz.getName()).newInstance();
			   }catch(Exception e){
				   throw new BusinessException("changeList execute failed.");
			   }
			   //copy
			   copyProperties(dest,orgRecord,destField,orgField,fieldChange);
			   if(objChange != null) {
				   objChange.change(dest, orgRecord);
			   }
			   ret.add(dest);
		 }
		 return ret;
	}
    
    /* 字段换名段 */
    
    /**
     * @param str  original name
     * @return String Camel demo : user_name -> userName
     * 字段格式化,bo_/wfo_去前缀， 例：BO_REGION_ID--》regionId
     */
    public static String changePropertyStyle(String str){
    	// Lower-casing first lets the prefix removal match upper-case names. "bo_" is removed
    	// before "wfo_", so "BO_WFO_X" also reduces to "x". A null input lower-cases to null and
    	// returns "".
    	str = StringUtils.lowerCase(str);//all lower case    	
    	str = StringUtils.removeStart(str, "bo_");
    	str = StringUtils.removeStart(str, "wfo_");
    	
    	if( StringUtils.isBlank(str) ){
    		return "";
    	}
    	if( !StringUtils.contains(str, '_') ){
    		return str;
    	}
    	String desName = str;
        // split drops empty tokens, so "a__b" gives "aB", and "region_id" gives ["region","id"],
        // i.e. "regionId". When only one token remains, as for "id_" or "_id", the string is
        // returned unchanged, underscore included.
        String[] desNames = StringUtils.split(str, "_");
        if (desNames!=null&&desNames.length>1) {
        	desName = desNames[0];
            for (int i=1; i<desNames.length; i++) {
            	desName += StringUtils.capitalize(desNames[i]);
            }
        }
        return desName;
    }
    
   

	private static Object change(Object bean, String name,
			Object value) {
		if(bean == null || value == null) {
			return null;
		}
		
		java.lang.reflect.Field field=null;
		try {
			field = bean.getClass().getDeclaredField(name);
		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (NoSuchFieldException e1) {
			e1.printStackTrace();
		}
		
		if(field == null) {
			return null;
		}
		
		Class  type = field.getType();
        if(type==Long.class);
        try {
               Introspector.getBeanInfo(bean.getClass());
            } catch (IntrospectionException e) {
                e.printStackTrace();
            }
		return null;
		
	}
    
    
    /**
     * fields maps a source name to {toName: ...}. A name with no entry gives a null map, which
     * MapUtils.getString tolerates, so an unmapped name falls back to itself unless fieldOnly is
     * set. Returns true after a write and false when the name is skipped or the write fails on a
     * field dest does not declare. Throws when a declared field rejects the value, and copy
     * catches that.
     */
    private static boolean changeProperties(Object dest, String name, Object val, Map fields, Boolean fieldOnly) {
    	if(StringUtils.isBlank(name)) {
    		return false;
    	}
    	
    	Map nameMap = (Map)fields.get(name);
    	String desName = MapUtils.getString(nameMap, "toName");
    	if(StringUtils.isBlank(desName)) {
    		if(fieldOnly) {
    			 return false;
    		}else {
    			 desName = name;
    		}	
    	}
    	
    	try {
            if(dest instanceof DynaBean){
            	((DynaBean)dest).set(desName, val);
            }else if(dest instanceof Map) {
            	MapUtils.safeAddToMap((Map)dest, desName, val);
            }else {
            	// A plain object is written through its declared field, searched up the class
            	// chain, rather than through a setter. If no such field exists, nothing is
            	// written, but true is still returned.
            	ReflectUtils.setFieldValue(dest, desName, val);
            }
            return true;
        } catch (Exception e) {
        	java.lang.reflect.Field field = ReflectUtils.getDeclaredField(dest, desName);
			if(field != null) {
				Class c = field.getType();
				throw new RuntimeException(desName+":设置失败。类型："+c.getName()+",值："+String.valueOf(val));
			}
        	return false;
        }
	}
    
    /**
     * Builds 100 maps of field1..field100, where row j, column i holds (j+1)*1000+(i+1), e.g. 1001
     * for field1 of the first row. They are copied into HashMaps under FIELD_1..FIELD_100, and the
     * callback then rewrites every value with a prefix.
     */
    public static void main(String[] args) {
          List<Map<String,Object>> dataList = new ArrayList<Map<String,Object>>();
          for(int j=0;j<100;j++) {
        	  Map<String,Object> data = new HashMap<String,Object>();
        	  for(int i=0; i<100; i++) {
        		  data.put("field"+(i+1), (j+1)*1000+(i+1));
        	  }
        	  dataList.add(data);
          }
          Map<String,Object> dataResult = new HashMap<String,Object>();
          String[] destField = new String[100];
          String[] orgField = new String[100];
          for(int i=0; i<100; i++) {
        	  orgField[i] = "field"+(i+1);
        	  destField[i] = "FIELD_"+(i+1);
          }
          // The targets are Maps, so values go in through safeAddToMap, and only keys listed in
          // orgField are copied.
          List<HashMap> lst = changeList(HashMap.class, dataList,destField,orgField,false,new IPropertyChange(){
        	  @Override
        	  public void change(Object dest, Object org) {
        		 Map destMap = (Map)dest;
        		 for(int i=0; i<100; i++) {
		        	 String key = "FIELD_"+(i+1);
		        	 destMap.put(key,"格式化后"+destMap.get(key));
		         }
        	  }
          });
          for(Map m : lst) {
        	  System.out.println(m);
          }
    }
    
}
