/*
 * Loads message texts keyed by code from two properties sources into an Ehcache cache, then turns
 * error codes and caught throwables into exceptions to throw. init fills the cache once through
 * writeCache, and getMessageString reads it. When the cache is absent or lacks the code,
 * getMessageString falls back to the first parameter or a default text. The throwAcwsException
 * overloads and getStringByCode build on getMessageString, while getTargetException walks a cause
 * chain to choose the exception to rethrow. The static fields manager and isInited are shared
 * state, set during init.
 */
package com.bravotor.framework.core.util;

import com.bravotor.framework.core.BusinessException;
import com.bravotor.framework.log.Logger;
import com.bravotor.framework.log.LoggerFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.Map;
import java.util.Properties;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

/**
 * ACWS系统所有的异常控制信息都在条件在message.properties文件中(以文本文件配置)，
 * 然后掉用init()后会初始化到EhCache中, 则调用getMessageString
 * 取到控制异常提示码和提示信息.
 */
public class ExceptionUtils {
	private static final Logger logger=LoggerFactory.getLogger(ExceptionUtils.class);
	/**
	 * Stays null until writeCache receives a non-null stream; while it is null, getMessageString
	 * skips the cache lookup.
	 */
	private static CacheManager manager=null;
	/**
	 * Set only after both sources are read, so an exception from the second source leaves it false
	 * and a later init call runs again.
	 */
	private static boolean isInited=false;
	
	public static void init(){
		if(isInited) {
			return;
		}
		logger.info("消息初始化开始>>>>>>>>>>>>>>>");
		InputStream isMessage=null;
		
		//外部文件作为配置文件
		try {
			// Any failure here, including a missing file, is caught and ignored, so only the
			// bundled messages get loaded.
			isMessage=new FileInputStream(PathUtil.getAbsolutePath("classpath:message.properties"));
			int cnt=writeCache(isMessage);
			logger.info("自定义消息初始化完成{}条",cnt);
		} catch (Throwable e) {
		} finally {
			IOUtils.closeQuietly(isMessage);
			isMessage=null;
		}

		//系统文件作为配置文件
		try {
			// Unlike the block above, exceptions here propagate out of init.
			isMessage=BusinessException.class.getResourceAsStream("/acws-message.properties");
			int cnt=writeCache(isMessage);
			logger.info("ACWS系统消息初始化完成{}条",cnt);
		} finally {
			IOUtils.closeQuietly(isMessage);
			isMessage=null;
		}
		
		isInited=true;
		logger.info("消息初始化完成<<<<<<<<<<<<<<<");
	}
	

	public static void throwAcwsException(Throwable e){
		if(e==null) {
			return;
		}
		// A null result, which getTargetException returns for a client abort, still leads to
		// throwing a RuntimeException that wraps e.
		RuntimeException targetException = getTargetException(e);
		throw targetException != null ? targetException : new RuntimeException(e);
	}
	
	/**
	 * 根据异常码抛出异常信息
	 * @param errCode
	 * @param errMsg
	 */
	public static void throwAcwsException(String errCode, String ... errMsg){
		// A code without an ERR-, INFO- or WARN- prefix comes back as {"ERR-0000", code}, so the
		// thrown BusinessException carries the code text as its message.
		String[] codemsg=getMessageString(errCode,errMsg);
		if(codemsg==null||codemsg.length<2){
			throw new RuntimeException(errCode);
		}
		try {
			// The finally block still runs after the throw and prints a timestamped line tagged
			// with the caller's location.
			throw new BusinessException(codemsg[0],codemsg[1],true);
		} finally {
			System.out.println(StringUtil.addString(DateUtil.getCurrentTime_(), " [BusinessException] ",getCalleredMessage(codemsg[1])));
		}
	}
	
	/**
	 * 根据异常码抛出异常信息
	 * @param e
	 * @param errCode
	 * @param errMsg
	 */
	public static void throwAcwsException(Throwable e, String errCode,String ... errMsg){
		if(e!=null){
			// Only the stack trace of e is printed; the new exception carries just the code and
			// parameters.
			e.printStackTrace();
		}
		throwAcwsException(errCode, errMsg);
	}
	
	
	/**
	 * Walks e and then its causes, returning at the first match: a BusinessException itself, null
	 * for ClientAbortException, a new BusinessException for lost-connection messages, or a
	 * RuntimeException holding an InvocationTargetException's target message; with no match it
	 * wraps e.
	 */
	public static RuntimeException getTargetException(Throwable e) {
		if(e==null) {
			return null;
		}
		Throwable currE=e;
		Throwable nextE=null;
		while (true) {
			if (currE instanceof BusinessException) {
				BusinessException ae=(BusinessException)currE;
				if(StringUtils.equals("ERR_0001", ae.getCode())) {
					// A BusinessException whose code is ERR_0001 is not returned; a cancellation
					// exception is thrown from here instead.
					throw new BusinessException("已取消！");
				}
				return ae;
			} else if(currE.getClass().getSimpleName().equals("ClientAbortException")) {
				return null;
			} else if(StringUtils.contains(currE.getMessage(),"The Network Adapter could not establish the connection") 
					||StringUtils.contains(currE.getMessage(),"Software caused connection abort: recv failed")) {
				return new BusinessException("数据库曾经中断过、系统需重新启动后才能继续使用、请和管理员联系！");
			} else if(currE instanceof InvocationTargetException) {
				String msg = ((InvocationTargetException)currE).getTargetException().getMessage();
				return new RuntimeException(msg);
			} else if(currE instanceof UndeclaredThrowableException) {
				Exception ex=(Exception)((UndeclaredThrowableException)currE).getUndeclaredThrowable();
				if(ex instanceof InvocationTargetException) {
					String msg =((InvocationTargetException)ex).getTargetException().getMessage();
					return new RuntimeException(msg);
				}
			}
			
			nextE=currE.getCause();
			// Stops when the cause is missing or points back to itself, so self-referencing chains
			// cannot loop forever.
			if(nextE==null||nextE==currE) {
				break;
			}
			currE=nextE;
		}
		return new RuntimeException(e);
	}

