/*
 * Stand-in for the SSO server's services, not the real server: it keeps its apps and users in a
 * small JSON file and its tokens and one-time tickets in memory, and implements the service module's
 * interfaces on them. SSOServer's HTTP endpoints go through it.
 */
package com.alibaba.buc.sso.server;

import com.alibaba.buc.sso.api.service.SSOAppProfileService;
import com.alibaba.buc.sso.api.service.SSOOauthService;
import com.alibaba.buc.sso.api.vo.AuthCodeDTO;
import com.alibaba.buc.sso.api.vo.ResultModel;
import com.alibaba.buc.sso.api.vo.SSOTokenDTO;
import com.alibaba.fastjson.JSON;
import com.alibaba.platform.buc.sso.common.dto.SimpleSSOUser;
import com.alibaba.platform.buc.sso.common.tool.BucSSOUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;

public class StandInSSOService implements SSOOauthService, SSOAppProfileService {

    /** An app as the data file declares it. */
    public static class App {
        public String name;
        public String code;
        public String clientKey;
        public List<String> urls = new ArrayList<String>();
        public boolean online;
        public Integer heartBeatTime;
        public Long recoverUserInterval;
        public String domainSuffix;
        public String corpCheckEnable;
        /** The app's client settings, by AppClientConfig's property names. */
        public Map<String, Object> client = new LinkedHashMap<String, Object>();
    }

    /** The data file: apps and users. */
    public static class Data {
        public List<App> apps = new ArrayList<App>();
        public List<SimpleSSOUser> users = new ArrayList<SimpleSSOUser>();
    }

    /** Who a token stands for, and for which app; a ticket keeps the appKey it was made for. */
    static class Grant {
        final String account;
        final String appName;
        final String session;

        Grant(String account, String appName, String session) {
            this.account = account;
            this.appName = appName;
            this.session = session;
        }
    }

    private final String dataFile;
    private final Map<String, App> apps = new ConcurrentHashMap<String, App>();
    private final Map<String, SimpleSSOUser> users = new ConcurrentHashMap<String, SimpleSSOUser>();
    private final Map<String, Grant> tokens = new ConcurrentHashMap<String, Grant>();
    private final Map<String, Grant> tickets = new ConcurrentHashMap<String, Grant>();

    /**
     * dataFile is a file path; null reads the sso-server-data.json that ships on the class path.
     */
    public StandInSSOService(String dataFile) throws IOException {
        this.dataFile = dataFile;
        Data data = readData();
        for (App app : data.apps) {
            apps.put(app.code, app);
        }
        for (SimpleSSOUser user : data.users) {
            users.put(user.getAccount(), user);
        }
    }

    private Data readData() throws IOException {
        InputStream in = dataFile != null ? new FileInputStream(dataFile)
            : StandInSSOService.class.getResourceAsStream("/sso-server-data.json");
        try {
            return JSON.parseObject(readAll(in), Data.class);
        } finally {
            in.close();
        }
    }

    /** The rest of a stream, as UTF-8 text. */
    static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            text.write(buffer, 0, n);
        }
        return text.toString("UTF-8");
    }

    public App appByCode(String code) {
        return code == null ? null : apps.get(code);
    }

    public App appByName(String name) {
        for (App app : apps.values()) {
            if (app.name.equals(name)) {
                return app;
            }
        }
        return null;
    }

    public SimpleSSOUser user(String account) {
        return account == null ? null : users.get(account);
    }

    /**
     * A new token for a known user and app, remembered under the browser session that asked for
     * it; null for an unknown user or app.
     */
    public String issueToken(String account, String appName, String session) {
        if (user(account) == null || appByName(appName) == null) {
            return null;
        }
        String token = BucSSOUtil.getToken(appName, account);
        tokens.put(token, new Grant(account, appName, session));
        return token;
    }

    /** The grant behind a live token, or null. */
    Grant liveToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** Ends every token of a browser session and the token given; answers how many ended. */
    public int endTokens(String session, String token) {
        int ended = 0;
        for (Map.Entry<String, Grant> entry : tokens.entrySet()) {
            boolean ofSession = session != null && session.equals(entry.getValue().session);
            if ((ofSession || entry.getKey().equals(token)) && tokens.remove(entry.getKey()) != null) {
                ended++;
            }
        }
        return ended;
    }

    @Override
    public SSOTokenDTO getUserIdByAccessToken(String accessToken) {
        Grant grant = liveToken(accessToken);
        if (grant == null) {
            return null;
        }
        SimpleSSOUser user = user(grant.account);
        SSOTokenDTO dto = new SSOTokenDTO();
        dto.setUserId(user.getId());
        dto.setAccount(user.getAccount());
        dto.setEmpId(user.getEmpId());
        dto.setAppName(grant.appName);
        return dto;
    }

    /**
     * True when the URL starts with one of the URLs the app declares.
     */
    @Override
    public boolean checkAppUrl(String appKey, String url) {
        App app = appByCode(appKey);
        if (app == null || url == null) {
            return false;
        }
        for (String declared : app.urls) {
            if (url.startsWith(declared)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An auth code is a one-time ticket: its info is given once, and the ticket is gone after.
     */
    @Override
    public ResultModel<AuthCodeDTO> getInfoForAuthCode(String authCode) {
        Grant grant = authCode == null ? null : tickets.remove(authCode);
        if (grant == null) {
            return ResultModel.fail("SSOException001", "unknown or used ticket");
        }
        AuthCodeDTO dto = new AuthCodeDTO();
        dto.setAppKey(grant.appName);
        dto.setUserId(user(grant.account).getId());
        dto.setAccount(grant.account);
        return ResultModel.success(dto);
    }

    /**
     * A ticket for the user of a live token, or, when the token is blank, for the user whose
     * account is uid. A URL, when given, must be one the app declares.
     */
    @Override
    public ResultModel<String> generateSsoTicket(String accessToken, String appKey, String url, String uid) {
        String account;
        String session = null;
        if (StringUtils.isNotBlank(accessToken)) {
            Grant grant = liveToken(accessToken);
            if (grant == null) {
                return ResultModel.fail("SSOException001", "token is not live");
            }
            account = grant.account;
            session = grant.session;
        } else if (user(uid) != null) {
            account = uid;
        } else {
            return ResultModel.fail("SSOException002", "no token and no known uid");
        }
        if (StringUtils.isNotBlank(url) && !checkAppUrl(appKey, url)) {
            return ResultModel.fail("SSOException003", "url not declared by app " + appKey);
        }
        String ticket = BucSSOUtil.getToken(String.valueOf(appKey), account);
        tickets.put(ticket, new Grant(account, appKey, session));
        return ResultModel.success(ticket);
    }

    /**
     * Reads the app's entry from the data file again; an app the file no longer holds is dropped.
     */
    @Override
    public void refreshCache(String appKey) {
        try {
            apps.remove(appKey);
            for (App app : readData().apps) {
                if (app.code.equals(appKey)) {
                    apps.put(app.code, app);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + dataFile, e);
        }
    }
}
