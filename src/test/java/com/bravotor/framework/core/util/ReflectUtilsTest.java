/*
 * Checks ReflectUtils.setFieldValue on the nested Row: the text "A" is stored into a char field,
 * and null clears an Integer field that starts at 5.
 */
package com.bravotor.framework.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ReflectUtilsTest {

	static class Row {
		char grade;
		Integer count = 5;
	}

	@Test
	public void setsCharFieldsAndWrapperNumbersToNull() {
		Row row = new Row();
		ReflectUtils.setFieldValue(row, "grade", "A");
		assertEquals('A', row.grade);
		ReflectUtils.setFieldValue(row, "count", null);
		assertNull(row.count);
	}
}
