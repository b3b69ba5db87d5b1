/*
 * Shows a bottom popup for picking the SIP transport, opening forgotten-password help or showing
 * system info. The constructor reads the same transport preference that LoginActivity writes and
 * marks the current choice by adding the selected-suffix string to that button's text. Every
 * button except cancel passes its click to the caller's listener, which closes the popup and acts
 * on it. Cancel, or a touch above the panel, only closes it.
 */
package com.pelmenix.sipphone;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.pelmenix.sipsdk.CCISipEnumDefine;

public class LoginPopupWindow extends PopupWindow {
	private Button btn_systeminfo;
	private Button btn_ForgetPassword;
	private Button btn_UDP;
	private Button btn_TLS;
	private Button btn_TCP;
	private Button btn_cancel;
	private View mMenuView;
	private SharedPreferences prefs;

	public LoginPopupWindow(Activity context, OnClickListener itemsOnClick) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.layout_transport_dialog, null);

		btn_systeminfo = (Button) mMenuView.findViewById(R.id.btn_systeminfo);
		btn_UDP = (Button) mMenuView.findViewById(R.id.btn_UDP);
		btn_TLS = (Button) mMenuView.findViewById(R.id.btn_TLS);
		btn_TCP = (Button) mMenuView.findViewById(R.id.btn_TCP);
		prefs = PreferenceManager
				.getDefaultSharedPreferences(MyApplication.getInstance());
		// An unparsable value throws, and the exception is ignored, so the buttons show no mark;
		// an unknown number likewise marks none.
		try {
			// UDP:0, TLS:1, TCP: 2。
			String sValue = prefs.getString(
					MyApplication.getInstance().getString(
							R.string.PREF_ACCOUNT_TRANSPORT),
					String.valueOf(CCISipEnumDefine.ENUM_TRANSPORT_TLS));
			int transvalue = Integer.valueOf(sValue);
			switch (transvalue) {
			case CCISipEnumDefine.ENUM_TRANSPORT_UDP:
				btn_UDP.setText(btn_UDP.getText()
						+ MyApplication.getInstance().getString(
								R.string.str_set_selected));
				break;
			case CCISipEnumDefine.ENUM_TRANSPORT_TLS:
				btn_TLS.setText(btn_TLS.getText()
						+ MyApplication.getInstance().getString(
								R.string.str_set_selected));
				break;
			case CCISipEnumDefine.ENUM_TRANSPORT_TCP:
				btn_TCP.setText(btn_TCP.getText()
						+ MyApplication.getInstance().getString(
								R.string.str_set_selected));
				break;
			default:
				break;
			}
		} catch (Exception e) {
		}
		btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		btn_ForgetPassword = (Button) mMenuView
				.findViewById(R.id.btn_forget_password);
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		btn_UDP.setOnClickListener(itemsOnClick);
		btn_TLS.setOnClickListener(itemsOnClick);
		btn_TCP.setOnClickListener(itemsOnClick);
		btn_ForgetPassword.setOnClickListener(itemsOnClick);
		btn_systeminfo.setOnClickListener(itemsOnClick);

		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// Making the popup focusable lets it take key events, so Back closes it before reaching
		// the activity.
		this.setFocusable(true);

		this.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);

		// 点击弹出区域以外时关闭
		mMenuView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				// getTop of pop_layout is its offset inside mMenuView, so a lift with a smaller y
				// lies above the panel and closes the popup; every touch is consumed either way.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
	}
}