	/**
	 * 根据错误代码获取错误信息
	 * @param codeMsg 错误代码
	 * @param params 参数信息
	 * @return
	 */
	public static String getStringByCode(String codeMsg,String ... params) {
		String[] ret=getMessageString(codeMsg,params);
		if(ret==null||ret.length<2){
			return null;
		}
		return ret[1];
	}
	
	/**
	 * 根据错误代码获取错误信息
	 * @param codeMsg 错误代码
	 * @param params 参数信息
	 * @return
	 */
	public static String[] getMessageString(String codeMsg,String ... params) {
		if(StringUtils.isBlank(codeMsg)){
			return new String[]{"ERR-0000","(未知错误)"};
		}
		if(!StringUtils.startsWithAny(codeMsg, new String[]{"ERR-","INFO-","WARN-"})){
			return new String[]{"ERR-0000",codeMsg};
		}
		
		if(manager==null){
			String msg="";
			if(params!=null&&params.length>0) {
				msg=params[0];
			}
			if(StringUtils.isBlank(msg)){
				msg="(未知错误)";
			}
			return new String[]{codeMsg,msg};
		}
		Cache ehCache=manager.getCache("EXCEPTION_CACHE");
		Element msgEl=ehCache.get(codeMsg);
		if(msgEl==null) {
			String msg="";
			if(params!=null&&params.length>0) {
				msg=params[0];
			}
			if(StringUtils.isBlank(msg)){
				msg="(未知错误)";
			}
			return new String[]{codeMsg,msg};
		}
		
		// Placeholders are filled by position: "{0} not found" with params ("User") gives "User
		// not found", and placeholders with no matching parameter stay as they are.
		String msg=String.valueOf(msgEl.getObjectValue());
		if(params!=null) {
			int i=0;
			for(String s:params) {
				msg=StringUtils.replace(msg,StringUtil.addString("{",String.valueOf(i++),"}"),s);
			}
		}
		
		return new String[]{codeMsg,msg};
	}

	/**
	 * Returns 0 for a null stream without touching manager. Otherwise it builds a fresh
	 * CacheManager from acws-ehcache.xml, puts each property into EXCEPTION_CACHE and returns how
	 * many were put; an IOException is rethrown wrapped.
	 */
	private static int writeCache(final InputStream isMessage) {
		if(isMessage==null) {
			return 0;
		}
		
		manager=null;
		if(manager==null) {
			InputStream is=BusinessException.class.getResourceAsStream( "/acws-ehcache.xml");
			try {
				manager=CacheManager.newInstance(is);
			} finally {
				IOUtils.closeQuietly(is);
			}
		}
		
		Cache ehCache=manager.getCache("EXCEPTION_CACHE");
		InputStream is=null;
		int cnt=0;
		try {
			try {
				Properties prop=new Properties();
				prop.load(isMessage);
				for (Map.Entry<Object, Object> entry:prop.entrySet()) {
					String key=(String)entry.getKey();
					String value=(String)entry.getValue();
					Element lgEle=new Element(key, value);
					ehCache.put(lgEle);
					cnt++;
				}
			}  catch (IOException e) {
				throw new RuntimeException(e);
			}
		} finally {
			IOUtils.closeQuietly(is);
		}
		return cnt;
	}
	
	public static String getCalleredMessage(String msg) {
		StackTraceElement[] callStack=Thread.currentThread().getStackTrace();
		if(callStack==null||callStack.length<4) {
			return msg;
		}
		// Index 3 skips getStackTrace, this method and its direct caller, naming the method that
		// called that caller.
		StackTraceElement caller=callStack[3];
		
		return StringUtil.addString("[",caller.getClassName(),".",caller.getMethodName(),"():",String.valueOf(caller.getLineNumber()),"行] ",msg);
	}
	
	public static void main(String[] args) {
		ExceptionUtils.init();

		// The text has no known prefix, so this throws a BusinessException with code ERR-0000 and
		// the text as its message.
		ExceptionUtils.throwAcwsException("普通错误");
	}
}
