/*
 * Extends the engine's service class and records the running instance, so the static getService
 * can hand out that instance's ServiceProxy. getService returns null before onCreate and after
 * onDestroy.
 */
package com.pelmenix.sipsdk.service;

import com.huawei.service.ServiceProxy;
import com.huawei.service.eSpaceService;

/**
 * The app's SIP engine service. CCISipSDKBase starts and binds it; while it runs, getService()
 * gives its engine.
 */
public class SpaceService extends eSpaceService {
	private static SpaceService running;

	@Override
	public void onCreate() {
		super.onCreate();
		running = this;
	}

	@Override
	public void onDestroy() {
		// Cleared before the base class shuts down, so getService stops handing out the proxy
		// while the service is being torn down.
		running = null;
		super.onDestroy();
	}

	public static ServiceProxy getService() {
		return running == null ? null : running.getServiceProxy();
	}
}
