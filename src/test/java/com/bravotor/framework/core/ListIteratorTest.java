/*
 * Checks that ListIterator ends cleanly when a batch says more may follow but the next fetch
 * brings nothing.
 */
package com.bravotor.framework.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class ListIteratorTest {

	/**
	 * nextList hands out the given beans in order, one per call. A call past the end of the array
	 * would throw ArrayIndexOutOfBoundsException, so the test also shows that the iteration never
	 * asks for a third batch.
	 */
	private static ListIterator batches(final IteratorBean... beans) {
		return new ListIterator() {
			private int fetched = 0;

			@Override
			public IteratorBean nextList() {
				return beans[fetched++];
			}
		};
	}

	/** the last batch says more may come, but the next fetch brings nothing: the iteration ends there */
	@Test
	public void nextFetchBringsNothing() {
		// Both forms of an empty follow-up are tried: a null batch, and an empty batch flagged as
		// having no more.
		for (IteratorBean last : new IteratorBean[] { null, new IteratorBean(Collections.emptyList(), false) }) {
			ListIterator it = batches(new IteratorBean(Arrays.asList("a", "b"), true), last);
			assertTrue(it.hasNext());
			assertEquals("a", it.next());
			assertTrue(it.hasNext());
			assertEquals("b", it.next());
			assertFalse(it.hasNext());
		}
	}
}
