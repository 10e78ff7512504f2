/*
 * Hands out framework Logger wrappers around SLF4J loggers; lookups by name are cached in a shared
 * concurrent map, while lookups by class build a fresh adapter on every call.
 */
package com.bravotor.framework.log;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.lang3.StringUtils;

public class LoggerFactory {

    private static ConcurrentMap<String, Logger> loggerMap = new ConcurrentHashMap<String, Logger>();

    public static Logger getLogger(String name) {
        if (StringUtils.isBlank(name)) {
            name = "ROOT";
        }
        Logger acwsLogger = loggerMap.get(name);
        if (acwsLogger != null) {
            return acwsLogger;
        }
        org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(name);
        Logger newInstance = Sl4jAdapter.toLogger(logger);
        // putIfAbsent lets two threads race on the same name yet both return the single instance
        // that reached the map first.
        Logger oldInstance = loggerMap.putIfAbsent(name, newInstance);
        return oldInstance == null ? newInstance : oldInstance;
    }

    public static Logger getLogger(Class<?> clazz) {
        if (clazz == null) {
            // A null class falls back to the cached ROOT logger.
            return getLogger((String) null);
        }
        org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(clazz);
        return Sl4jAdapter.toLogger(logger);
    }
}
