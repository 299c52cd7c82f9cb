/*
 * Turns each filtered request into a flat string map, puts it in a bounded queue and sends the
 * records in batches over HTTP from a worker pool. collectLog is the producer and starts the pool
 * and the monitor thread lazily. The monitor drains the queue into batches and submits each one as
 * a LogProcessor, which posts it to the address in the current log config. Both collecting and
 * sending check the config again, so nothing is queued or sent while logging is off.
 */
package com.alibaba.buc.sso.client.log;

import com.alibaba.buc.sso.client.log.common.LogConsts;
import com.alibaba.buc.sso.client.log.config.LogConfigHandler;
import com.alibaba.fastjson.JSON;
import com.alibaba.platform.buc.sso.common.dto.AppLogConfig;
import com.alibaba.platform.buc.sso.common.dto.LogContext;
import com.alibaba.platform.buc.sso.common.tool.HTTPUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 应用访问日志：每个经过过滤器的请求一条记录，按批发送到配置中的日志库地址
 */
public class LogClient {

    private static final Logger log = LoggerFactory.getLogger(LogClient.class);

    /**
     * Request threads offer into this queue and the monitor thread polls it; its fixed capacity
     * bounds memory when sending falls behind.
     */
    private static final BlockingQueue<Map<String, String>> LOG_QUEUE =
        new ArrayBlockingQueue<Map<String, String>>(LogConsts.LOG_QUEUE_LENGTH);

    private static String appProfile;

    /**
     * Volatile so that the unsynchronized null check in collectLog sees the pool set by init or
     * cleared by shutdown; init checks again under the lock.
     */
    private static volatile ThreadPoolExecutor pool;

    private static Thread monitor;

    public static void setAppProfile(String profile) {
        appProfile = profile;
    }

    /**
     * Starts the sending pool and the thread that hands it batches; a second call does nothing.
     */
    public static synchronized void init() {
        if (pool != null) {
            return;
        }
        // The work queue holds at most LOG_POOL_MAX_THREAD batches. When threads and queue are
        // both full, CallerRunsPolicy makes the monitor thread send the batch itself, which pauses
        // draining rather than dropping the batch.
        pool = new ThreadPoolExecutor(LogConsts.LOG_POOL_MIN_THREAD, LogConsts.LOG_POOL_MAX_THREAD,
            LogConsts.LOG_POOL_KEEP_ALIVE_TIME, TimeUnit.MILLISECONDS,
            new ArrayBlockingQueue<Runnable>(LogConsts.LOG_POOL_MAX_THREAD), new ThreadPoolExecutor.CallerRunsPolicy());
        monitor = new Thread(new LogConsumeMonitor(pool), "buc-sso-log-monitor");
        // As a daemon, the monitor never keeps the JVM alive at exit.
        monitor.setDaemon(true);
        monitor.start();
    }

    public static synchronized void shutdown() {
        if (pool != null) {
            // Interrupting ends the monitor loop, and pool.shutdown takes no new batches. Records
            // still in LOG_QUEUE stay there, and the next collectLog starts a new pool and monitor
            // that drain them.
            monitor.interrupt();
            pool.shutdown();
            pool = null;
            monitor = null;
        }
    }

    /**
     * Keeps nothing while no log config has logging on with an address. A record that finds the
     * queue full is dropped with a warning.
     */
    public static void collectLog(HttpServletRequest request, LogContext logContext) {
        if (logStoreConf() == null) {
            return;
        }
        // init is synchronized and checks again, so concurrent first calls start only one pool and
        // one monitor.
        if (pool == null) {
            init();
        }
        // A LinkedHashMap keeps the fields in insertion order when the batch is turned into JSON.
        Map<String, String> record = new LinkedHashMap<String, String>();
        record.put(LogConsts.LOG_FIELD_TIME, String.valueOf(System.currentTimeMillis()));
        record.put(LogConsts.LOG_FIELD_COSTTIME, String.valueOf(logContext.getCostTime()));
        record.put(LogConsts.LOG_FIELD_EMPID, StringUtils.defaultString(logContext.getEmpId()));
        record.put(LogConsts.LOG_FIELD_APPNAME, StringUtils.defaultString(logContext.getAppName()));
        record.put(LogConsts.LOG_FIELD_HOST, request.getServerName());
        record.put(LogConsts.LOG_FIELD_URL, request.getRequestURL().toString());
        record.put(LogConsts.LOG_FIELD_GETPARAM, StringUtils.defaultString(request.getQueryString()));
        // Parameters are serialized only for POST; for other methods the query string field
        // already holds them.
        if ("POST".equalsIgnoreCase(request.getMethod())) {
            record.put(LogConsts.LOG_FIELD_POSTPARAM, JSON.toJSONString(request.getParameterMap()));
        }
        record.put(LogConsts.LOG_FIELD_INNERIP, request.getLocalAddr());
        record.put(LogConsts.LOG_FIELD_SRCIP, request.getRemoteAddr());
        record.put(LogConsts.LOG_FIELD_HTTPHEADER, JSON.toJSONString(headers(request)));
        // The field is written only when the action parameter is present: the action joined with
        // the submit method name, which is empty if no parameter has the submit prefix.
        String action = request.getParameter(LogConsts.WEBX_ACTION);
        if (StringUtils.isNotBlank(action)) {
            record.put(LogConsts.LOG_FIELD_WEBXACTION, action + LogConsts.CONNECT_STR + submitMethod(request));
        }
        record.put(LogConsts.LOG_FIELD_ISSERVERLOG, "false");
        // offer never blocks, so a full queue costs the request only the lost record.
        if (!LOG_QUEUE.offer(record)) {
            log.warn("sso client log queue is full, " + LogConsts.LOG_QUEUE_LENGTH + " records, drop one of " + record.get(LogConsts.LOG_FIELD_URL));
        }
    }

