/*
 * Signs requests with HmacSigner and checks them with a validator whose secret lookup knows only
 * ak1. The tests show four rules: changing a business field or the request metadata breaks the
 * signature; a blank signature or an unknown access key is refused; an unlisted algorithm name is
 * refused; a Date field gives the same signature under any default time zone.
 */
package com.alibaba.mozi.api.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.mozi.api.common.AbstractPageRequest;

import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

public class SignatureTest {

    static class ListUsersRequest extends AbstractPageRequest {
        private static final long serialVersionUID = 1L;
        private String keyword;
        private Date since;
    }

    /**
     * getSecretKey gives null for every key but ak1, and validateSign treats that as a refusal, as
     * the unknown-key test shows.
     */
    private final AbstractSignValidator validator = new AbstractSignValidator() {
        @Override
        protected String getSecretKey(String accessKey) {
            return "ak1".equals(accessKey) ? "secret" : null;
        }
    };

    private ListUsersRequest signedRequest() {
        ListUsersRequest request = new ListUsersRequest();
        request.keyword = "alice";
        request.setPageNo(2);
        request.setAccessKey("ak1");
        request.setRequestMetaData(Collections.singletonMap("tenant", "t1"));
        // The signature is set last, after every signed field and the metadata, because any later
        // change makes validation fail.
        request.setSignature(new HmacSigner().calculateSignature(request, "secret", null));
        return request;
    }

    @Test
    public void aSignedRequestIsAcceptedAndAChangedOneRefused() {
        ListUsersRequest request = signedRequest();
        assertTrue(validator.validateSign(request));
        request.keyword = "bob";
        assertFalse(validator.validateSign(request));
        request = signedRequest();
        request.setRequestMetaData(Collections.singletonMap("tenant", "t2"));
        assertFalse(validator.validateSign(request));
    }

    @Test
    public void noSignatureOrNoSecretIsRefused() {
        ListUsersRequest request = signedRequest();
        request.setSignature(" ");
        assertFalse(validator.validateSign(request));
        request = signedRequest();
        request.setAccessKey("unknown");
        assertFalse(validator.validateSign(request));
    }

    @Test
    public void anUnknownAlgorithmSignsNothing() {
        ListUsersRequest request = signedRequest();
        request.setAlgorithm("HmacMD5");
        assertFalse(validator.validateSign(request));
    }

    @Test
    public void aDateFieldSignsTheSameInEveryTimeZone() {
        TimeZone zone = TimeZone.getDefault();
        try {
            // The request is signed under one default zone and checked under another. The check
            // passes only if Date values enter the signature without depending on the default
            // zone.
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
            ListUsersRequest request = signedRequest();
            request.since = new Date(0);
            request.setSignature(new HmacSigner().calculateSignature(request, "secret", null));
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            assertTrue(validator.validateSign(request));
        } finally {
            // The default zone is JVM-wide, so it is restored for the tests that run after this
            // one.
            TimeZone.setDefault(zone);
        }
    }
}
