/*
 * Tests the SOA adapters. AuthUtils reaches the authority EJB through EjbAdapter, whose static
 * pool of naming contexts is swapped by reflection to check recovery from a broken context.
 * ScfAdapter is checked on a real bean, on a proxy registered as a singleton whose calls throw a
 * chosen exception, and on an unknown name. Because a singleton name can be registered only once,
 * removeScfClient drops the proxy after each test and also between the two proxies of one test.
 */
package com.bravotor.framework.core.soa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bravotor.common.util.AuthUtils;
import com.bravotor.example.util.ExampleScfService;
import com.bravotor.framework.AcwsWebTestBase;
import com.bravotor.framework.core.BusinessException;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeoutException;

import javax.naming.CommunicationException;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.junit.After;
import org.junit.Test;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * EJB calls through EjbAdapter to the user-admin stand-in, SCF calls through ScfAdapter to a Spring bean.
 */
public class SoaAdapterTest extends AcwsWebTestBase {

	private DefaultListableBeanFactory beans() {
		// The cast gives access to registerSingleton and destroySingleton, which the SCF tests
		// use.
		return (DefaultListableBeanFactory) ((ConfigurableApplicationContext) context).getBeanFactory();
	}

	@After
	public void removeScfClient() {
		if (beans().containsSingleton("slowScfService")) {
			beans().destroySingleton("slowScfService");
		}
	}

	@Test
	public void authoritiesComeFromTheAuthorityEjb() {
		// zhangsan holds query and export on "report". lisi is expected to lack export and wangwu
		// to lack query. An empty user name gives null rather than an empty array.
		assertArrayEquals(new String[] { "query", "export" }, AuthUtils.getResources("zhangsan", "report"));
		assertTrue(AuthUtils.hasAuth("zhangsan", "report", "export"));
		assertFalse(AuthUtils.hasAuth("lisi", "report", "export"));
		assertFalse(AuthUtils.hasAuth("wangwu", "report", "query"));
		assertNull(AuthUtils.getResources("", "report"));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void aStalePooledNamingContextIsReplacedAndNotPooledAgain() throws Exception {
		// This first call fills the context pool, so there are queues to tamper with.
		AuthUtils.getResources("zhangsan", "report");
		Field field = EjbAdapter.class.getDeclaredField("ctxPool");
		field.setAccessible(true);
		// The lazy constructor sets up no environment. Every lookup fails with
		// CommunicationException, the kind of error a closed connection raises.
		InitialContext stale = new InitialContext(true) {
			@Override
			public Object lookup(String name) throws NamingException {
				throw new CommunicationException("connection closed");
			}
		};
		// Every pooled context in every queue is replaced by the broken one.
		for (ArrayBlockingQueue<InitialContext> queue : ((Map<String, ArrayBlockingQueue<InitialContext>>) field.get(null)).values()) {
			queue.clear();
			queue.offer(stale);
		}
		// The call must still succeed on a fresh context, and the broken one must not have been
		// returned to any queue.
		assertArrayEquals(new String[] { "query", "export" }, AuthUtils.getResources("zhangsan", "report"));
		for (ArrayBlockingQueue<InitialContext> queue : ((Map<String, ArrayBlockingQueue<InitialContext>>) field.get(null)).values()) {
			assertFalse(queue.contains(stale));
		}
	}

	@Test
	public void scfCallsThroughToTheBean() {
		assertEquals("你好，ACWS", ((ExampleScfService) ScfAdapter.getInstance("exampleScfService")).hello("ACWS"));
	}

	/** an SCF client whose call fails as the handler says (a checked exception reaches the caller undeclared) */
	private ExampleScfService scfClient(final Exception failure) {
		ExampleScfService client = (ExampleScfService) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ExampleScfService.class }, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
						throw failure;
					}
				});
		// The name under which ScfAdapter finds this proxy; registering a second singleton under
		// the same name needs removeScfClient first.
		beans().registerSingleton("slowScfService", client);
		return (ExampleScfService) ScfAdapter.getInstance("slowScfService");
	}

	@Test
	public void scfTimeoutIsServerBusyAndOtherFailuresPassThrough() {
		try {
			scfClient(new TimeoutException("3000ms")).hello("ACWS");
			fail();
		} catch (BusinessException e) {
			// A timeout becomes a BusinessException that starts with the server-busy message and
			// names the call as bean#method.
			assertTrue(e.getMessage(), e.getMessage().startsWith("服务器忙，请稍后再试。"));
			assertTrue(e.getMessage(), e.getMessage().contains("slowScfService#hello"));
		}
		removeScfClient();
		IllegalStateException refused = new IllegalStateException("refused");
		try {
			scfClient(refused).hello("ACWS");
			fail();
		} catch (IllegalStateException e) {
			// Any other failure must reach the caller as the same instance, not wrapped.
			assertTrue(e == refused);
		}
	}

	@Test(expected = BusinessException.class)
	public void unknownScfBeanIsRefused() {
		// An unknown bean name is refused when getInstance is called, before any method call.
		ScfAdapter.getInstance("noSuchScfService");
	}
}
