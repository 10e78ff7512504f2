/*
 * Turns Windows paths, Unix paths and file: URLs into one forward-slash form, and resolves files
 * against the application's classes and web directories. The classes, web and WEB-INF directories
 * live in static fields filled lazily. getClassesPath derives them from the context class loader's
 * root resource, unless setWebPath ran first and initPath recomputed them from that path.
 * getAbsolutePath builds on these fields to resolve classpath:, path:, ./ and ../ references. It
 * matches wildcards by walking the classes directory with Spring's path matcher.
 */
package com.bravotor.framework.core.util;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 *<p>Title: 文件、路径相关工具类</p>
 */
public class PathUtil {
	//类路径的绝对路径
	public static String classPath=null;
	//运行路径
	public static String webPath=null;
	//WEB-INF路径
	public static String webInfoPath=null;

    /**
     *
     * @Title: getJavaHome   
     * @Description: 获得java运行的环境路径  
     * @return: String      
     */
	public static String getJavaHome() {
 	    // The environment variable wins over the system property, and both blank gives "" rather
 	    // than null. getJBossHome and getTomcatHome use the same order with their own names.
 	    String javaHome = System.getenv("JAVA_HOME");
 	    if (StringUtils.isBlank(javaHome)) {
 	        javaHome = System.getProperty("java.home");
 	        if (StringUtils.isBlank(javaHome)) {
 	        	return "";
 	        }
 	    }
 	    return toJavaPath(javaHome);
    }

	/**
	 *
	 * @Title: getJBossHome   
	 * @Description: 获得Jboss的运行路径
	 * @return: String
	 */
 	public static String getJBossHome() {
 	    String jbossHome = System.getenv("JBOSS_HOME");
 	    if (StringUtils.isBlank(jbossHome)) {
 	        jbossHome = System.getProperty("jboss.home.dir");
 	        if (StringUtils.isBlank(jbossHome)) {
 	        	return "";
 	        }
 	    }
 	    return toJavaPath(jbossHome);
     }

    /**
     *
     * @Title: getTomcatHome   
     * @Description: 获得Tomcat运行的路径   
     * @return: String      
     */
 	public static String getTomcatHome() {
		String tomcatHome = System.getenv("TOMCAT_HOME");
		if (StringUtils.isBlank(tomcatHome)) {
			tomcatHome = System.getProperty("catalina.base");
			if (StringUtils.isBlank(tomcatHome)) {
				return "";
			}
		}
		return toJavaPath(tomcatHome);
     }    
    
    /**
     * 
     * @Title: getAcwsHome   
     * @Description: Acws的home路径
     * @return: String      
     */
 	public static String getAcwsHome() {
 	    // Only the ACWS_HOME environment variable is read, with no system-property fallback.
 	    String acwsHome = System.getenv("ACWS_HOME");
 	    if (StringUtils.isBlank(acwsHome)) {
 	        return "";
 	    }
 	    return toJavaPath(acwsHome);
    }     

    /**
     *
     * @Title: getAcwsUIPath
     * @Description: Acws的UI路径
     * @return: String
     */
	public static String getAcwsUIPath() {
		String acwsUIPath = System.getenv("ACWSUI_PATH");
		if (StringUtils.isBlank(acwsUIPath)) {
			// Without ACWSUI_PATH the UI folder sits under the web root, e.g. /opt/app/acwsui,
			// which triggers the lazy web-path derivation.
			return getWebPath()+"/acwsui";
		}
		return toJavaPath(acwsUIPath);
	}
    
    /**
     * 
     * @Title: toJavaPath   
     * @Description: 把WIN或UNIX路径转化成java路径  
     * @param: @param path 
     * @param: @return      
     * @return: String      
     */
    public static String toJavaPath(String path){
    	// Output never ends with a slash, so "/" normalises to "".
    	if(StringUtils.isBlank(path)) {
    		return "";
    	}
    	// Backslashes become slashes first so the prefix tests see only '/'. A leading slash
    	// before a drive colon at index 2 is then dropped, so "/D:/readme.txt" becomes
    	// "D:/readme.txt".
    	path=StringUtils.replace(path, "\\", "/");
       //file协议开头
    	if(StringUtils.startsWith(path, "file:")){
    		//形如 file:/D: 的windows路径
    		if(StringUtils.indexOf(path, ":",5)==7){
    			// Index 7 is where a drive colon sits after "file:/X": "file:/D:/readme.txt" gives
    			// "D:/readme.txt", while "file:/home/readme.txt" gives "/home/readme.txt".
    			path=StringUtils.removeStart(path,"file:/");
    		}else{
    			path=StringUtils.removeStart(path, "file:");
    		}
    	}else if(StringUtils.startsWith(path, "/") && StringUtils.indexOf(path, ":")==2){
    		//如果win系统，那么去掉路径前面的/
    		path=StringUtils.removeStart(path,"/");
    	}

    	//重复/
    	path=StringUtils.replace(path, "/./", "/");
    	// Each replace is one left-to-right pass, so "///" shrinks to "//" rather than "/".
    	path=StringUtils.replace(path, "//", "/");
    	//以/结束的
    	return StringUtils.removeEnd(path, "/");

    }



