/*
 * Checks DateUtil.parseTimestamp: a slash-separated form with milliseconds after a space is read,
 * empty text answers null, and unrecognised text throws IllegalArgumentException whose message
 * ends with that text.
 */
package com.bravotor.framework.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

public class DateUtilTest {

	@Test
	public void timestampOfTextInNoKnownFormatIsRefused() {
		assertEquals("2014-01-02 23:59:04.555", DateUtil.parseTimestamp("2014/01/02 23:59:04 555").toString());
		assertNull(DateUtil.parseTimestamp(""));
		try {
			DateUtil.parseTimestamp("next Tuesday");
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("日期格式不正确：next Tuesday", e.getMessage());
		}
	}

	@Test
	public void compactTextWithMinuteOrHour00KeepsItsOwnDigits() {
		// "20261211230040" splits as 2026, 12, 11, 23, 00, 40, so each zero pair must stay in its
		// own field.
		assertEquals("2026-12-11 23:00:40.0", DateUtil.parseTimestamp("20261211230040").toString());
		assertEquals("2026-12-11 00:05:00.0", DateUtil.parseTimestamp("202612110005").toString());
	}
}
