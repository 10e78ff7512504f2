package com.bravotor.framework.core;

/**
 * 版本号定义
 *
 */
public class Version {

    /**
     * 版本号
     */
    public static final String VERSION = "1.0.0";
}
