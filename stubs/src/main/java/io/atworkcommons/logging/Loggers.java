/*
 * Stand-in for io.atworkcommons' Loggers, which no registry here serves.
 * Hands each call on to the SLF4J logger of the given class.
 */
package io.atworkcommons.logging;

import org.slf4j.LoggerFactory;

public final class Loggers {

    private static final Loggers ME = new Loggers();

    public static Loggers me() {
        return ME;
    }

    public void info(Class<?> type, String format, Object... args) {
        LoggerFactory.getLogger(type).info(format, args);
    }

    public void warn(Class<?> type, String message, Throwable cause) {
        LoggerFactory.getLogger(type).warn(message, cause);
    }

    public void error(Class<?> type, String message, Throwable cause) {
        LoggerFactory.getLogger(type).error(message, cause);
    }

    private Loggers() {
    }

}
