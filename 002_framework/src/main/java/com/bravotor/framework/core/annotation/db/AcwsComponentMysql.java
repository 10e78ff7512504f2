/*
 * Runtime-retained, documented marker for types, with an optional string value defaulting to
 * empty, so reflection can find it on a class.
 */
package com.bravotor.framework.core.annotation.db;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * MYSQL数据库组件
 *
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface AcwsComponentMysql {
	public String value() default "";
}
