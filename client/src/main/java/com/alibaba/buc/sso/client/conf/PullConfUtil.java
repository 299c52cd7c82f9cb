/*
 * Pulls the application's SSO client configuration over HTTP and applies parts of it to global
 * client state. init must run first to fill the shared request parameters from FilterManager.
 * getAppConfOnInit picks the host list for the login environment, tries each host in order, and
 * moves the first host that answers to the front for later pulls. The per-URL getAppConf decrypts
 * the response, builds an AppConfig, updates BucSSOConstants heartbeat values and
 * LogConfigHandler, and returns null on any failure.
 */
package com.alibaba.buc.sso.client.conf;

import com.alibaba.buc.sso.client.log.config.LogConfigHandler;
import com.alibaba.buc.sso.client.util.FilterManager;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.platform.buc.sso.common.constants.BucSSOConstants;
import com.alibaba.platform.buc.sso.common.dto.AppClientConfig;
import com.alibaba.platform.buc.sso.common.dto.AppConfig;
import com.alibaba.platform.buc.sso.common.dto.AppLogConfig;
import com.alibaba.platform.buc.sso.common.tool.HTTPUtil;
import com.alibaba.platform.buc.sso.common.tool.SSOEncodeUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * BUC SSO客户端配置拉取
 *  
 */
public class PullConfUtil {
    private static final Logger   LOG              = LoggerFactory.getLogger(PullConfUtil.class);

    /**
     * Static map sent as the request parameters on every pull; init and getAppConf both write into
     * it.
     */
    private static final Map<String, String> GET_CONF_PARAMS = new HashMap<String, String>();

    /**
     * Values are read from FilterManager at call time, so changes FilterManager makes after this
     * call are not picked up.
     */
    public static void init() {
        GET_CONF_PARAMS.put("APP_CODE", FilterManager.getAppCode());
        GET_CONF_PARAMS.put("CLIENT_VERSION", FilterManager.getClientVersion());
        GET_CONF_PARAMS.put("_unit_routeto_center", "true");
        GET_CONF_PARAMS.put("CORP_CHECK_ENABLE" , "F");
        GET_CONF_PARAMS.put("CLIENT_FROM_SAR", String.valueOf(FilterManager.isClientFromSAR()));

    }

    /**
     * Periodic pull with no local config to upload and no success logging.
     */
    public static AppConfig getAppConf() {
        return  getAppConfOnInit(false, null);
    }

    /**
     * Returns the first non-null config from the hosts in list order, or null when every host
     * fails.
     */
    public static AppConfig getAppConfOnInit(boolean isInit, AppClientConfig localConfig) {
        String loginEnv = FilterManager.getLoginEnv();

        String uri = "/rpc/client/conf/v2/getConf.json";
        List<String> ssoDomains = null;
        // Matching ignores case, and any other value, including null, falls back to the online
        // list.
        if ("online".equalsIgnoreCase(loginEnv)) {
            ssoDomains = ConfigUtil.getOnlineHostList();
        } else if ("daily".equalsIgnoreCase(loginEnv)) {
            ssoDomains = ConfigUtil.getDailyHostList();
        } else {
            ssoDomains = ConfigUtil.getOnlineHostList();
        }

        if (null == ssoDomains) {
            throw new RuntimeException("Environment " + loginEnv + " domain config not found!");
        }

        // 现在默认取列表第一个域名
        AppConfig appConfig = null;
        // For example, with hosts [A, B, C], if A fails and B answers, the list becomes [B, A, C],
        // so the next pull starts with B.
        for (int i = 0; i < ssoDomains.size(); i++) {
            String domain = ssoDomains.get(i);
            appConfig = getAppConf(domain+uri, isInit, localConfig, GET_CONF_PARAMS);
            if (appConfig != null) {
                if (i != 0) {
                    // 切换，将成功的一个调整到首位上
                    synchronized (ssoDomains) {
                        String tmp = ssoDomains.get(0);
                        ssoDomains.set(0, domain);
                        ssoDomains.set(i, tmp);
                    }
                }

                return appConfig;

            }
        }

        // Reached only when every host returned null, or when the list is empty.
        return appConfig;
    }

