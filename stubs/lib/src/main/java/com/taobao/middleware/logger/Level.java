/*
 * Stand-in for the middleware logger's Level, mapped onto java.util.logging levels.
 */
package com.taobao.middleware.logger;

public enum Level {
    DEBUG(java.util.logging.Level.FINE),
    INFO(java.util.logging.Level.INFO),
    WARN(java.util.logging.Level.WARNING),
    ERROR(java.util.logging.Level.SEVERE),
    OFF(java.util.logging.Level.OFF);

    private final java.util.logging.Level julLevel;

    Level(java.util.logging.Level julLevel) {
        this.julLevel = julLevel;
    }

    java.util.logging.Level toJulLevel() {
        return julLevel;
    }
}
