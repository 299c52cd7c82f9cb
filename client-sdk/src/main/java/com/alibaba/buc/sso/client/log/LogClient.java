/*
 * Declares the SSO client's logging entry points: static init, shutdown and collectLog, which
 * takes a servlet request and a LogContext, plus two private Runnable classes. Every member,
 * including the constructor and both run methods, throws a RuntimeException at once. The message
 * names the class and the class loader that loaded it, and says the class should be loaded by the
 * Pandora container. So any call fails in any order, and no state is kept between calls.
 */
package com.alibaba.buc.sso.client.log;

import com.alibaba.platform.buc.sso.common.dto.LogContext;

import javax.servlet.http.HttpServletRequest;

public class LogClient {

    /**
     * The loader comes from getClassLoader and is joined by string concatenation, so a null loader
     * shows as "null" in the message instead of causing another failure.
     */
    public LogClient() {
        throw new RuntimeException("com.alibaba.buc.sso.client.log.LogClient was loaded by " + com.alibaba.buc.sso.client.log.LogClient.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://git.example/middleware-container/pandora-boot/wikis/faq for the solution.");

    }

    public static void init() {
        throw new RuntimeException("com.alibaba.buc.sso.client.log.LogClient was loaded by " + com.alibaba.buc.sso.client.log.LogClient.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://git.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    public static void shutdown() {
        throw new RuntimeException("com.alibaba.buc.sso.client.log.LogClient was loaded by " + com.alibaba.buc.sso.client.log.LogClient.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://git.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * Throws before either argument is read, so a null request or LogContext gives the same
     * exception as valid ones.
     */
    public static void collectLog(HttpServletRequest request, LogContext logContext) {

        throw new RuntimeException("com.alibaba.buc.sso.client.log.LogClient was loaded by " + com.alibaba.buc.sso.client.log.LogClient.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://git.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    private static class LogProcessor implements Runnable {

        /**
         * If this task is handed to a thread or executor, the exception ends the task; the message
         * uses the nested name with "$".
         */
        public void run() {
            throw new RuntimeException("com.alibaba.buc.sso.client.log.LogClient$LogProcessor was loaded by " + com.alibaba.buc.sso.client.log.LogClient.LogProcessor.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://git.example/middleware-container/pandora-boot/wikis/faq for the solution.");
        }
    }

    private static class LogConsumeMonitor implements Runnable {

        /**
         * Same behaviour as LogProcessor.run, with this nested class named in the message.
         */
        public void run() {
            throw new RuntimeException("com.alibaba.buc.sso.client.log.LogClient$LogConsumeMonitor was loaded by " + com.alibaba.buc.sso.client.log.LogClient.LogConsumeMonitor.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://git.example/middleware-container/pandora-boot/wikis/faq for the solution.");
        }
    }
}
