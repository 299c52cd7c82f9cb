/*
 * Serializable base of SimpleSSOUser. Its id is a primitive int that reads 0 until set, and the
 * test shows a JSON id too large for an int keeping only its low 32 bits.
 */
package com.alibaba.platform.buc.sso.common.dto;

import java.io.Serializable;

/**
 * 登录用户
 */
public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;

    private String account;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
