/*
 * Holds one field of a request object as a name and an untyped value, a bare pair with no checks
 * on either.
 */
package com.alibaba.mozi.api.security;

/**
 * 请求对象的一个属性：名称与值
 *
 */
public class FieldData {

    private String fieldName;

    private Object fieldValue;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public Object getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(Object fieldValue) {
        this.fieldValue = fieldValue;
    }
}
