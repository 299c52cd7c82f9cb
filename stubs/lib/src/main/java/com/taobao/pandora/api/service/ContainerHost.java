/*
 * Stand-in container host, not the real container: it builds a Context whose ClassLoaderService
 * gives the thread's class loader, asks the Initializer class named on the command line whether
 * the plug-in may start, and prints the answer.
 */
package com.taobao.pandora.api.service;

import com.taobao.pandora.api.service.loader.ClassLoaderService;

public class ContainerHost {

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: ContainerHost <initializer class>");
            System.exit(2);
        }
        final ClassLoader bizClassLoader = Thread.currentThread().getContextClassLoader();
        Context context = new Context() {
            @Override
            public <T> T getService(Class<T> serviceClass) {
                if (serviceClass != ClassLoaderService.class) {
                    return null;
                }
                return serviceClass.cast(new ClassLoaderService() {
                    @Override
                    public ClassLoader getBizClassLoader() {
                        return bizClassLoader;
                    }
                });
            }
        };
        Initializer initializer = (Initializer) Class.forName(args[0], true, bizClassLoader).newInstance();
        System.out.println(args[0] + " permitStartup: " + initializer.permitStartup(context));
    }
}
