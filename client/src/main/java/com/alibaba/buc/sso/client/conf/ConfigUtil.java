/*
 * Loads sso.properties from the classpath once through init(appProfile) and holds the resulting
 * SSO login hosts in static fields, which callers read through the static getters. The profile
 * chooses which property keys are read and which built-in hosts are the fallbacks. The cloud
 * profiles fill only the online fields, while the mozi and default profiles fill both the daily
 * and online fields. Each host string is split on commas into a list in file order, and the lists
 * handed out are the live objects that PullConfUtil reorders in place.
 */
package com.alibaba.buc.sso.client.conf;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 配置信息管理类
 *  
 */
public class ConfigUtil {

    private static final Logger LOG                     = LoggerFactory.getLogger(ConfigUtil.class);

    /**
     * 日常登录地址
     */
    private static String       dailyDefaultHost        = "https://login-test.sso.example";

    /**
     * Comma-separated daily hosts, used as the fallback when the daily hosts key is absent.
     */
    private static String       dailyHosts              = "https://login-test.sso.example";

    /**
     * 配置三项线上登录地址<br>
     * 第一项为默认切换的登录地址
     */
    private static String       onlineDefaultHost       = "https://login.sso.example";

    /**
     * Intranet online hosts, used as the fallback for the default profile; the list keeps this
     * order, so the first entry is tried first.
     */
    private static String       onlineHosts             = "https://login.sso.example,https://login-idc.sso.example,https://login-inside.sso.example";

    /**
     * 云容器登录地址
     */
    private static String       cloudDefaultHost        = "https://passport-hd.cloud.example";

    private static String       cloudHosts              = "https://passport-hd.cloud.example";

    /**
     * 云容器登录地址 华北2
     */
    private static String       cloudHb2DefaultHost     = "http://passport-dev-hb.cloud.example";

    private static String       cloudHb2Hosts           = "http://passport-dev-hb.cloud.example";

    /**
     * 云容器登录地址 公共云
     */
    private static String       cloudIbDefaultHost      = "http://passport-ib.cloud.example";

    private static String       cloudIbHosts            = "http://passport-ib.cloud.example";

    /**
     * 云梯登录地址
     */
    private static String       moziDefaultHost         = "https://mozi-login.sso.example";

    private static String       moziHosts               = "https://mozi-login.sso.example";

    /**
     * Trimmed, non-blank daily hosts in configured order; init appends to it without clearing it
     * first, and it stays empty for the cloud profiles.
     */
    private static List<String> dailyHostList           = new LinkedList<String>();

    private static List<String> onlineHostList          = new LinkedList<String>();

    /**
     * Stays null when sso.properties has no project.version key.
     */
    private static String       projectVersion;

    /**
     * True only when sso.isolate equals "true" in any letter case; a missing key gives false.
     */
    private static boolean      isolate                 = false;

