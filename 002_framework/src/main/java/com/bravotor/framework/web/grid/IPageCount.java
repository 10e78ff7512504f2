/*
 * Supplies a total count as an int through its single method.
 */
package com.bravotor.framework.web.grid;

/**
 * 用来获取总数的接口
 *
 */
public interface IPageCount {
	
	public int getPageCount();
}
