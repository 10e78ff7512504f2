/*
 * Logging facade with six levels, trace through fatal. Each level offers a call with a format and
 * parameters, a call with a message and a throwable, and a call with a plain message, plus an
 * enabled check.
 */
package com.bravotor.framework.log;

public abstract interface Logger {

    public abstract void debug(String message, Object... params);

    public abstract void debug(Object message, Throwable t);

    public abstract void debug(Object message);

    public abstract void error(String message, Object... params);

    public abstract void error(Object message, Throwable t);

    public abstract void error(Object message);

    /**
     * Fatal has no slf4j counterpart; Sl4jAdapter sends these calls to the error level.
     */
    public abstract void fatal(String message, Object... params);

    public abstract void fatal(Object message, Throwable t);

    public abstract void fatal(Object message);

    public abstract void info(String message, Object... params);

    public abstract void info(Object message, Throwable t);

    public abstract void info(Object message);

    /**
     * These checks let callers skip building a costly message when its level is off.
     */
    public abstract boolean isDebugEnabled();

    public abstract boolean isErrorEnabled();

    public abstract boolean isFatalEnabled();

    public abstract boolean isInfoEnabled();

    public abstract boolean isTraceEnabled();

    public abstract boolean isWarnEnabled();

    public abstract void trace(String message, Object... params);

    public abstract void trace(Object message, Throwable t);

    public abstract void trace(Object message);

    public abstract void warn(String message, Object... params);

    public abstract void warn(Object message, Throwable t);

    public abstract void warn(Object message);
}
