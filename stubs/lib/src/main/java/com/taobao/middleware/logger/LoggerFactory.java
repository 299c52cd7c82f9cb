/*
 * Stand-in for the middleware logger's LoggerFactory: each name gives a Logger over the
 * java.util.logging logger of the same name.
 */
package com.taobao.middleware.logger;

public class LoggerFactory {

    public static Logger getLogger(String name) {
        return new Logger(java.util.logging.Logger.getLogger(name));
    }
}
