/*
 * Finds bean candidates in classpath packages by using only annotation types given as class names.
 * The default filters are suppressed, and the named include and exclude annotations are loaded and
 * added just before each scan. Matching classes are then registered through the base scanner.
 */
package com.bravotor.framework.core.scanner;

import java.lang.annotation.Annotation;
import java.util.Set;

import org.springframework.beans.factory.config.BeanDefinitionHolder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.annotation.ClassPathBeanDefinitionScanner;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.util.ClassUtils;

public final class CustomScanner extends ClassPathBeanDefinitionScanner {
	private String[] includeFilter;
	private String[] excludeFilter;

	public CustomScanner(BeanDefinitionRegistry registry, String[] includeFilter,
			String[] excludeFilter) {
		// The superclass constructor calls the empty registerDefaultFilters, so the filter fields
		// being still unset at that point does not matter.
		super(registry);
		setIncludeFilter(includeFilter);
		setExcludeFilter(excludeFilter);
	}

	// Default filters are intentionally not registered; only configured filters apply
	public void registerDefaultFilters() {

	}

	/**
	 * Filters are added on every call, so repeated scans with one instance add the same filters
	 * again.
	 */
	public Set<BeanDefinitionHolder> doScan(String... basePackages) {
		// Names are loaded with this class's own class loader; a name that cannot be found is
		// skipped after its stack trace is printed, and the scan continues.
		ClassLoader cl = CustomScanner.class.getClassLoader();
		if (includeFilter != null && includeFilter.length > 0) {
			for (String filter : includeFilter) {
				try {
					// The loaded class is treated as an annotation type, matching classes that
					// carry it directly or through a meta-annotation.
					addIncludeFilter(new AnnotationTypeFilter((Class<? extends Annotation>) ClassUtils
							.forName(filter, cl)));
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		if (excludeFilter != null && excludeFilter.length > 0) {
			for (String filter : excludeFilter) {
				try {
					addExcludeFilter(new AnnotationTypeFilter((Class<? extends Annotation>) ClassUtils
							.forName(filter, cl)));
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		// Only the filters added above decide which classes the base scan registers as bean
		// definitions.
		return super.doScan(basePackages);
	}

	public String[] getIncludeFilter() {
		return includeFilter;
	}

	public void setIncludeFilter(String[] includeFilter) {
		this.includeFilter = includeFilter;
	}

	public String[] getExcludeFilter() {
		return excludeFilter;
	}

	public void setExcludeFilter(String[] excludeFilter) {
		this.excludeFilter = excludeFilter;
	}
}
