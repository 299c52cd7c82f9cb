package com.alibaba.buc.sso.client.plugin;

import com.taobao.pandora.api.service.Context;
import com.taobao.pandora.api.service.Initializer;
import com.taobao.pandora.api.service.loader.ClassLoaderService;

import java.net.URL;

public class SSOPluginInitializer implements Initializer {

	// Startup is refused when a marker resource is on the biz classpath or the system property is set
	@Override
	public boolean permitStartup(Context context) {

		ClassLoaderService classLoaderService = context.getService(ClassLoaderService.class);
		ClassLoader bizClassLoader = classLoaderService.getBizClassLoader();

		// Any resource with this name visible to the biz class loader disables startup; its
		// content is never read.
		URL url = bizClassLoader.getResource("disable-pandora-buc-sso-client");
		if (null != url) {
			return false;
		}

		// True only when the property equals "true", case ignored; absent or other values still
		// permit startup.
		if (Boolean.getBoolean("disable.pandora.buc.sso.client")) {
			return false;
		}

		return true;

	}

}
