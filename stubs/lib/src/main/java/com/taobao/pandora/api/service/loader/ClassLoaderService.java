/*
 * Stand-in for the container's ClassLoaderService: gives the class loader of the business app.
 */
package com.taobao.pandora.api.service.loader;

public interface ClassLoaderService {

    ClassLoader getBizClassLoader();
}
