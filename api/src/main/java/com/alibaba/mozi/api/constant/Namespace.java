/*
 * Declares lowercase string constants that name namespaces, each one described by its own comment.
 * The class has only public static final fields and no behavior.
 */
package com.alibaba.mozi.api.constant;

public class Namespace {


    /**
     * 钉钉
     */
    public static final  String DING_TALK  = "dingtalk";
    /**
     * 集团
     */
    public static final  String BUC  = "buc";

    /**
     * 淘宝
     */
    public static final  String TAO_BAO  = "taobao";

    /**
     * 阿里云
     */
    public static final  String ALI_YUN  = "aliyun";


    /**
     * 菜鸟
     */
    public static final  String CAI_NIAO  = "cainiao";


    /**
     * 高德
     */
    public static final  String GAO_DE  = "gaode";


    /**
     * 阿里巴巴
     */
    public static final  String ALIBABA  = "alibaba";

}
