/*
 * Lets any of the given annotation types supply a bean name from its value attribute, in addition
 * to the stereotypes the Spring base class already recognizes.
 */
package com.bravotor.framework.core.scanner;

import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.springframework.context.annotation.AnnotationBeanNameGenerator;

public class CustomBeanNameGenerator extends AnnotationBeanNameGenerator {
	private String[] nameAnnotations;

	public CustomBeanNameGenerator(String[] nameAnnotations) {
		this.nameAnnotations = nameAnnotations;
	}

	@Override
	protected boolean isStereotypeWithNameValue(String annotationType,
			Set<String> metaAnnotationTypes, Map<String, Object> attributes) {
		// A listed annotation names its bean only when it carries a value attribute; unlisted ones
		// defer to the base rule, which is likewise gated on value.
		return attributes != null && attributes.containsKey("value")
				&& (ArrayUtils.contains(nameAnnotations, annotationType)
						|| super.isStereotypeWithNameValue(annotationType, metaAnnotationTypes, attributes));
	}

}
