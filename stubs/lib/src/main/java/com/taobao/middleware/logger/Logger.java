/*
 * Stand-in for the middleware logger's Logger, handing on to java.util.logging. activateAppender
 * writes this logger's records, and those of the loggers below it, to ~/logs/<product>/<file>.
 */
package com.taobao.middleware.logger;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.SimpleFormatter;

public class Logger {

    /** One handler a file, so two loggers that write to the same file share it. */
    private static final Map<String, Handler> HANDLERS = new HashMap<String, Handler>();

    private final java.util.logging.Logger delegate;

    Logger(java.util.logging.Logger delegate) {
        this.delegate = delegate;
    }

    public void setLevel(Level level) {
        delegate.setLevel(level.toJulLevel());
    }

    public void activateAppender(String product, String file, String encoding) throws IOException {
        File logFile = new File(new File(new File(System.getProperty("user.home"), "logs"), product), file);
        Handler handler;
        synchronized (HANDLERS) {
            handler = HANDLERS.get(logFile.getAbsolutePath());
            if (handler == null) {
                logFile.getParentFile().mkdirs();
                handler = new FileHandler(logFile.getAbsolutePath(), true);
                handler.setEncoding(encoding);
                handler.setFormatter(new SimpleFormatter());
                HANDLERS.put(logFile.getAbsolutePath(), handler);
            }
        }
        delegate.addHandler(handler);
    }

    public void setAdditivity(boolean additivity) {
        delegate.setUseParentHandlers(additivity);
    }

    public void info(String message) {
        delegate.info(message);
    }
}
