/*
 * Enumerates result codes together with their message text. ok and otherError take both code and
 * text from ResultCode, whose static table is filled during its class initialization before these
 * constants read it. The remaining constants carry their codes and texts inline.
 */
package com.alibaba.mozi.api.common;

/**
 * 公共异常Code常量枚举类
 *
 */
public enum CommonResultCode {

    ok(ResultCode.SUCCESS_CODE, ResultCode.getMessage(ResultCode.SUCCESS_CODE)),

    /**
     * 无效接口
     */
    notAllowAccessApi("9001", "You do not have access to this interface"),

    /**
     * 签名失败
     */
    signatureIncorrect("9002", "The interface signature is incorrect"),

    /**
     * 权限不足
     */
    tenantNotGrantApp("9003", "The tenant does not grant the application access to data within the tenant"),

    otherError(ResultCode.OTHER_ERROR_CODE, ResultCode.getMessage(ResultCode.OTHER_ERROR_CODE));

    private String code;

    private String msg;

    CommonResultCode(String code, String msg){
        this.code = code;
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    /**
     * 通过参数格式化code对应的说明
     * @param args
     * @return
     */
    public String getResultMsg(String... args) {
        // msg is used as a String.format pattern, so a message with no format specifiers comes
        // back unchanged and any extra args are ignored.
        return String.format(this.msg, (Object[]) args);
    }
}
