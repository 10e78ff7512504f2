/*
 * Checks StringUtil.toBool: with default true, null and "yes" answer true and "false" answers
 * false; "TRUE" answers true against default false; the one-argument form answers false for "x".
 */
package com.bravotor.framework.core.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilTest {

	@Test
	public void toBoolAnswersTheDefaultForTextThatIsNoBoolean() {
		assertTrue(StringUtil.toBool(null, true));
		assertTrue(StringUtil.toBool("yes", true));
		assertFalse(StringUtil.toBool("false", true));
		assertTrue(StringUtil.toBool("TRUE", false));
		assertFalse(StringUtil.toBool("x"));
	}
}
