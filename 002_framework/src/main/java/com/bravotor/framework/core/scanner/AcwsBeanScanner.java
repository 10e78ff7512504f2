/*
 * Runs a classpath scan while the bean factory is being post-processed. The scan uses only the
 * configured annotation include and exclude filters and registers beans named by the include
 * annotations' value attributes. All three arrays must be set before post-processing.
 */
package com.bravotor.framework.core.scanner;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class AcwsBeanScanner implements BeanFactoryPostProcessor,
		ApplicationContextAware {
	private String[] basePackages;
	private String[] includeFilter;
	private String[] excludeFilter;
	private ApplicationContext applicationContext;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.applicationContext = applicationContext;
	}

	@Override
	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory)
			throws BeansException {
		// The cast requires the bean factory to also be a BeanDefinitionRegistry; otherwise
		// post-processing fails with a ClassCastException.
		CustomScanner scanner = new CustomScanner((BeanDefinitionRegistry) beanFactory,
				includeFilter, excludeFilter);
		scanner.setResourceLoader(applicationContext);
		// The include annotation names also act as name annotations, so their value attribute
		// becomes the bean name.
		scanner.setBeanNameGenerator(new CustomBeanNameGenerator(includeFilter));
		scanner.scan(basePackages);
	}

	public void setIncludeFilter(String[] includeFilter) {
		this.includeFilter = includeFilter;
	}

	public void setExcludeFilter(String[] excludeFilter) {
		this.excludeFilter = excludeFilter;
	}

	public void setBasePackages(String[] basePackages) {
		this.basePackages = basePackages;
	}

}
