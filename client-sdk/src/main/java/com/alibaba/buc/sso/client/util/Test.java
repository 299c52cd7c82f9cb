/*
 * Test can be neither constructed nor run, because its constructor and main both throw a
 * RuntimeException naming Test's class loader.
 */
package com.alibaba.buc.sso.client.util;

public class Test {

    public Test() {
        throw new RuntimeException("com.alibaba.buc.sso.client.util.Test was loaded by "
                + Test.class.getClassLoader() + ", it should be loaded by Pandora Container. "
                + "Can not load this fake sdk class. please refer to http://git.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * Running this as an entry point ends with that exception, and args is never read.
     */
    public static void main(String[] args) throws Exception {
        throw new RuntimeException("com.alibaba.buc.sso.client.util.Test was loaded by "
                + Test.class.getClassLoader() + ", it should be loaded by Pandora Container. "
                + "Can not load this fake sdk class. please refer to http://git.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }
}
