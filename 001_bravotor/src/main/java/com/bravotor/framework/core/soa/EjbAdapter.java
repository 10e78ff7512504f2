/*
 * Turns an interface class name into a remote EJB proxy. The name is mapped to a module and JNDI
 * name, the module to a server address read once from remoteIP.properties, and the address to a
 * pooled JNDI InitialContext used for the lookup. The bean found is wrapped by
 * EjbInvocationHandler, and the context goes back to its per-address queue only after a successful
 * lookup. remoteIps and ctxPool are static and shared by all threads, while beanPool holds a
 * per-thread map that getInstance reads before any lookup.
 */
package com.bravotor.framework.core.soa;

import com.bravotor.framework.core.BusinessException;
import com.bravotor.framework.core.util.StringUtil;
import com.bravotor.framework.log.Logger;
import com.bravotor.framework.log.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * EjbAdapter接口客户端适配器。
 * 创建一个 Adapter 与 Service 端通讯。
 */
public class EjbAdapter {
     /**
     * 最大 连接池数量
     * */
    private static final int POOL_SIZE_MAX = 100;
    
    private static Logger logger = LoggerFactory.getLogger(EjbAdapter.class);
    
    /*
     * 缓存 IP
     */
    private static ConcurrentHashMap<String,String> remoteIps = new ConcurrentHashMap<String,String>();
    
    /**
     * 连接池实现
     */
    private static ConcurrentHashMap<String,ArrayBlockingQueue<InitialContext>> ctxPool = new ConcurrentHashMap<String,ArrayBlockingQueue<InitialContext>>();
    
    /**
     * 线程Stub池
     * 
     */
    private static ThreadLocal<HashMap<String,Object>> beanPool = new ThreadLocal<HashMap<String,Object>>();
    
    /**
     * 获取接口实例
     * @param className	接口类名 
     * @return 接口实例
     */
    public static Object getInstance(String className){
       
        /*-------------------------------------------
         * 每个线程bean池
         *-------------------------------------------*/
        //在当前线程中获取已缓存的Bean
        HashMap<String,Object> beanMap = beanPool.get();
        //如果取得的Map以及取得的SOA接口类在当前线程中，则直接使用当前线程中取得的接口类
        if(beanMap != null && beanMap.get(className) != null){
            // A bean already in the calling thread's map is returned without any lookup or pool
            // access.
            return beanMap.get(className);
        }
        //否则，则新创建Map以及接口类
        beanMap = new HashMap<String, Object>();
        
        /*-------------------------------------------
         * 根据接口类名分解出ModuleName与JndiName
         *-------------------------------------------*/
        //根据接口类名分解出模块名与具体Bean的 JndiName
        String[] moduleJndiName = getModuleNameJndiName(className);
        //模块名
        String moduleName = moduleJndiName[0];
        //具体Bean的 JndiName
        String ejbJndiName = moduleName + moduleJndiName[1];
        
        /*-------------------------------------------
         * 根据模块名取得对应的服务器IP地址
         * 注意：IP列表为空时，readRemoteIps()会先从配置文件中读取
         *-------------------------------------------*/
        readRemoteIps();
        //服务器IP
        String remoteIp = remoteIps.get(moduleName);
        //如果在公共内容中没有读出当前模块的服务器IP的话
        if(StringUtils.isBlank(remoteIp)){
            // Thrown when remoteIP.properties has no non-blank entry for the resolved module.
            throw new RuntimeException("EJB执行时未指定remoteIP!");
        }
        
        /*-------------------------------------------
         * 从InitialContext连接池中根据取得的remoteIp获取一个context
         *-------------------------------------------*/
        //forceInit参数为false：优先从连接池中取一个InitialContext
        InitialContext ctx = getInitialContext(remoteIp, false);
        // Marks that the context in use was freshly built, so a failure with it ends the attempt
        // instead of being retried.
        boolean hasForceInited = false;
        // Limits the loop to two attempts: the first with a pooled or new context, the second with
        // a forced new one.
        int execCount = 0;
        try{
            /*----------------------------------------------------------
             * 最多尝试两次连接远程模块SOA接口，失败时重新初始化InitialContext
             *----------------------------------------------------------*/
            while(execCount < 2){
                //每执行一次自增1
                execCount ++;
                try{
                    //查找远程EJB对象
                    Object bean = ctx.lookup(ejbJndiName);
                    // A null lookup result is thrown and handled by the catch below like any other
                    // failure, so it also gets one retry.
                    if(bean == null){
                        throw new BusinessException(StringUtil.addString("接口取得失败：",className));
                    }
                    if(execCount != 1){
                        logger.info(StringUtil.addString(moduleName,":第",String.valueOf(execCount),"次执行成功!"));
                    }
         
                    // The caller receives a JDK proxy, not the bean itself, so calls pass through
                    // EjbInvocationHandler's timing and exception unwrapping.
                    EjbInvocationHandler ejbHandler = new EjbInvocationHandler(bean);
                    Object proxy = ejbHandler.getProxy();
                    //成功取得接口后，InitialContext放回连接池
                    ArrayBlockingQueue<InitialContext> ctxQueue = ctxPool.get(remoteIp);
                    // offer does not block; when the queue already holds POOL_SIZE_MAX contexts
                    // this one is not kept. A context whose lookup failed is never returned to the
                    // queue.
                    if(ctxQueue != null){
                        ctxQueue.offer(ctx);
                    }
                    return proxy;
                }catch(Throwable e){
                    e.printStackTrace();
                    // This is the second failure: the context was already rebuilt, so the attempt
                    // ends here.
                    if(hasForceInited){
                        throw new BusinessException("接口取得失败："+className+","+e.getMessage());
                    }
                    logger.info(StringUtil.addString(moduleName,":第",String.valueOf(execCount),"次执行失败!"));
                    // Builds a new context that bypasses the queue; it joins the queue only if the
                    // next lookup succeeds.
                    ctx = getInitialContext(remoteIp,true);
                    hasForceInited = true;
                }
            }
        }catch(Throwable e){
            e.printStackTrace();
            // The BusinessException thrown by the inner catch also lands here, so callers see this
            // message with module and address instead of the class name.
            throw new BusinessException(StringUtil.addString("接口取得失败：",moduleName,",",remoteIp));
        }
        return null;
    }
    
