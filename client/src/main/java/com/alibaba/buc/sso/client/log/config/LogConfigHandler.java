package com.alibaba.buc.sso.client.log.config;

import com.alibaba.platform.buc.sso.common.dto.AppLogConfig;

/**
 * 保存每次配置拉取得到的最新应用日志配置
 */
public class LogConfigHandler {

    private static volatile AppLogConfig conf;

    public static void updateConf(AppLogConfig newConf) {
        conf = newConf;
    }

    /**
     * null until a pull has given a log config
     */
    public static AppLogConfig getConf() {
        return conf;
    }
}
