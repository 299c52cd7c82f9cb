/*
 * Implements the Pandora Initializer interface, whose permitStartup hook receives the container
 * Context. The constructor and permitStartup both throw a RuntimeException that reports the
 * loading class loader.
 */
package com.alibaba.buc.sso.client.plugin;

import com.taobao.pandora.api.service.Context;
import com.taobao.pandora.api.service.Initializer;

public class SSOPluginInitializer implements Initializer {

    public SSOPluginInitializer() {
        throw new RuntimeException("com.alibaba.buc.sso.client.plugin.SSOPluginInitializer was loaded by " + com.alibaba.buc.sso.client.plugin.SSOPluginInitializer.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://git.example/middleware-container/pandora-boot/wikis/faq for the solution.");

    }

    /**
     * Never returns true or false; the throw happens before the context argument is used.
     */
    public boolean permitStartup(Context context) {
        throw new RuntimeException("com.alibaba.buc.sso.client.plugin.SSOPluginInitializer was loaded by " + com.alibaba.buc.sso.client.plugin.SSOPluginInitializer.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://git.example/middleware-container/pandora-boot/wikis/faq for the solution.");

    }
}
