/*
 * Schedules a check on a Handler each time the dialog is shown and cancels it on dismiss. If the
 * check runs while the dialog is still visible, the listener is told. Instances are made through
 * createProgressDialog.
 */
package com.pelmenix.sipphone.UI;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

/** A progress dialog that tells its listener when it is still showing after the time out. */
public class TimeoutProgressDialog extends ProgressDialog {
	public interface OnTimeOutListener {
		void onTimeOut(TimeoutProgressDialog dialog);
	}

	private final long mTimeoutMillis;
	private final OnTimeOutListener mListener;
	/**
	 * The Handler is bound to the looper of the thread that constructs the dialog.
	 */
	private final Handler mHandler = new Handler();
	private final Runnable mTimeout = new Runnable() {
		@Override
		public void run() {
			if (isShowing() && mListener != null) {
				mListener.onTimeOut(TimeoutProgressDialog.this);
			}
		}
	};

	private TimeoutProgressDialog(Context context, long timeoutMillis, OnTimeOutListener listener) {
		super(context);
		mTimeoutMillis = timeoutMillis;
		mListener = listener;
	}

	public static TimeoutProgressDialog createProgressDialog(Context context, long timeoutMillis, OnTimeOutListener listener) {
		return new TimeoutProgressDialog(context, timeoutMillis, listener);
	}

	@Override
	public void show() {
		super.show();
		// Removing the pending check first means a second show restarts the timer instead of
		// scheduling two checks.
		mHandler.removeCallbacks(mTimeout);
		mHandler.postDelayed(mTimeout, mTimeoutMillis);
	}

	@Override
	public void dismiss() {
		mHandler.removeCallbacks(mTimeout);
		super.dismiss();
	}
}
