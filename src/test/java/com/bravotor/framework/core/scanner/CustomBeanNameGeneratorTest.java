/*
 * Runs AcwsBeanScanner over this test's package, with a nested annotation as the only include
 * filter, on an empty context. It then checks that each annotated class is registered under its
 * annotation's value, even when the class also carries @Scope or @Transactional.
 */
package com.bravotor.framework.core.scanner;

import static org.junit.Assert.assertTrue;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.junit.Test;
import org.springframework.context.annotation.Scope;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.transaction.annotation.Transactional;

public class CustomBeanNameGeneratorTest {

	@Retention(RetentionPolicy.RUNTIME)
	public @interface TestComponent {
		/**
		 * The value is the bean name the scanner is expected to use.
		 */
		String value() default "";
	}

	@TestComponent("scopedTestDao")
	@Scope("prototype")
	public static class ScopedDao {
	}

	@TestComponent("transactionalTestDao")
	@Transactional("acwsTransactionManager")
	public static class TransactionalDao {
	}

	/** a DAO that also carries a scope or a transaction manager is named by its component annotation alone */
	@Test
	public void namedByTheComponentAnnotation() {
		GenericApplicationContext context = new GenericApplicationContext();
		AcwsBeanScanner scanner = new AcwsBeanScanner();
		// Only classes carrying TestComponent in this package are picked up, which here are the
		// two nested classes.
		scanner.setBasePackages(new String[] { CustomBeanNameGeneratorTest.class.getPackage().getName() });
		scanner.setIncludeFilter(new String[] { TestComponent.class.getName() });
		scanner.setApplicationContext(context);
		// postProcessBeanFactory registers the definitions straight into the factory. The context
		// is never refreshed, because only definitions are checked.
		scanner.postProcessBeanFactory(context.getBeanFactory());
		assertTrue(context.containsBeanDefinition("scopedTestDao"));
		assertTrue(context.containsBeanDefinition("transactionalTestDao"));
	}
}
