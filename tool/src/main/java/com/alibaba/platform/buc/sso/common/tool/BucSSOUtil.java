/*
 * Builds SSO tokens, checks tokens or DingTalk codes against remote endpoints, and offers small
 * string-array and set helpers. getToken hashes the account, the app name and the current time
 * together with a random salt through MD5, then passes the digest to RadixConvertUtil.bytes2Hex.
 * renewToken and validateDingtalkCode post form fields through HTTPUtil.retrieve and both hand the
 * reply to parseTokenResponse. That method reads a JSON envelope whose "content" string holds a
 * second JSON object, and copies its entries into a TokenUserDTO and its SimpleSSOUser. All
 * methods are static and share only the logger.
 */
package com.alibaba.platform.buc.sso.common.tool;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.platform.buc.sso.common.dto.SimpleSSOUser;
import com.alibaba.platform.buc.sso.common.dto.TokenUserDTO;

import java.io.IOException;
import java.lang.reflect.Field;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BucSSOUtil {

    private static final Logger log = LoggerFactory.getLogger(BucSSOUtil.class);

    /**
     * 生成ssoToken
     */
    public static String getToken(String appName, String account) {
        // The millisecond timestamp makes two calls for the same account and app differ, and
        // getBytes uses the platform default charset.
        byte[] content = (account + appName + System.currentTimeMillis()).getBytes();
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            log.error(e.getMessage(), e);
        }
        if (messageDigest != null) {
            // A fresh 12-byte random salt goes into the digest before the content, so two calls in
            // the same millisecond still give different tokens.
            SecureRandom rand = new SecureRandom();
            byte[] salt = new byte[12];
            rand.nextBytes(salt);
            messageDigest.update(salt);
            messageDigest.update(content);
            content = messageDigest.digest();
        }
        return RadixConvertUtil.bytes2Hex(content);
    }


    /**
     * 验证SSOToken ，如果验证通过，获取用户信息及token信息
     *
     * @return 返回TokenUserDTO对象，如果ssoTokenApiUrl为空则返回null
     */
    public static TokenUserDTO renewToken(String ssoTokenApiUrl, String token, String appCode, boolean isReturnUser)
            throws IOException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException,
            KeyManagementException, NoSuchAlgorithmException, NoSuchProviderException {
        // A blank URL skips the check entirely, so callers get null here rather than an empty DTO.
        if (StringUtils.isBlank(ssoTokenApiUrl)) {
            return null;
        }
        Map<String, String> postdatas = new HashMap<>();
        postdatas.put("SSO_TOKEN", token);
        postdatas.put("APP_CODE", appCode);
        // isReturnUser is sent as the string "true" or "false".
        postdatas.put("RETURN_USER", String.valueOf(isReturnUser));
        String returnStr = HTTPUtil.retrieve(ssoTokenApiUrl, postdatas);
        return parseTokenResponse(returnStr, token);

    }

    /**
     * 验证dingtalkCode
     *
     * @return 返回TokenUserDTO对象，如果任一参数为空则返回null
     */
    public static TokenUserDTO validateDingtalkCode(
            String dingtalkCodeApiUrl,
            String appCode,
            String corpid,
            String dtcode,
            String codeType
    ) throws KeyManagementException, NoSuchAlgorithmException, NoSuchProviderException, IOException {
        // All five inputs are required: one null, empty or whitespace-only value returns null
        // before any network call.
        if (isAnyBlank(dingtalkCodeApiUrl, appCode, corpid, dtcode, codeType)) {
            return null;
        }
        Map<String, String> postdatas = new HashMap<String, String>();
        postdatas.put("APP_CODE", appCode);
        postdatas.put("corpid", corpid);
        postdatas.put("code_type", codeType);
        postdatas.put("dtcode", dtcode);
        String returnStr = HTTPUtil.retrieve(dingtalkCodeApiUrl, postdatas);
        // The dtcode takes the place renewToken gives its token, so both replies go through the
        // same parser.
        return parseTokenResponse(returnStr, dtcode);
    }


    /**
     * Returns true at the first blank value, and false when called with no arguments, because the
     * loop then never runs.
     */
    public static boolean isAnyBlank(String... values) {
        for (String value : values) {
            if (StringUtils.isBlank(value)) {
                return true;
            }
        }
        return false;
    }


    /**
     * 解析Token验证返回的结果string
     */
    private static TokenUserDTO parseTokenResponse(String returnStr, String token) {
        // The DTO is created up front and is returned even when the reply reports an error or
        // cannot be parsed, leaving its token and user null in those cases.
        TokenUserDTO dto = new TokenUserDTO();
        try {
            JSONObject parse = JSON.parseObject(returnStr);
            // The outer envelope carries a Boolean hasError flag, and when it is true the whole
            // reply string is logged as an error.
            Boolean hasError = (Boolean) parse.get("hasError");
            if (!hasError) {
                // The content field is itself a JSON string, so it is parsed a second time. A
                // blank content leaves the DTO empty with nothing logged.
                String content = (String) parse.get("content");
                if (StringUtils.isNotBlank(content)) {
                    JSONObject jsonObject = JSON.parseObject(content);
                    String errorMessage = (String) jsonObject.get("errorMessage");
                    String errorCode = (String) jsonObject.get("errorCode");
                    if (StringUtils.isNotBlank(errorMessage)) {
                        // Error code SSOException001 is logged only at debug level and any other
                        // error at error level, but in both cases the DTO stays empty.
                        if (StringUtils.isNotBlank(errorCode) && "SSOException001".equals(errorCode)) {
                            log.debug(String.format(
                                    "Renew Token Failed! Response String is [%s]",
                                    errorMessage));
                        } else {
                            log.error(String.format(
                                    "Renew Token Failed! Response String is [%s]",
                                    errorMessage));
                        }
                    } else {
                        // Five top-level fields go straight onto the DTO, and the loop below also
                        // offers the same entries to the user.
                        dto.setToken((String) jsonObject.get("token"));
                        dto.setAppName((String) jsonObject.get("appName"));
                        dto.setUmid((String) jsonObject.get("umid"));
                        dto.setEmpIdHash((String) jsonObject.get("empIdHash"));
                        dto.setBuHash((String) jsonObject.get("buHash"));
                        SimpleSSOUser user = new SimpleSSOUser();
                        dto.setUser(user);
                        // copy each response entry into the same-named field of the user or its superclasses
                        for (Map.Entry<String, Object> entry : jsonObject.entrySet()) {
                            String key = entry.getKey();
                            // Walks from SimpleSSOUser up through its superclasses until Object,
                            // so a field declared in a parent also matches; the first class that
                            // declares the key wins.
                            for (Class<?> cls = user.getClass(); cls != Object.class; cls = cls.getSuperclass()) {
                                try {
                                    // getDeclaredField throws NoSuchFieldException when the class
                                    // lacks the key. The empty catch swallows it and the search
                                    // moves to the superclass, so keys with no matching field are
                                    // dropped.
                                    Field f = cls.getDeclaredField(key);
                                    if (f != null) {
                                        f.setAccessible(true);
                                        if (entry.getValue() != null) {
                                            // Field.set cannot store a Long into an int or Integer
                                            // field, nor an Integer into a Long field, so these
                                            // branches convert first. For example, a Long 5
                                            // becomes the int 5, and a Long above
                                            // Integer.MAX_VALUE is truncated by intValue.
                                            if ((f.getType() == Integer.class || f.getType() == Integer.TYPE)
                                                    && (entry.getValue() instanceof Long)) {
                                                f.set(user, ((Long) entry.getValue()).intValue());
                                                break;
                                            }

                                            if ((f.getType() == Long.class || f.getType() == Long.TYPE)
                                                    && (entry.getValue() instanceof Integer)) {
                                                f.set(user, ((Integer) entry.getValue()).longValue());
                                                break;
                                            }
                                        }
                                        // Any other value, null included, is set unchanged. If
                                        // Field.set rejects it, the exception is swallowed and the
                                        // search goes on in the superclass.
                                        f.set(user, entry.getValue());
                                        break;
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    }
                }
            } else {
                log.error(String.format("Renew Token Failed! Response String is [%s]",
                        returnStr));
            }
        } catch (Exception e) {
            // An exception from either parse step or from the casts lands here, and the DTO is
            // returned unset.
            log.error(String.format(
                    "JSON Parse Failed! Response String is [%s]\nPlease check your SSO_SERVER_URL Config in web.xml,Make sure The Protocol is HTTPS",
                    returnStr));
        }
        return dto;
    }

    /**
     * 是否来自钉钉
     */
    public static boolean isFromDingTalk(HttpServletRequest request) {
        // A missing header gives null, and containsIgnoreCase returns false for null, so such
        // requests count as not from DingTalk.
        String userAgent = request.getHeader("User-Agent");
        return StringUtils.containsIgnoreCase(userAgent, "DingTalk");
    }


    /**
     * 数组是否存在某个值
     *
     * @param ignoreCase true 表示忽略大小写
     */
    public static boolean isArrayContainsValue(String[] array, String value, boolean ignoreCase) {
        // A null or empty array, or a blank value, gives false without scanning. Null entries
        // never match, because equals and equalsIgnoreCase return false for null.
        if (array != null && array.length > 0 && StringUtils.isNotBlank(value)) {
            for (String eachValue : array) {
                if (ignoreCase) {
                    if (value.equalsIgnoreCase(eachValue)) {
                        return true;
                    }
                } else {
                    if (value.equals(eachValue)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 集合中是否存在某个值
     */
    public static boolean isSetContainsValue(Set<String> set, String value) {
        // A null set gives false instead of throwing.
        return set != null ? set.contains(value) : false;
    }

    /**
     * 数组转集合
     */
    public static Set<String> arrayToSet(String[] array) {
        if (array != null) {
            // Duplicates collapse, so ["a","a","b"] yields a two-element set, while a null array
            // returns null rather than an empty set.
            Set<String> set = new HashSet<String>(array.length);
            for (String each : array) {
                set.add(each);
            }
            return set;
        }
        return null;
    }


}