    /*
     * 根据接口类名分解出ModuleName与JndiName
     * 返回String数组，其中第一个元素是模块名，第二个元素是具体SOA接口的JndiName
     */
    public	static String[] getModuleNameJndiName(String className){
        
        /*-------------------------------------------
         * 简单参数检查
         *-------------------------------------------*/
        if(StringUtils.isBlank(className)){
            throw new BusinessException("接口调用失败，接口类名未空！");
        }
        //分解包名
        String[] pkg = StringUtils.split(className, ".");
        // At least three dot-separated parts are needed because the second and third parts choose
        // the module. split drops empty parts, so a..b counts as two.
        if(pkg == null || pkg.length < 3){
            throw new BusinessException(StringUtil.addString("接口调用失败，接口类名格式不正确！",className));
        }
        
        /*-------------------------------------------
         * 根据接口类名中的包名初步检査对应的模块名
         *-------------------------------------------*/
        //返回值（同样是个String数组，第一个元素是模块名，第二个元素是具体SOA接口的JndiName）
        String[] ret = new String[]{"",""};
        
        /*----------------------------------------
         * 特例处理的接口类
         *----------------------------------------*/
        if(StringUtils.equals(className, "ejbModule.persistence.business.DeptTempDao")){
              // This fixed class name maps to the business module with an Impl-style JNDI part,
              // giving /DeptTempDaoImpl/remote.
              ret[0] = EjbConstant.MK_READPLATFORM_BUSINESS;
              ret[1] = StringUtil.addString("/",pkg[pkg.length -1],"Impl/remote");
              return ret ;  
        } else if(StringUtils.equals(className,"com.yutian.uic.platform.ejb.mobilearea.MobileAreaMgr")){
            // The second fixed name goes to the consumer module with the usual Bean suffix.
            ret[0]= EjbConstant.MK_READPLATFORM_CONSUMER;
            ret[1] = StringUtil.addString("/",pkg[pkg.length -1],"Bean/remote");
            return ret ;
        }else{
            // ret[0] is still empty here, so the JNDI part is /<SimpleName>Bean/remote. For
            // example, com.business.x.OrderService gives ret[0] ReadPlatform_Business and ret[1]
            // /OrderServiceBean/remote, which getInstance joins into
            // ReadPlatform_Business/OrderServiceBean/remote.
            ret[1] = StringUtil.addString(ret[0],"/",pkg[pkg.length -1],"Bean/remote");
            // The second package segment selects the module, and the comparison is case-sensitive.
            if(StringUtils.equals(pkg[1], "operation")){
                ret[0] = EjbConstant.MK_READPLATFORM_OPERATION;
                return ret;
            }
            if(StringUtils.equals(pkg[1], "business")){
                ret[0] = EjbConstant.MK_READPLATFORM_BUSINESS;
                return ret;
            }
            if(StringUtils.equals(pkg[1], "content")){
                ret[0] = EjbConstant.MK_READPLATFORM_CONTENT;
                return ret;
            }
            if(StringUtils.equals(pkg[1], "userAdmin")){
                // Under userAdmin, a third segment of authority selects the auth module only when
                // a further segment follows. com.userAdmin.authority alone has length 3 and goes
                // to the user module.
                if(pkg.length > 3 && StringUtils.equals(pkg[2], "authority")){
                    ret[0] = EjbConstant.MK_READPLATFORM_AUTH;
                    return ret;
                }else{
                    ret[0] = EjbConstant.MK_READPLATFORM_USER;
                    return ret;
                }
            }
            if(StringUtils.equals(pkg[1], "consumerAdmin")){
                ret[0] = EjbConstant.MK_READPLATFORM_CONSUMER;
                return ret;
            }
            if(StringUtils.equals(pkg[1], "DisActivity")){
                ret[0] = EjbConstant.MK_READPLATFORM_DISACTIVITY;
                return ret;
            }
            if(StringUtils.equals(pkg[1], "businessshellmanage")){
                ret[0] = EjbConstant.MK_READPLATFORM_PRODUCTMANAGEMENT;
                return ret;
            }
            // Any other second segment is rejected rather than given a default module.
            throw new BusinessException(StringUtil.addString("接口调用失败，接口包名不支持！",className));
        }
    }
    
