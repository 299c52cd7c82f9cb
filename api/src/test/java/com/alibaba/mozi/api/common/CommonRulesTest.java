/*
 * Tests two shared rules: result codes carry fixed code and message text, and page requests keep
 * their last accepted paging values.
 */
package com.alibaba.mozi.api.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CommonRulesTest {

    @Test
    public void resultCodesCarryTheirCodeAndMessage() {
        assertEquals("0", CommonResultCode.ok.getCode());
        assertEquals("OK", CommonResultCode.ok.getResultMsg());
        assertEquals("9999", CommonResultCode.otherError.getCode());
        assertEquals("Other error", CommonResultCode.otherError.getResultMsg());
        // With an argument, getResultMsg still yields the plain message, so the argument does not
        // change this code's text.
        assertEquals("The interface signature is incorrect", CommonResultCode.signatureIncorrect.getResultMsg("x"));
    }

    @Test
    public void pagingKeepsItsLastValidValues() {
        AbstractPageRequest request = new AbstractPageRequest() {
        };
        assertEquals(Integer.valueOf(1), request.getPageNo());
        assertEquals(Integer.valueOf(20), request.getPageSize());
        // A page number of 0 or null and a negative size are refused and the defaults 1 and 20
        // stay; a size of 0 is accepted at the next step.
        request.setPageNo(0);
        request.setPageNo(null);
        request.setPageSize(-1);
        assertEquals(Integer.valueOf(1), request.getPageNo());
        assertEquals(Integer.valueOf(20), request.getPageSize());
        request.setPageNo(3);
        request.setPageSize(0);
        assertEquals(Integer.valueOf(3), request.getPageNo());
        assertEquals(Integer.valueOf(0), request.getPageSize());
    }
}