    /**
     * Any failure, including a blank host setting, surfaces as a RuntimeException, so callers must
     * treat a failed init as fatal for the host lists.
     */
    public static void init(String appProfile) throws RuntimeException {

        InputStream input = null;
        try {

            // If sso.properties is not on the classpath the stream is null and prop.load fails,
            // which the catch below turns into "ConfigUtil init fail".
            input = ConfigUtil.class.getClassLoader().getResourceAsStream("sso.properties");
            Properties prop = new Properties();
            // load a properties file
            prop.load(input);

            projectVersion = prop.getProperty("project.version");

            isolate = "true".equalsIgnoreCase(prop.getProperty("sso.isolate", "false"));

            // A null or unknown profile takes the final branch; for example "cloud-hb2" reads the
            // sso.cloud.hb2.* keys and falls back to the hb2 hosts.
            if ("cloud".equals(appProfile)) {
                loadOnlineHostInfo(prop, "sso.cloud.defalult.host", "sso.cloud.hosts", cloudDefaultHost, cloudHosts);
            } else if ("cloud-hb2".equals(appProfile)) {
                loadOnlineHostInfo(prop, "sso.cloud.hb2.defalult.host", "sso.cloud.hb2.hosts", cloudHb2DefaultHost,
                    cloudHb2Hosts);
            } else if ("cloud-ib".equals(appProfile)) {
                loadOnlineHostInfo(prop, "sso.cloud.ib.defalult.host", "sso.cloud.ib.hosts", cloudIbDefaultHost,
                    cloudIbHosts);
            } else if ("mozi".equals(appProfile)) {
                // 加载云梯日常地址
                loadDailyHostInfo(prop, "sso.mozi.daily.defalult.host", "sso.mozi.daily.hosts");
                // 加载云梯线上地址
                loadOnlineHostInfo(prop, "sso.mozi.defalult.host", "sso.mozi.hosts", moziDefaultHost, moziHosts);
            } else {
                // 加载内网日常地址
                loadDailyHostInfo(prop, "sso.daily.defalult.host", "sso.daily.hosts");
                // 加载内网线上地址
                loadOnlineHostInfo(prop, "sso.online.defalult.host", "sso.online.hosts", onlineDefaultHost,
                    onlineHosts);
            }
        } catch (Exception e) {
            //抛出异常
            throw new RuntimeException("ConfigUtil init fail", e);

        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Unlike the online loader, this one falls back to the current static daily values rather than
     * to arguments passed in.
     */
    private static void loadDailyHostInfo(Properties prop, String dailyDefaultHostKey, String dailyHostsKey) {

        // An absent key keeps the field's value, but a key present with an empty value yields "",
        // which the check below rejects.
        dailyDefaultHost = prop.getProperty(dailyDefaultHostKey, dailyDefaultHost);
        dailyHosts = prop.getProperty(dailyHostsKey, dailyHosts);

        //构建daily服务列表
        dailyHosts = dailyHosts.trim();
        // Blank entries are dropped, so " a, ,b " becomes [a, b].
        for (String host : dailyHosts.split(",")) {

            host = host.trim();
            if (StringUtils.isNotBlank(host)) {
                dailyHostList.add(host);
            }
        }

        // A value such as "," passes the blank test on the string but leaves the list empty, so it
        // still fails here.
        if (StringUtils.isBlank(dailyDefaultHost) || StringUtils.isBlank(dailyHosts) || dailyHostList.isEmpty()) {
            throw new RuntimeException("check config fail, please check sso.properties fail");
        }
    }

    /**
     * The profile-specific defaults arrive as arguments, and the results always land in the online
     * fields, so a cloud profile is read back through the online getters.
     */
    private static void loadOnlineHostInfo(Properties prop, String onlineDefaultHostKey, String onlineHostsKey,
                                           String onlineDefaultHostValue, String onlineHostsValue) {

        // For example, with the cloud profile and no sso.cloud.hosts key, onlineHosts becomes the
        // cloud host string.
        onlineDefaultHost = prop.getProperty(onlineDefaultHostKey, onlineDefaultHostValue);
        onlineHosts = prop.getProperty(onlineHostsKey, onlineHostsValue);

        //构建online服务列表
        onlineHosts = onlineHosts.trim();
        for (String host : onlineHosts.split(",")) {

            host = host.trim();
            if (StringUtils.isNotBlank(host)) {
                onlineHostList.add(host);
            }
        }

        if (StringUtils.isBlank(onlineDefaultHost) || StringUtils.isBlank(onlineHosts) || onlineHostList.isEmpty()) {
            throw new RuntimeException("check config fail, please check sso.properties fail");
        }
    }

    public static boolean isIsolate() {
        return isolate;
    }

    public static String getDailyDefaultHost() {
        return dailyDefaultHost;
    }

    public static String getDailyHosts() {
        return dailyHosts;
    }

    /**
     * Returns the live list, not a copy; PullConfUtil swaps its entries under a lock on this
     * object.
     */
    public static List<String> getDailyHostList() {
        return dailyHostList;
    }

    public static String getOnlineDefaultHost() {
        return onlineDefaultHost;
    }

    public static String getOnlineHosts() {
        return onlineHosts;
    }

    /**
     * Returns the live list that PullConfUtil reorders so that the last host that answered sits
     * first.
     */
    public static List<String> getOnlineHostList() {
        return onlineHostList;
    }

    public static String getProjectVersion() {
        return projectVersion;
    }

}
