/*
 * Stand-in for the container's Context: what it hands a plug-in's Initializer to find its services.
 */
package com.taobao.pandora.api.service;

public interface Context {

    <T> T getService(Class<T> serviceClass);
}
