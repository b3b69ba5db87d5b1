/*
 * Adds onRefreshComplete as a way to end a refresh; it stops the spinner with
 * setRefreshing(false).
 */
package com.pelmenix.sipphone.UI;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/** Pull down to refresh, on the support library's SwipeRefreshLayout. */
public class PullToRefreshView extends SwipeRefreshLayout {

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onRefreshComplete() {
		setRefreshing(false);
	}
}
