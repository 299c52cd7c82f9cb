/*
 * Checks that SSOPluginInitializer permits startup unless the disable system property is set or a
 * marker file sits on the business class path. Each call gets a context whose class loader service
 * exposes only a temporary folder, and the property is cleared after every test.
 */
package com.alibaba.buc.sso.client.plugin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taobao.pandora.api.service.Context;
import com.taobao.pandora.api.service.loader.ClassLoaderService;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SSOPluginInitializerTest {

    @Rule
    public TemporaryFolder bizClassPath = new TemporaryFolder();

    private Context contextOver(File classPathFolder) throws Exception {
        // The parent is null, so only the bootstrap loader sits above it and marker files on the
        // test class path cannot be seen.
        final ClassLoader bizClassLoader = new URLClassLoader(new URL[]{classPathFolder.toURI().toURL()}, null);
        return new Context() {
            @Override
            public <T> T getService(Class<T> serviceClass) {
                // Every service request is answered with a ClassLoaderService for that loader;
                // asking for any other type makes the cast throw ClassCastException.
                return serviceClass.cast((ClassLoaderService) () -> bizClassLoader);
            }
        };
    }

    @After
    public void clearProperty() {
        // Runs even when an assertion fails, so the property never leaks into other tests.
        System.clearProperty("disable.pandora.buc.sso.client");
    }

    @Test
    public void startupIsPermittedUnlessAMarkerOrThePropertyRefusesIt() throws Exception {
        assertTrue(new SSOPluginInitializer().permitStartup(contextOver(bizClassPath.getRoot())));

        // The value TRUE in upper case refuses startup.
        System.setProperty("disable.pandora.buc.sso.client", "TRUE");
        assertFalse(new SSOPluginInitializer().permitStartup(contextOver(bizClassPath.getRoot())));
        System.clearProperty("disable.pandora.buc.sso.client");

        // An empty file with the marker name at the class path root refuses startup once the
        // property is gone.
        bizClassPath.newFile("disable-pandora-buc-sso-client");
        assertFalse(new SSOPluginInitializer().permitStartup(contextOver(bizClassPath.getRoot())));
    }
}
