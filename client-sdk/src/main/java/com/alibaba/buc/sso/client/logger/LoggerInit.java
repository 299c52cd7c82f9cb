/*
 * Exposes two static loggers and an initSSOLog method. The constructor and initSSOLog both throw a
 * RuntimeException naming the class loader and asking for the Pandora container.
 */
package com.alibaba.buc.sso.client.logger;

import com.taobao.middleware.logger.Logger;

public class LoggerInit {

    public LoggerInit() {
        throw new RuntimeException("com.alibaba.buc.sso.client.logger.LoggerInit was loaded by " + com.alibaba.buc.sso.client.logger.LoggerInit.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://git.example/middleware-container/pandora-boot/wikis/faq for the solution.");

    }


    /**
     * Public, static and non-final, and nothing shown assigns them, so they stay null unless other
     * code sets them.
     */
    public static Logger LOGGER ;
    public static Logger LOGGER2 ;

    /**
     * Declares a checked Exception, but the body only throws the unchecked RuntimeException.
     */
    public static void initSSOLog() throws Exception {
        throw new RuntimeException("com.alibaba.buc.sso.client.logger.LoggerInit was loaded by " + com.alibaba.buc.sso.client.logger.LoggerInit.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://git.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }
}
