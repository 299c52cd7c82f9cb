/*
 * Holds the constants for the SSO client's access logging: a field separator, web action parameter
 * names, batch and wait limits, log project and store names, queue and pool sizes, and the field
 * keys of a log context. The static final fields are compile-time constants, so other classes can
 * read them without running the throwing constructor. Those classes also copy the values in when
 * they are compiled, so a changed value needs them to be recompiled.
 */
package com.alibaba.buc.sso.client.log.common;

public class LogConsts {

    /**
     * Throws on any instantiation, leaving static access as the only use of this class.
     */
    public LogConsts() {
        throw new RuntimeException("com.alibaba.buc.sso.client.log.common.LogConsts was loaded by " + com.alibaba.buc.sso.client.log.common.LogConsts.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://git.example/middleware-container/pandora-boot/wikis/faq for the solution.");

    }

    /**
     * Space, pipe, space, for joining values into one line.
     */
    public static final String CONNECT_STR = " | ";
    public static final String WEBX_ACTION = "action";
    public static final String WEBX_SUBMIT_METHOD_PREFIX = "event_submit_";

    public static final int LOG_PUT_BATCH = 100;
    public static final int MAX_WAIT_TIME = 3000;

    /*LOG SEETINGS*/
    public static final String SLS_PROJECT = "sso-client-log";
    public static final String SLS_LOGSTORE = "access-log";

    public static final String SLS_LOGSTORE_OFFLINE = "access-log-daily";
    public static final String SLS_LOGSTORE_PING = "access-log-ping";
    public static final String SLS_TOPIC = "";

    /*THREAD POOL SETTINGS*/
    public static final int LOG_QUEUE_LENGTH = 10000;
    /**
     * The warning length of 1000 is a tenth of the queue length of 10000.
     */
    public static final int LOG_QUEUE_WARN_LENG = 1000;
    /**
     * The pool may grow from 1 thread to 5.
     */
    public static final int LOG_POOL_MIN_THREAD = 1;
    public static final int LOG_POOL_MAX_THREAD = 5;
    /**
     * Computed at compile time as 60 * 1000 = 60000.
     */
    public static final int LOG_POOL_KEEP_ALIVE_TIME = 60 * 1000;

    /** logContexts**/
    public static final String LOG_FIELD_TIME = "time";
    public static final String LOG_FIELD_COSTTIME = "costTime";
    public static final String LOG_FIELD_EMPID = "empId";
    public static final String LOG_FIELD_APPNAME = "appName";
    public static final String LOG_FIELD_HOST = "host";
    public static final String LOG_FIELD_URL = "url";
    public static final String LOG_FIELD_GETPARAM = "getParam";
    public static final String LOG_FIELD_POSTPARAM = "postParam";
    public static final String LOG_FIELD_INNERIP = "innerIp";
    public static final String LOG_FIELD_SRCIP = "srcIp";
    public static final String LOG_FIELD_HTTPHEADER = "httpHeader";
    public static final String LOG_FIELD_WEBXACTION = "webxAction";
    /**
     * Key for the flag that marks a record as server-side.
     */
    public static final String LOG_FIELD_ISSERVERLOG = "isServerLog";
}
