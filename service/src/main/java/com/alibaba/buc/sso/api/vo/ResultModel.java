/*
 * A serializable result of a service call, built only by its two factories: success carries a
 * model, fail carries an error code and message. Nothing can be changed once built, and toString
 * prints the side that applies.
 */
package com.alibaba.buc.sso.api.vo;

import java.io.Serializable;

/**
 * 服务调用结果：成功时带 model，失败时带错误码与错误信息
 */
public class ResultModel<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean success;

    private T model;

    private String errorCode;

    private String errorMsg;

    /**
     * Sets the flag to true and keeps the model; the error fields stay null.
     */
    public static <T> ResultModel<T> success(T model) {
        ResultModel<T> result = new ResultModel<T>();
        result.success = true;
        result.model = model;
        return result;
    }

    /**
     * Leaves success at its default of false and the model null, so callers must test isSuccess
     * before getModel.
     */
    public static <T> ResultModel<T> fail(String errorCode, String errorMsg) {
        ResultModel<T> result = new ResultModel<T>();
        result.errorCode = errorCode;
        result.errorMsg = errorMsg;
        return result;
    }

    public boolean isSuccess() {
        return success;
    }

    public T getModel() {
        return model;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public String toString() {
        // The flag picks the form, so a failed result never prints its model.
        return success ? "ResultModel{success, model=" + model + "}"
                : "ResultModel{errorCode=" + errorCode + ", errorMsg=" + errorMsg + "}";
    }
}
