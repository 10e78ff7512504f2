/*
 * Holds the fixed error message texts, keyed E00001 to E00007, that upload code can report; the
 * class has only public string constants and no behaviour.
 */
package com.bravotor.framework.upload.common;

public class UploadConstant {
	
	//异常:文件没有指定
	public static final String  E00001="文件没有指定！";
	
	//异常:文件上传处理类没有指定
	public static final String  E00002="文件上传处理类没有指定！";
	
	//异常:文件内容为空
	public static final String  E00003="文件内容为空！";
	
	//异常:上传初始化失败
	public static final String  E00004="上传初始化失败！肯是因为超时!";
	
	/**
	 * Only the message text for refusing files whose extension starts with jsp; this class
	 * performs no extension check itself.
	 */
	public static final String  E00005="处于安全性考虑、禁止上传以jsp开头的扩展名文件!";
	
	/**
	 * Ends with a line break and a label, so a caller can append the template file name.
	 */
	public static final String  E00006="模板读取失败,请和管理员联系！\n模板文件:";

    public static final String  E00007="EXCEL数据读取失败,可能EXCEL文件已损坏，请确认后再上传！";

}
