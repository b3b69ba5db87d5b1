/*
 * Inflates three containers, takes the application and its SIP SDK, and has updateVideo place the
 * SDK's renderers in those containers. Touches on the far-end container split by finger count:
 * events with several fingers drive the scale detector, whose steps come back to onScale and go to
 * the SDK as zoom and offset, while a single-finger lift sends the in-call display-control
 * broadcast. The local preview starts out visible or hidden according to the application's
 * self-view setting.
 */
package com.pelmenix.sipphone;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.pelmenix.sipsdk.CCISipSdk;

/**
 * The in-call video: the far end's picture, the local preview and, while the far end shares
 * content, the shared picture. A pinch on the far end's picture zooms it; a tap shows the hidden
 * call controls.
 */
public class VideoCallFragment extends Fragment implements CompatibilityScaleGestureListener {
	private ViewGroup mRemoteContainer;
	private ViewGroup mLocalContainer;
	private ViewGroup mDataContainer;
	private CCISipSdk mSdk;
	private MyApplication mApp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.videocallfragment, container, false);
		mApp = (MyApplication) getActivity().getApplicationContext();
		mSdk = mApp.getSipSDK();
		mRemoteContainer = (ViewGroup) view.findViewById(R.id.video_remote);
		mLocalContainer = (ViewGroup) view.findViewById(R.id.video_local);
		mDataContainer = (ViewGroup) view.findViewById(R.id.video_data);
		final CompatibilityScaleGestureDetector detector = new CompatibilityScaleGestureDetector(getActivity(), this);
		mRemoteContainer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true for single-finger events keeps the gesture coming to this
				// listener, so its ACTION_UP is seen.
				if (event.getPointerCount() > 1) {
					return detector.onTouchEvent(event);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					getActivity().sendBroadcast(new Intent("com.pelmenix.sipphone.incalldisplaycontrol"));
				}
				return true;
			}
		});
		setLocalViewVisible(mApp.mAvControl.isSelfViewEnabled);
		updateVideo();
		return view;
	}

	/** Puts the renderers in their places; the shared picture shows only while content is shared. */
	public void updateVideo() {
		// Still null until onCreateView has run, so a call before then does nothing.
		if (mRemoteContainer == null) {
			return;
		}
		// New renderers are created on every call and placed in the containers by the SDK.
		mSdk.addRendererToContainer(mSdk.createRenderer(getActivity()), mRemoteContainer);
		mSdk.addRendererToContainer(mSdk.createLocalRenderer(getActivity()), mLocalContainer);
		if (mApp.isDataVideo()) {
			mSdk.addRendererToContainer(mSdk.createDataVideoRenderer(getActivity()), mDataContainer);
			mDataContainer.setVisibility(View.VISIBLE);
		} else {
			mDataContainer.removeAllViews();
			mDataContainer.setVisibility(View.GONE);
		}
	}

	/** The call has become a video call: show its pictures. */
	public void openVideo() {
		updateVideo();
		mRemoteContainer.setVisibility(View.VISIBLE);
	}

	public void setLocalViewVisible(boolean visible) {
		mLocalContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public boolean getLocalViewVisible() {
		return mLocalContainer.getVisibility() == View.VISIBLE;
	}

	@Override
	public boolean onScale(CompatibilityScaleGestureDetector detector) {
		// The focus becomes an offset from the container's centre, as a fraction of its size. For
		// example, width 800 and focus x 600 give (600-400)/800 = 0.25. Math.max(1, ...) keeps a
		// zero-size container from causing a division by zero.
		float offsetX = (detector.getFocusX() - mRemoteContainer.getWidth() / 2f) / Math.max(1, mRemoteContainer.getWidth());
		float offsetY = (detector.getFocusY() - mRemoteContainer.getHeight() / 2f) / Math.max(1, mRemoteContainer.getHeight());
		// The SDK gets the factor's change from 1, so a factor of 1.05 is passed as 0.05, along
		// with whether the shared picture is showing.
		mSdk.controlRemoteRender(detector.getScaleFactor() - 1f, offsetX, offsetY, mApp.isDataVideo());
		return true;
	}
}