    /*
     * 从InitialContext连接池中获取特定的InitialContext
     */
    private static InitialContext getInitialContext(String remoteIp,boolean forceInit){
       
        /*-------------------------------------------
         * 简单参数检查：必须设置远程IP，在EjbAdapter.getInstance()方法调用中应该初始化remoteIp的
         *-------------------------------------------*/
        if(StringUtils.isBlank(remoteIp)){
            throw new IllegalArgumentException("访问EJB时remoteIp必须指定、实际没有指定!");
        }
        
        /*-------------------------------------------
         * 如果forceInit为false的话，则直接尝试从InitialContext连接池中获取初始化好的context
         *-------------------------------------------*/
        InitialContext ctx = null;
        // With forceInit true the pool is skipped entirely and a new context is always built.
        if(!forceInit){
            //尝试根据远程IP从连接池中取得对应的InitialContext连接队列
            ArrayBlockingQueue<InitialContext> ctxQueue = ctxPool.get(remoteIp);
            //如果不存在的话，则创建一个InitialContext连接队列
            if(ctxQueue == null){
                // The queue is created on first use of an address with capacity POOL_SIZE_MAX. It
                // starts empty, so the first call for an address falls through to building a
                // context.
                ctxQueue = new ArrayBlockingQueue<InitialContext>(POOL_SIZE_MAX);
                //并放入InitialContext连接池中
                ctxPool.put(remoteIp, ctxQueue);
            }
            //同步验证处理这些线程资源
            synchronized (remoteIp) {
                //如果队列InitialContext的连接个数大于0，则尝试poll一个InitialContext
                if(ctxQueue.size() > 0){
                    //尝试从InitialContext连接队列中获取InitialContext
                    ctx = ctxQueue.poll();
                    //如果取得的InitialContext不为null，则直接返回这个InitialContext
                    if(ctx != null){
                        // An empty queue falls through to build a new context instead of waiting
                        // for one.
                        return ctx;
                    }
                }
            }
        }
        
        /*-------------------------------------------
         * 初始化远程InitialContext
         *-------------------------------------------*/
        //JNDI连接参数
        Properties props = new Properties();
        //指定工厂类与远程地址
        //在连接远程EJB/JBOSS时：
        //必须定义java.naming.provider.url以便告诉应用服务器JNDIhosts在哪儿，端口是多少
        props.setProperty("java.naming.factory.initial","org.jnp.interfaces.NamingContextFactory");
        // The configured value for the module is used as the JNDI provider URL as it stands.
        props.setProperty("java.naming.provider.url",remoteIp);
        //URL上下文工厂所在的包
        props.setProperty("java.naming.factory.url.pkgs","org.jboss.naming:org.jnp.interfaces");

     
        /*-------------------------------------------
         * 初始化远程InitialContext
         *-------------------------------------------*/
        try {
            //根据属性配置创建InitialContext
            ctx = new InitialContext(props);
        } catch (NamingException e) {
            e.printStackTrace();
            // Connection setup failures surface as a BusinessException naming the address.
            throw new BusinessException("EJB服务器连接失败!"+remoteIp);
        }
        return ctx;
    }

    /*
     * 读远程IP
     */
    private static void readRemoteIps(){
        // Loading happens only while the map is empty. Once any module has an address the file is
        // not read again, so later edits to it are not picked up.
        if(!remoteIps.isEmpty()){
            return;
        }
        Properties props = new Properties();
        String jbossPath = System.getenv("JBOSS_HOME");
        if(StringUtils.isBlank(jbossPath)){
            // Falls back to a fixed root when JBOSS_HOME is unset or blank.
            jbossPath = "/ytxt/jboss";
            logger.warn("JBOSS_HOME取得失败、使用默认路径："+"/ytxt/jboss/server/default/conf/remoteIP.properties");
        }
        String separator = File.separator;
        // The path is <root>/server/default/conf/remoteIP.properties, built with the platform
        // separator.
        String remoteIpSettingFile = StringUtil.addString(jbossPath,separator,"server",separator,"default",separator,"conf",separator,"remoteIP.properties");
        try {
            //从文件流里加载属性列表
            props.load(new FileInputStream(remoteIpSettingFile));
        } catch (IOException e) {
            e.printStackTrace();
            // A missing or unreadable file stops getInstance with this exception.
            throw new BusinessException(StringUtil.addString("remoteIP.properties加载失败!文件路径：",remoteIpSettingFile));
        }
        logger.info("EJB服务器列表：");
        //遍历所有的EJB模块
        for(String moduleName : EjbConstant.MODULENAME_LIST){
            String remoteIp = props.getProperty(moduleName);
            if(StringUtils.isNotBlank(remoteIp)){
                remoteIps.put(moduleName, remoteIp);
                logger.info(moduleName+":"+remoteIp);
            }
        }
    }
}
