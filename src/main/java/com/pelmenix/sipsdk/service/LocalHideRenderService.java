/*
 * A bound service that publishes its running instance in a static field from onCreate to
 * onDestroy. Other code hands it the local preview view with addView and drops it with removeView.
 */
package com.pelmenix.sipsdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.view.View;

/**
 * Keeps a reference to the hidden local preview view outside any activity while the preview is not
 * shown; it does nothing else with it. getInstance() is null while the service is not running.
 */
public class LocalHideRenderService extends Service {
	/**
	 * Set in onCreate and cleared in onDestroy; callers of getInstance must check for null.
	 */
	private static LocalHideRenderService instance;
	private View mView;

	public static LocalHideRenderService getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	@Override
	public void onDestroy() {
		synchronized (LocalHideRenderService.class) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new plain Binder that carries no calls, so clients reach the service
		// through getInstance instead.
		return new Binder();
	}

	public void addView(View view) {
		// Holds only the latest view: a second addView replaces the first.
		mView = view;
	}

	public void removeView() {
		mView = null;
	}
}
