package com.bravotor.framework.system.dao;

/**
 * 线程池数据持久类
 */
public class ThreadPoolDao {

}