    /**
     *
     * @Title: getClassesPath
     * @Description: ClassPath的绝对路径
     * @param: @return
     * @return: String
     */
    public static String getClassesPath(){
    	// With no web path set, the classes directory comes from the root resource URL;
    	// URL.getPath keeps URL encoding, so a space stays %20. For /opt/app/WEB-INF/classes, it
    	// also caches /opt/app and /opt/app/WEB-INF.
    	if(classPath!=null){
    		return classPath;
    	}
    	//如果没有WEB-INF的路径，那么从thread contextClassLoader取
    	if(webPath==null){
        	URL classesUrl = Thread.currentThread().getContextClassLoader().getResource("");
        	classPath = classesUrl == null ? null : classesUrl.getPath();
        	classPath=PathUtil.toJavaPath(classPath);

        	if(StringUtils.contains(classPath, "/WEB-INF/")){
        		webPath=StringUtils.substringBefore(classPath, "/WEB-INF/");
        		webInfoPath=webPath+"/WEB-INF";
        	}
    	}else{
        	classPath=webPath+"/WEB-INF/classes";
    		webInfoPath=webPath+"/WEB-INF";
    	}
    	if(classPath==null) {
    		classPath="";
    	}
    	return classPath;
    }
    /**
     *
     * @Title: setWebPath
     * @Description: 设置web的路径值
     * @param: @param webPath
     * @return: void
     */
    public static void setWebPath(String webPath){
    	// Normalises the path, then recomputes classPath and webInfoPath from it. A blank argument
    	// makes initPath fall back to the class loader.
    	PathUtil.webPath=PathUtil.toJavaPath(webPath);
    	initPath();
    }

    /**
     *
     * @Title: getWebPath
     * @Description:  获得运行时WEB绝对路径
     * @param: @return
     * @return: String
     */
    public static String getWebPath(){
    	// After getClassesPath runs, webPath is overwritten with the directory two levels above
    	// the classes directory. So /opt/app/WEB-INF/classes gives /opt/app, and a build's
    	// target/classes gives the project folder.
    	if(webPath!=null) {
    		return webPath;
    	}
    	//getClassesPath初始化webPath等数据
    	getClassesPath();

    	//如果没有设置webPath，那么从classpath相对地址取
    	webPath=PathUtil.getAbsolutePath("../../");
	   	if(webPath==null) {
    		webPath="";
    	}
    	return webPath;
    }

    /**
     *
     * @Title: getWebInfPath
     * @Description: 返回WEB-INF目录的绝对路径
     * @param: @return
     * @return: String
     */
    public static String getWebInfPath(){
   		// With an empty web root this yields "/WEB-INF".
   		if(webInfoPath!=null){
   			return webInfoPath;
   		}
   		webInfoPath=getWebPath()+"/WEB-INF";
   		if(webInfoPath==null) {
   			webInfoPath="";
   		}
    	return webInfoPath;
    }

