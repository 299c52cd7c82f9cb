/*
 * Runnable that re-pulls the client configuration on each run and discards the returned AppConfig,
 * so only the pull's global side effects persist.
 */
package com.alibaba.buc.sso.client.conf;

/**
 * 客户端配置定时重新拉取
 *
 */
public class ClientConfTask implements Runnable {

    @Override
    public void run() {
        PullConfUtil.getAppConf();
    }
}
