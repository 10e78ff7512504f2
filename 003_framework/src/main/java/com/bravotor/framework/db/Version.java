package com.bravotor.framework.db;

/**
 * 版本信息
 * 
 *
 */
public class Version {

    /**
     * 版本号
     */
    public static final String VERSION = "1.0.0";


}
