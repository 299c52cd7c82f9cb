package com.alibaba.buc.sso.api.service;

import com.alibaba.buc.sso.api.vo.AuthCodeDTO;
import com.alibaba.buc.sso.api.vo.ResultModel;
import com.alibaba.buc.sso.api.vo.SSOTokenDTO;

/**
 * SSO operations keyed by access token, auth code or appKey. Only auth-code lookup and ticket
 * generation wrap their results in ResultModel; token lookup returns SSOTokenDTO directly and the
 * URL check returns a boolean.
 */
public interface SSOOauthService {

    /**
     * 验证票据,并返回票据对应的信息
     *
     * @param accessToken 票据
     * @return SSOTokenDTO
     */
    SSOTokenDTO getUserIdByAccessToken(String accessToken);

    /**
     * 判断当前请求链接是否在当前应用声明的 accessUrl 中
     *
     * @param appKey 应用 appKey
     * @param url    请求链接
     * @return 是否允许
     */
    boolean checkAppUrl(String appKey, String url);

    /**
     * 使用鉴权码获取鉴权信息
     *
     * @param authCode 鉴权码
     * @return 鉴权信息
     */
    ResultModel<AuthCodeDTO> getInfoForAuthCode(String authCode);

    /**
     * 生成平台ticket
     *
     * @param accessToken  票据
     * @param appKey       appKey
     * @param url          回调地址
     * @param uid          一般用于access_token为空时带上用户名
     * @return ticket      返回的平台 ticket
     */
    ResultModel<String> generateSsoTicket(String accessToken, String appKey, String url, String uid);
}
