/*
 * Tests SSOEncodeUtil's text encryption. Text encrypted with a cipher from getCipher under one key
 * must decode back under that same key. Under a different key it must either decode to other text
 * or throw BadPaddingException. One Cipher instance for decrypting must also keep working after it
 * fails on corrupted input.
 */
package com.alibaba.platform.buc.sso.common.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;

import org.junit.Test;

public class SSOEncodeUtilTest {

    @Test
    public void textEncodedUnderAKeyDecodesUnderItOnly() throws Exception {
        String encoded = SSOEncodeUtil.encodeText(SSOEncodeUtil.getCipher("key-1", true), "用户 alice", "UTF-8");
        assertEquals("用户 alice", SSOEncodeUtil.decodeText(SSOEncodeUtil.getCipher("key-1", false), encoded, "UTF-8"));
        try {
            // A different string and a BadPaddingException both count as a pass here.
            assertNotEquals("用户 alice", SSOEncodeUtil.decodeText(SSOEncodeUtil.getCipher("key-2", false), encoded));
        } catch (BadPaddingException expected) {
        }
        // The cookie helpers round-trip without any cipher or key.
        assertEquals("alice", SSOEncodeUtil.decodeCookieText(SSOEncodeUtil.encodeCookieText("alice")));
    }

    @Test
    public void aSharedCipherStillDecodesAfterAFailure() throws Exception {
        Cipher decrypt = SSOEncodeUtil.getCipher("key-1", false);
        String encoded = SSOEncodeUtil.encodeText(SSOEncodeUtil.getCipher("key-1", true), "alice");
        // After each bad input, the next line decodes good input with the same Cipher. Any state
        // left behind by the failure would show up there.
        for (String broken : new String[]{"0123abcd", new StringBuilder(encoded).reverse().toString(), "not hex!"}) {
            try {
                SSOEncodeUtil.decodeText(decrypt, broken);
                fail(broken + " was decoded");
            } catch (Exception expected) {
            }
            assertEquals("alice", SSOEncodeUtil.decodeText(decrypt, encoded));
        }
    }
}
