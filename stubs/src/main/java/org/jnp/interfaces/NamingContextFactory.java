/*
 * Stand-in for JBoss's JNDI client (org.jnp.interfaces.NamingContextFactory), through which ACWS
 * looks up the user-admin platform's EJBs. Instead of a remote naming server it answers lookups
 * of the stand-in EJBs in this JVM; java.naming.provider.url is not contacted.
 */
package org.jnp.interfaces;

import ejbModule.userAdmin.authority.AuthorityMgrBean;
import ejbModule.userAdmin.user.QueryUserMgrBean;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

/**
 * Each of the two known names gets one bean, created on its first lookup and shared across all
 * contexts, and the environment argument is ignored. The returned context throws
 * OperationNotSupportedException for everything except lookup by String and close, including
 * lookup by Name, unlike JBoss's context, which also binds and lists names.
 */
public class NamingContextFactory implements InitialContextFactory {
	private static final Map<String, Object> BEANS = new ConcurrentHashMap<String, Object>();

	private static synchronized Object lookup(String name) throws NameNotFoundException {
		Object bean = BEANS.get(name);
		if (bean == null && "ReadPlatform_User/QueryUserMgrBean/remote".equals(name)) {
			bean = new QueryUserMgrBean();
			BEANS.put(name, bean);
		} else if (bean == null && "ReadPlatform_Auth/AuthorityMgrBean/remote".equals(name)) {
			bean = new AuthorityMgrBean();
			BEANS.put(name, bean);
		}
		if (bean == null) {
			throw new NameNotFoundException(name);
		}
		return bean;
	}

	@Override
	public Context getInitialContext(Hashtable<?, ?> environment) {
		return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] { Context.class },
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
						if (method.getDeclaringClass() == Object.class) {
							return method.invoke(this, args);
						} else if (method.getName().equals("lookup") && args[0] instanceof String) {
							return lookup((String) args[0]);
						} else if (method.getName().equals("close")) {
							return null;
						}
						throw new OperationNotSupportedException(method.getName());
					}
				});
	}
}