    /**
     * The response must carry hasError false, content.success true and an encrypted model that
     * parses to JSON; otherwise the result is null.
     */
    public static AppConfig getAppConf(String url, boolean isInit, AppClientConfig localConfig, Map<String, String> params) {
        AppConfig appConfig = null;
        try {
            boolean success = false;
            LOG.debug("start pull sso-client-config");

            // The local config is logged masked, then encrypted with the app code cipher and sent
            // as LOCAL_CONFIG.
            if (localConfig != null) {
                String localConfigStr = JSON.toJSONString(localConfig);
                LOG.info("local config: " + maskConfig(localConfigStr));
                localConfigStr = SSOEncodeUtil.encodeText(FilterManager.getAppCodeEncryptCipher(), localConfigStr);
                GET_CONF_PARAMS.put("LOCAL_CONFIG", localConfigStr);

            }

            String confStr = HTTPUtil.retrieve(url, GET_CONF_PARAMS);

            if (StringUtils.isNotBlank(confStr)) {

                JSONObject result = JSON.parseObject(confStr);
                // A missing hasError reads as false; a missing content object throws, and the
                // catch below returns null.
                if (!result.getBooleanValue("hasError")) {

                    JSONObject content = (JSONObject) result.get("content");

                    if (content.getBooleanValue("success")) {
                        // This is created before decoding; a failure after this point returns
                        // null, so getAppConfOnInit tries the next host.
                        appConfig = new AppConfig();

                        // 配置加密
                        String encConf = content.getString("model");
                        // The model is decrypted with the app code decrypt cipher before parsing;
                        // a decode failure ends in the catch.
                        String strConf = SSOEncodeUtil.decodeText(FilterManager.getAppCodeDecryptCipher(), encConf);

                        JSONObject conf = JSON.parseObject(strConf);

                        if (conf != null) {
                            if (isInit) {
                                LOG.info("pull sso-client-config success, url=" + url + ", result=" + maskConfig(strConf));
                            }

                              /*
                               *  BUC服务端配置下发"心跳间隔"不为空时，使用服务端配置覆盖客户端本地值：
                               *  如果服务端配置的值大于0，则将HEART_BEAT_TIME修改为"心跳间隔"配置值（单位：秒），否则使用客户端设置值
                              */
                            String heartBeatTimeStr = conf.getString("CLIENT_CONF_HEART_BEAT_TIME");
                            // -1 marks "no server value", which keeps the override further down
                            // from replacing the app's own heartbeat period.
                            int serverHeartBeatTime = -1;
                            if (StringUtils.isNotBlank(heartBeatTimeStr)){
                                // The server sends seconds, so 60 becomes 60000 ms. A non-numeric
                                // value throws and fails the pull in the catch below.
                                serverHeartBeatTime = Integer.parseInt(heartBeatTimeStr);
                                appConfig.setHeartbeatTime(serverHeartBeatTime);

                                // A value of 0 or below restores the client-set value, so "-5"
                                // sets HEART_BEAT_TIME back to HEART_BEAT_TIME_CLIENT_SET.
                                if (serverHeartBeatTime > 0) {
                                    //单位：毫秒

                                    BucSSOConstants.HEART_BEAT_TIME = serverHeartBeatTime * 1000;
                                }  else {
                                    // 不大于0时使用客户端设置值
                                    BucSSOConstants.HEART_BEAT_TIME = BucSSOConstants.HEART_BEAT_TIME_CLIENT_SET ;
                                }
                            }

                            // A missing flag reads as false; the same value is copied into the log
                            // config below.
                            boolean isOnline = conf.getBooleanValue("CLIENT_CONF_ISONLINE");
                            appConfig.setOnline(isOnline);

                            // 员工状态校验功能开关
                            appConfig.setCorpCheckEnable(conf.getString("CORP_CHECK_ENABLE"));

                            // 用户状态校验间隔缓存时间
                            String  recoverUserIntervalStr = conf.getString("RECOVER_USER_INTERVAL");
                            if (StringUtils.isNotBlank(recoverUserIntervalStr)){
                                // A non-numeric interval throws, and the whole pull is treated as
                                // failed.
                                appConfig.setRecoverUserInterval(Long.parseLong(recoverUserIntervalStr));
                            }

                            // 获取cookie 的后缀
                            appConfig.setDomainSuffix(conf.getString("DOMAIN_SUFFIX"));
                            //应用日志
                            String logConf = conf.getString("CLIENT_CONF_APPLOG");
                            if (StringUtils.isNotBlank(logConf)) {
                                // The log config is pushed to LogConfigHandler at once, before the
                                // pull is marked successful, so a later parse error still leaves
                                // this update in place.
                                AppLogConfig newLogConf = JSON.parseObject(logConf, AppLogConfig.class);
                                newLogConf.setOnline(isOnline);
                                appConfig.setAppLogConfig(newLogConf);
                                // 更新日志配置
                                LogConfigHandler.updateConf(newLogConf);
                            }

                            //客户端应用配置
                            String clientConf = conf.getString("CLIENT_CONF_APP");
                            if (StringUtils.isNotBlank(clientConf)) {
                                AppClientConfig appClientConfig = JSON.parseObject(clientConf, AppClientConfig.class);

                                /**
                                 * 应用配置的心跳间隔大于300秒时，作为客户端设置值；
                                 * 服务端心跳间隔大于0时，覆盖应用配置的心跳间隔
                                */
                                Integer appHeartBeatTime = appClientConfig.getHeartBeatTimePeriod();
                                // For example, 600 sets the client value to 600000 ms, while 300
                                // or less is ignored; this runs after the server branch above, so
                                // a fallback there in the same pull used the previous client
                                // value.
                                if (appHeartBeatTime != null && appHeartBeatTime > 300) {
                                    //单位：毫秒
                                    BucSSOConstants.HEART_BEAT_TIME_CLIENT_SET = appHeartBeatTime * 1000;
                                }

                                // A positive server heartbeat replaces the app's period on the
                                // returned object only, in seconds.
                                if (serverHeartBeatTime > 0) {
                                    appClientConfig.setHeartBeatTimePeriod(serverHeartBeatTime);
                                }

                                appConfig.setAppClientConfig(appClientConfig);
                            }

                            success = true;
                        }
                    }
                }
            }

            // This also logs when the decoded text parses to null; no config is returned then.
            if (!success) {
                // Drops the partly filled AppConfig so that callers see null and move on to the
                // next host.
                appConfig = null;
                LOG.error("pull sso-client-conf fail, url: " + url + ", http response: " + confStr);
            }

        } catch (Exception e) {
            // Only the message is logged, so the stack trace of the failure is lost.
            LOG.error("pull sso-client-conf fail, url: " + url + ", reason: " + e.getMessage());
            appConfig = null;
        }
        return appConfig;
    }

    /**
     * Blank or null input comes back unchanged.
     */
    private static final String maskConfig(String config) {
        if (StringUtils.isNotBlank(config)) {
            // Each pattern covers the key's value up to the next comma, so "appCode":"abc","x"
            // becomes "appCode":"******","x".
            return config.replaceAll("appCode\":\"[^,]*", "appCode\":\"******\"")
                .replaceAll("clientKey\":\"[^,]*", "clientKey\":\"******\"")
                .replaceAll("aliyunAccessId\":\"[^,]*", "aliyunAccessId\":\"******\"")
                .replaceAll("aliyunAccessKey\":\"[^,]*", "aliyunAccessKey\":\"******\"");
        } else {
            return config;
        }
    }


}