    /**
     *
     * @Title: getAbsolutePath
     * @Description: 根据相对路径，获得绝对路径[此方法主要用于从classpath和相对路径获取文件或文件夹下的文件绝对路径]
     * @param: @param relativePath  相对路径
     * <pre>
     * classpath*:/app/a.txt <br>
     * classpath:a.txt    支持带*、？通配符，匹配到第一个文件
     * ./a.txt  <br>
     * ../b.txt <br>
     * path:c.txt  <br>
     * d:/temp/d.txt    <br>
     * 无驱动器前缀的路径与classpath相同   <br>
     *	http:// 不支持   <br>
     *	ftp:// 不支持   <br>
     * </pre>
     * @param: @return
     * @return: String
     */
 	public static String  getAbsolutePath(String relativePath){
		if(StringUtils.isBlank(relativePath) ){
			return getClassesPath();
		}
		relativePath =StringUtils.replace( relativePath,"\\","/");
		//file协议开头或windows绝对路径以 D:/ 盘符开头
		if(StringUtils.startsWith(relativePath, "file:") ){
			return toJavaPath( relativePath);
		}else if(File.separator.equals("\\") && StringUtils.indexOf(relativePath, ":")==1){
			return relativePath;
		}else if(File.separator.equals("/") && StringUtils.startsWith(relativePath, "/")){
			return relativePath;
		}else if(StringUtils.startsWith(relativePath, "classpath:") || StringUtils.startsWith(relativePath,"classpath*:")){
			// "classpath*:" always lands here because of its own asterisk. Both prefixes are
			// stripped and the rest is appended to the classes directory as an Ant pattern. The
			// first file found is returned, and no match or an IOException gives "".
			if(StringUtils.contains(relativePath, "*") || StringUtils.contains(relativePath,"?")){
				try {
					String classPath=getClassesPath();
					String fullPattern = classPath + "/" + StringUtils.remove(StringUtils.remove(relativePath, "classpath:"), "classpath*:");
					PathMatchingResourcePatternResolver resourceLoader =new PathMatchingResourcePatternResolver();
					Set<File> fileSet=new LinkedHashSet<File>(1);
					doRetrieveMatchingFiles( resourceLoader,fullPattern, new File(classPath), fileSet);
					if(fileSet.size()==0) {
						return "";
					}
					File file=fileSet.iterator().next();
					if(file==null) {
						return "";
					}
					return PathUtil.toJavaPath(file.getAbsolutePath());
				} catch (IOException e) {
					return "";
				}
			}else{
				// Only the prefix is dropped, so "classpath:/qq" resolves to <classes>/qq once
				// toJavaPath collapses the doubled slash.
				relativePath = StringUtils.substringAfter(relativePath,":");
			}
		}

		if(StringUtils.startsWith(relativePath,"./")){
			relativePath=relativePath.substring(2);
		}else if(StringUtils.startsWith(relativePath,"path:")){
			relativePath=StringUtils.removeStart(relativePath,"path:");
		}

		String classPathAbsolutePath= getClassesPath()+"/";
		// Each "../" anywhere lifts the base one level, and then all of them are removed. From
		// /opt/app/WEB-INF/classes, "classpath:../../qq.xls" gives /opt/app/qq.xls, and "a/../b"
		// gives /opt/app/WEB-INF/a/b.
		if(relativePath.contains("../")){
			classPathAbsolutePath=prevPath(classPathAbsolutePath,relativePath);
		}
		relativePath=StringUtils.replace(relativePath,"../","");
		String resourceAbsolutePath=classPathAbsolutePath+toJavaPath(relativePath);
		return toJavaPath(resourceAbsolutePath);
	}

	/**
	 *
	 * @Title: prevPath
	 * @Description:  按descPath中"../"的个数，获取rootPath的上级目录
	 * @param: @param rootPath
	 * @param: @param descPath
	 * @param: @return
	 * @return: String
	 */
	private static String prevPath(String rootPath,String descPath){
		if(StringUtils.isBlank(rootPath)) {
			return "";
		}
		if(StringUtils.isBlank(descPath)){
			return rootPath;
		}

		// Each pass cuts the last segment, searching from length-2 to skip the trailing slash. So
		// "/opt/app/WEB-INF/classes/" with two passes becomes "/opt/app/", and extra passes end at
		// "".
		int containSum= StringUtils.countMatches(descPath,"../");
		for(int i=0;i<containSum;i++){
			rootPath=rootPath.substring(0,rootPath.lastIndexOf("/",rootPath.length()-2)+1);
		}
		return rootPath;
	}

