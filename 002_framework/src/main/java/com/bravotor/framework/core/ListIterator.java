/*
 * Iterates a result set that a subclass hands over in batches. hasNext calls nextList on first
 * use, and again when the cursor sits on a batch's last element and getHasNext is true; each new
 * batch resets index to -1. next only advances index within the current batch, so hasNext must run
 * first.
 */
package com.bravotor.framework.core;

import com.bravotor.framework.core.util.ExceptionUtils;

import java.util.Iterator;
import java.util.List;

/**
 * 可以进行lazy load的结果集遍历时使用的iterator
 * <p>在子类中委托其返回下一个list的数据结构</p>
 */
public abstract class ListIterator implements Iterator<Object> {
	
	private IteratorBean iteratorBean = null;
	private int index = -1;
	public abstract IteratorBean nextList();

	@Override
	public boolean hasNext() {
		if(Thread.currentThread().isInterrupted()) {
			ExceptionUtils.throwAcwsException("ERR-0001");
			return false;
		}
		
		if(null == iteratorBean) {
			iteratorBean = nextList();
			index = -1;
		}
		
		if(null == iteratorBean) return false;
		
		List<?> dataList = iteratorBean.getNextData();
		
		if(null == dataList || 0 ==dataList.size()) return false;
		
		if(index == dataList.size()-1) {
			if(iteratorBean.getHasNext()) {
				iteratorBean = nextList();
				index = -1;
				// The recursive call re-checks the fresh batch, so an empty following batch ends
				// iteration.
				return null != iteratorBean && hasNext();
			}
			return false;
		}
		
		return true;
	}
	
	@Override
	public Object next() {
		if(Thread.currentThread().isInterrupted()) {
			ExceptionUtils.throwAcwsException("ERR-0001");
			return false;
		}
		
		index++;
		List<?> dataList = iteratorBean.getNextData();
		return dataList.get(index);
	}
	
	@Override
	public void remove() {
		throw new RuntimeException("ListIterator can not remove!");
	}
}
