/*
 * Adapts an slf4j logger to the framework Logger interface and prefixes each message with the
 * class, method and line of the code that made the logging call. toLogger returns an anonymous
 * wrapper. Each logging call in it first passes the message through getCalleredMessage, then
 * forwards it with the same parameters or throwable to the matching slf4j level. Fatal calls and
 * the fatal check go to the error level.
 */
package com.bravotor.framework.log;

import com.bravotor.framework.core.util.StringUtil;

public class Sl4jAdapter {

    public static String getCalleredMessage(String msg) {
        StackTraceElement callStack[] = Thread.currentThread().getStackTrace();
        if (callStack != null && callStack.length >= 4) {
            StackTraceElement caller = callStack[3];
            return StringUtil.addString(new String[]{"[",
                    caller.getClassName(), ".", caller.getMethodName(), "():",
                    String.valueOf(caller.getLineNumber()), "行] ", msg});
        }
        // With fewer than four frames there is no caller to name, so the message is returned
        // unchanged.
        return msg;
    }

    /**
     * The wrapper keeps only the given slf4j logger. The stack is walked on every call, even when
     * the level is disabled, because the prefix is built before slf4j checks the level.
     */
    public static Logger toLogger(final org.slf4j.Logger logger) {
        return new Logger() {

            public void warn(String message, Object... params) {
                // Parameters are passed on untouched, so slf4j fills the message's {} placeholders
                // after the prefix has been added.
                logger.warn(Sl4jAdapter.getCalleredMessage(message), params);
            }

            // String.valueOf turns a null message into the text "null" rather than failing.
            public void warn(Object message, Throwable t) {
                logger.warn(Sl4jAdapter.getCalleredMessage(String
                        .valueOf(message)), t);
            }

            public void warn(Object message) {
                logger.warn(Sl4jAdapter.getCalleredMessage(String
                        .valueOf(message)));
            }

            public void trace(String message, Object... params) {
                logger.trace(Sl4jAdapter.getCalleredMessage(message), params);
            }

            public void trace(Object message, Throwable t) {
                logger.trace(Sl4jAdapter.getCalleredMessage(String
                        .valueOf(message)), t);
            }

            public void trace(Object message) {
                logger.trace(Sl4jAdapter.getCalleredMessage(String
                        .valueOf(message)));
            }

            public boolean isWarnEnabled() {
                return logger.isWarnEnabled();
            }

            public boolean isTraceEnabled() {
                return logger.isTraceEnabled();
            }

            public boolean isInfoEnabled() {
                return logger.isInfoEnabled();
            }

            // Fatal calls are logged at error level, so this reports the error level's state.
            public boolean isFatalEnabled() {
                return isErrorEnabled();
            }

            public boolean isErrorEnabled() {
                return logger.isErrorEnabled();
            }

            public boolean isDebugEnabled() {
                return logger.isDebugEnabled();
            }

            public void info(String message, Object... params) {
                logger.info(Sl4jAdapter.getCalleredMessage(message), params);
            }

            public void info(Object message, Throwable t) {
                logger.info(Sl4jAdapter.getCalleredMessage(String
                        .valueOf(message)), t);
            }

            public void info(Object message) {
                logger.info(Sl4jAdapter.getCalleredMessage(String
                        .valueOf(message)));
            }

            public void fatal(String message, Object... params) {
                logger.error(Sl4jAdapter.getCalleredMessage(message), params);
            }

            public void fatal(Object message, Throwable t) {
                logger.error(Sl4jAdapter.getCalleredMessage(String
                        .valueOf(message)), t);
            }

            public void fatal(Object message) {
                logger.error(Sl4jAdapter.getCalleredMessage(String
                        .valueOf(message)));
            }

            public void error(String message, Object... params) {
                logger.error(Sl4jAdapter.getCalleredMessage(message), params);
            }

            public void error(Object message, Throwable t) {
                logger.error(Sl4jAdapter.getCalleredMessage(String
                        .valueOf(message)), t);
            }

            public void error(Object message) {
                logger.error(Sl4jAdapter.getCalleredMessage(String
                        .valueOf(message)));
            }

            public void debug(String message, Object... params) {
                logger.debug(Sl4jAdapter.getCalleredMessage(message), params);
            }

            public void debug(Object message, Throwable t) {
                logger.debug(Sl4jAdapter.getCalleredMessage(String
                        .valueOf(message)), t);
            }

            public void debug(Object message) {
                logger
                        .debug(Sl4jAdapter.getCalleredMessage(String
                                .valueOf(message)));
            }

        };
    }

}
