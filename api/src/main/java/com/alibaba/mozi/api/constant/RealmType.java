package com.alibaba.mozi.api.constant;

/**
 * 域类别类型常量
 *
 */
public class RealmType {
    /**
     * 租户域
     */
    public static final  String TENANT  = "TENANT";

    /**
     * 企业域
     */
    public static final  String CORP  = "CORP";

    /**
     * 组织域
     */
    public static final  String ORG  = "ORG";
}