    /**
     * The current log config when it has logging on and an address; otherwise null.
     */
    private static AppLogConfig logStoreConf() {
        AppLogConfig conf = LogConfigHandler.getConf();
        // A disabled config, or an enabled one with a blank address, both give null.
        return conf != null && conf.isEnable() && StringUtils.isNotBlank(conf.getAddress()) ? conf : null;
    }

    /**
     * Cookie and Authorization carry credentials and are left out.
     */
    private static Map<String, String> headers(HttpServletRequest request) {
        // Header names are kept as the container reports them; for a repeated header, getHeader
        // keeps only its first value.
        Map<String, String> headers = new HashMap<String, String>();
        for (Enumeration<String> names = request.getHeaderNames(); names.hasMoreElements(); ) {
            String name = names.nextElement();
            if (!"cookie".equalsIgnoreCase(name) && !"authorization".equalsIgnoreCase(name)) {
                headers.put(name, request.getHeader(name));
            }
        }
        return headers;
    }

    private static String submitMethod(HttpServletRequest request) {
        // Returns the first enumerated parameter name that has the submit prefix, with the prefix
        // cut off; for example, prefix + "Save" gives "Save". Enumeration order comes from the
        // container.
        for (Enumeration<String> names = request.getParameterNames(); names.hasMoreElements(); ) {
            String name = names.nextElement();
            if (name.startsWith(LogConsts.WEBX_SUBMIT_METHOD_PREFIX)) {
                return name.substring(LogConsts.WEBX_SUBMIT_METHOD_PREFIX.length());
            }
        }
        return "";
    }

    /**
     * Sends one batch to the log store of the current config.
     */
    private static class LogProcessor implements Runnable {

        private final List<Map<String, String>> batch;

        LogProcessor(List<Map<String, String>> batch) {
            this.batch = batch;
        }

        public void run() {
            // The config is read again at send time, so a batch queued before logging was turned
            // off is dropped, and the logstore and address follow the latest config.
            AppLogConfig conf = logStoreConf();
            if (conf == null) {
                return;
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("project", LogConsts.SLS_PROJECT);
            // The online flag chooses between the online and offline logstore constants.
            params.put("logstore", conf.isOnline() ? LogConsts.SLS_LOGSTORE : LogConsts.SLS_LOGSTORE_OFFLINE);
            params.put("topic", LogConsts.SLS_TOPIC);
            // The whole batch is sent as one JSON array in the logs parameter.
            params.put("logs", JSON.toJSONString(batch));
            try {
                HTTPUtil.retrieve(conf.getAddress(), params);
            } catch (Exception e) {
                log.warn("send sso client log fail, " + batch.size() + " records, reason: " + e.getMessage());
            }
        }
    }

    /**
     * Gathers up to LOG_PUT_BATCH records, waiting at most MAX_WAIT_TIME for them, and hands each
     * batch to the pool.
     */
    private static class LogConsumeMonitor implements Runnable {

        private final ThreadPoolExecutor pool;

        LogConsumeMonitor(ThreadPoolExecutor pool) {
            this.pool = pool;
        }

        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                List<Map<String, String>> batch = new ArrayList<Map<String, String>>();
                // The deadline is fixed once per batch, so the wait shrinks as records arrive. If
                // MAX_WAIT_TIME were 1000 ms and a record arrived at 700 ms, the next poll would
                // wait at most 300 ms.
                long deadline = System.currentTimeMillis() + LogConsts.MAX_WAIT_TIME;
                try {
                    while (batch.size() < LogConsts.LOG_PUT_BATCH) {
                        Map<String, String> record = LOG_QUEUE.poll(deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
                        // A timeout ends the batch early with whatever it holds, possibly nothing.
                        if (record == null) {
                            break;
                        }
                        batch.add(record);
                    }
                } catch (InterruptedException e) {
                    // Restoring the interrupt flag hands the partial batch over and then ends the
                    // outer loop.
                    Thread.currentThread().interrupt();
                }
                // An empty batch is not submitted, so an idle queue just starts a new wait.
                if (!batch.isEmpty()) {
                    pool.execute(new LogProcessor(batch));
                }
            }
        }
    }
}
