/*
 * Configures two loggers so they write to the same "buc" log file at INFO level, and does this at
 * most once per loaded copy of the class. The first call to initSSOLog sets them up; later calls
 * do nothing. During setup, the thread's context class loader is swapped for this class's own
 * loader and then restored. Any failure is printed to standard output and is not passed to the
 * caller.
 */
package com.alibaba.buc.sso.client.logger;

import com.alibaba.buc.sso.client.filter.SSOFilter;
import com.alibaba.platform.buc.sso.common.dto.LogContext;
import com.taobao.middleware.logger.Level;
import com.taobao.middleware.logger.Logger;
import com.taobao.middleware.logger.LoggerFactory;

import java.util.concurrent.atomic.AtomicBoolean;

public class LoggerInit {

    private static final AtomicBoolean inited = new AtomicBoolean(false);

    /**
     * Named from SSOFilter's package with ".client.filter" removed, so
     * "com.alibaba.buc.sso.client.filter" becomes "com.alibaba.buc.sso".
     */
    public static final Logger LOGGER = LoggerFactory.getLogger(SSOFilter.class.getPackage().getName().replace(".client.filter", ""));

    /**
     * Likewise "com.alibaba.platform.buc.sso.common.dto" minus ".common.dto" gives
     * "com.alibaba.platform.buc.sso".
     */
    public static final Logger LOGGER2 = LoggerFactory.getLogger(LogContext.class.getPackage().getName().replace(".common.dto", ""));

    public static void initSSOLog() throws Exception {
        try {
            // The flag flips before setup runs, so a failed setup is not retried by later calls.
            if (inited.compareAndSet(false, true)) {

                ClassLoader loader = Thread.currentThread().getContextClassLoader();
                try {
                    Thread.currentThread().setContextClassLoader(LoggerInit.class.getClassLoader());

                    LOGGER.setLevel(Level.INFO);
                    LOGGER.activateAppender("buc", "buc-sso-client.log", "UTF-8");
                    // Turning additivity off keeps these messages out of parent loggers' outputs.
                    LOGGER.setAdditivity(false);

                    LOGGER2.setLevel(Level.INFO);
                    LOGGER2.activateAppender("buc", "buc-sso-client.log", "UTF-8");
                    LOGGER2.setAdditivity(false);

                    LOGGER.info("Init buc.sso.client logger success, set log path: ~/logs/buc/buc-sso-client.log");
                } finally {
                    Thread.currentThread().setContextClassLoader(loader);
                }
            }
        } catch (Throwable t) {
            System.out.println("Init buc.sso.client logger fail, reason: " + t.getMessage());
        }
    }
}
