/*
 * Stand-in for the container's Initializer: a plug-in's start-up check.
 */
package com.taobao.pandora.api.service;

public interface Initializer {

    boolean permitStartup(Context context);
}