	/**
	 * 递归模糊查找复合条件的文件，找到第一个即返回
	 * @param resourceLoader
	 * @param fullPattern  完整带通配符的路径
	 * @param dir   初始目录
	 * @param result 返回文件列表
	 * @throws IOException
	 */
	protected static  void doRetrieveMatchingFiles(PathMatchingResourcePatternResolver resourceLoader,
										 String fullPattern, File dir, Set<File> result) throws IOException  {
		// listFiles gives null for a non-directory or an unreadable folder, ending this branch.
		File[] dirContents = dir.listFiles();
		if (dirContents == null) {
			return ;
		}
		for (File content : dirContents) {
			String currPath = StringUtils.replace(content.getAbsolutePath(), File.separator, "/");
			// A directory is entered only if readable and the pattern could still match beneath it
			// (matchStart on its path plus "/").
			if (content.isDirectory() && resourceLoader.getPathMatcher().matchStart(fullPattern, currPath + "/")) {
				if (content.canRead()) {
					doRetrieveMatchingFiles(resourceLoader,fullPattern, content, result);
				}
			}
			// A match ends the scan of this level only; parent levels keep looping and may add
			// files. listFiles has no fixed order, so the first file depends on the file system.
			if (resourceLoader.getPathMatcher().match(fullPattern, currPath)) {
				result.add(content);
				return;
			}
		}
	}


	/**
	 * Recomputes the fields that getClassesPath fills, ignoring any cached values.
	 */
	private static void initPath(){
    	if(StringUtils.isBlank(webPath)){
        	DateUtil.class.getResource("").getPath();

        	URL classesUrl = Thread.currentThread().getContextClassLoader().getResource("");
        	classPath = classesUrl == null ? null : classesUrl.getPath();
        	classPath=PathUtil.toJavaPath(classPath);

        	if(StringUtils.contains(classPath, "/WEB-INF/")){
        		webPath=StringUtils.substringBefore(classPath, "/WEB-INF/");
        		webInfoPath=webPath+"/WEB-INF";
        	}

    	}else{
        	classPath=webPath+"/WEB-INF/classes";
    		webInfoPath=webPath+"/WEB-INF";
    	}
    	if(classPath==null) {
    		classPath="";
    	}
	}



 	/**
 	 * test
 	 */
    public static void main(String[] args) throws IOException {
    	System.out.println("getJavaHome:"+getJavaHome());
    	System.out.println("getJavaHome==========end==================");
    	System.out.println();
     	System.out.println("getJBossHome:"+getJBossHome());
    	System.out.println("getJBossHome=========end==================");
    	System.out.println();
    	// By toJavaPath's rules these print D:/readme.txt, /home/readme.txt, D:/readme.txt and
    	// D:/readme.txt.
    	System.out.println("toJavaPath(win):"+toJavaPath("file:/D:/readme.txt"));
    	System.out.println("toJavaPath(linux):"+toJavaPath("file:/home/readme.txt"));
    	System.out.println("toJavaPath(win):"+toJavaPath("/D:/readme.txt"));
    	System.out.println("toJavaPath(win):"+toJavaPath("D:/readme.txt"));

    	System.out.println("toJavaPath===========end==================");
    	System.out.println();
    	System.out.println("getClassesPath:"+PathUtil.getClassesPath());
    	System.out.println("getClassesPath=======end==================");
    	System.out.println();
    	System.out.println("getWebPath:"+PathUtil.getWebPath());
    	System.out.println("getWebPath===========end==================");
    	System.out.println();
    	System.out.println("getWebInfPath:"+PathUtil.getWebInfPath());
    	System.out.println("getWebInfPath========end==================");
    	System.out.println();

    	System.out.println("JavaHome:"+PathUtil.getJavaHome());
    	System.out.println("JavaHome=============end==================");
    	System.out.println();

    	System.out.println("getAbsolutePath:"+PathUtil.getAbsolutePath("file:/d:/temp/a.properties"));
      	System.out.println("getAbsolutePath:"+PathUtil.getAbsolutePath("file:/home/appuser/app/a.properties"));
    	System.out.println("getAbsolutePath:"+PathUtil.getAbsolutePath("classpath:/qq"));
		System.out.println("getAbsolutePath:"+PathUtil.getAbsolutePath("classpath:../../qq.xls"));
		System.out.println("getAbsolutePath:"+PathUtil.getAbsolutePath("classpath:**/*.class"));
      	System.out.println("getAbsolutePath:"+PathUtil.getAbsolutePath(""));
      	System.out.println("getAbsolutePath:"+PathUtil.getAbsolutePath("/"));
      	System.out.println("getAbsolutePath:"+PathUtil.getAbsolutePath("/excel"));
    	System.out.println("getAbsolutePath:"+PathUtil.getAbsolutePath("template/excel"));
		System.out.println("getAbsolutePath:"+PathUtil.getAbsolutePath("../../api"));

		System.out.println("getAbsolutePath:"+PathUtil.getAbsolutePath("d:/temp/a.properties"));
		System.out.println("getAbsolutePath======end==================");


    }

}
