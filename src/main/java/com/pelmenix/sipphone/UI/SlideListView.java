/*
 * Tracks one gesture at a time: ACTION_DOWN records the x position and the row under the finger,
 * and ACTION_MOVE opens that row's panel once the finger has moved far enough. At most one panel
 * is open, since opening another one or calling slideBack hides the previous panel. In MOD_FORBID,
 * the default mode, every event goes straight to ListView.
 */
package com.pelmenix.sipphone.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * A ListView whose rows can be swiped to the right-hand side (MOD_RIGHT) to uncover their hidden
 * buttons: the last child of a row is the button panel, shown while the row is slid open.
 */
public class SlideListView extends ListView {
	public static final int MOD_FORBID = 0;
	public static final int MOD_RIGHT = 2;
	private static final int SLIDE_DISTANCE = 40;

	public interface IOnViewItemTouchCallBack {
		boolean onViewItemTouched(View v);
	}

	private int mMode = MOD_FORBID;
	private IOnViewItemTouchCallBack mCallBack;
	private View mOpenPanel;
	private View mTouchedRow;
	private float mDownX;

	public SlideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initSlideMode(int mode) {
		mMode = mode;
	}

	public void setOnViewItemTouchCallBack(IOnViewItemTouchCallBack callBack) {
		mCallBack = callBack;
	}

	/** Closes the row that is slid open. */
	public void slideBack() {
		if (mOpenPanel != null) {
			mOpenPanel.setVisibility(View.GONE);
			mOpenPanel = null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mMode == MOD_RIGHT) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				int position = pointToPosition((int) ev.getX(), (int) ev.getY());
				// pointToPosition gives an adapter position, while getChildAt needs an index among
				// the visible children, hence the subtraction.
				mTouchedRow = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
				break;
			case MotionEvent.ACTION_MOVE:
				// The finger must move more than 40 pixels to the left of where it went down, e.g.
				// from 300 to 250. A callback, if set, can refuse the slide by returning false.
				if (mTouchedRow instanceof ViewGroup && mDownX - ev.getX() > SLIDE_DISTANCE
						&& (mCallBack == null || mCallBack.onViewItemTouched(mTouchedRow))) {
					ViewGroup row = (ViewGroup) mTouchedRow;
					slideBack();
					mOpenPanel = row.getChildAt(row.getChildCount() - 1);
					mOpenPanel.setVisibility(View.VISIBLE);
					// Clearing the row keeps later moves in the same gesture from opening it
					// again.
					mTouchedRow = null;
					return true;
				}
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(ev);
	}
}
