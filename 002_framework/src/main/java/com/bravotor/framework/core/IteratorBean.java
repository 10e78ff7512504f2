/*
 * Immutable pair of one fetched batch and a flag telling whether another batch follows; the list
 * is stored as given, not copied.
 */
package com.bravotor.framework.core;

import java.util.List;

/**
 * ListIterator每次取得的一批数据，以及是否还有下一批
 */
public class IteratorBean {
	private List<?> nextData;
	private boolean hasNext;

	public IteratorBean(List<?> nextData, boolean hasNext) {
		this.nextData = nextData;
		this.hasNext = hasNext;
	}

	public List<?> getNextData() {
		return nextData;
	}

	public boolean getHasNext() {
		return hasNext;
	}
}
