/*
 * Settings screen fragment that shows the current account, transport, video quality and two on/off
 * switches, and turns taps on its rows into preference writes, choice dialogs or new activities.
 * onCreateView binds the views and sends every row click to onClick. onResume loads the default
 * SharedPreferences and the application object into fields and repaints the rows from stored
 * values. The switch and dialog handlers read those fields, so they depend on onResume having run
 * first. Logging out tears down any call, clears in-memory and saved credentials, broadcasts the
 * login state and replaces the host activity with the login screen.
 */
package com.pelmenix.sipphone;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmenix.sipphone.UI.ToggleButton;
import com.pelmenix.sipphone.update.UpdateManager;
import com.pelmenix.sipphone.util.Session;
import com.pelmenix.sipsdk.CCISipEnumDefine;

public class SettingsFragment extends Fragment implements View.OnClickListener {

	TextView accountInfoView;
	MainActivity.AppBroadcastReceiver appReceiver;
	/**
	 * Default SharedPreferences, assigned in onResume rather than onCreateView, so it stays null
	 * until the fragment first resumes.
	 */
	private SharedPreferences prefs;
	/**
	 * Application object, also set in onResume; sipOffline, updateStatus and the video quality
	 * dialog all go through it.
	 */
	private MyApplication myApp;
	TextView videoQualityView;
	TextView transportView;
	ToggleButton autoAnswerCheckbox;
	ToggleButton silentModeCheckbox;
	LinearLayout videoQualityLayout;
	LinearLayout speedTestLayout;
	LinearLayout logoutLayout;
	LinearLayout checkUpdateLayout;
	LinearLayout accountInfoLayout;
	LinearLayout changepassLayout;
	LinearLayout aboutLayout;
	LinearLayout debugoptionsLayout;
	LinearLayout resolutionLayout;
	LinearLayout bitratesLayout;
	LinearLayout frameratesLayout;
	LinearLayout tracerouteLayout;
    LinearLayout transportLayout;
	Button logout_button;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.settingsfragment, container, false);
		accountInfoView = (TextView) view.findViewById(R.id.accountInfoView);
		videoQualityView = (TextView) view.findViewById(R.id.videoQualityView);
		transportView = (TextView) view.findViewById(R.id.transportView);
		autoAnswerCheckbox = (ToggleButton) view.findViewById(R.id.autoAnswerCheckbox);

		// Each flip is saved at once with apply(); the write sits inside try because prefs is only
		// assigned in onResume.
		autoAnswerCheckbox.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
                try {
                    final SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean(getString(R.string.PREF_ADV_AUTOACCEPT), on);
                    editor.apply();
                }catch (Exception e){
                }
			}
		});
		silentModeCheckbox = (ToggleButton) view.findViewById(R.id.silentModeCheckbox);

		// Same pattern as auto-answer, under the silent mode preference key.
		silentModeCheckbox.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on){
                try
                {
                    final SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean(getString(R.string.PREF_ADV_SILENTMODE), on);
                    editor.apply();
                }catch (Exception e){
                }
			}
		});
		// Every clickable row below shares this fragment's onClick, which tells them apart by view
		// id.
		accountInfoLayout = (LinearLayout) view.findViewById(R.id.accountInfo);
		accountInfoLayout.setOnClickListener(this);
		changepassLayout = (LinearLayout) view.findViewById(R.id.changePass);
		changepassLayout.setOnClickListener(this);
		// The logout button and the logOut row both lead to the same confirmation dialog in
		// onClick.
		logout_button = (Button) view.findViewById(R.id.logout_button);
		logout_button.setOnClickListener(this);
		logoutLayout = (LinearLayout) view.findViewById(R.id.logOut);
		logoutLayout.setOnClickListener(this);
        transportLayout = (LinearLayout) view.findViewById(R.id.transportInfo);
        transportLayout.setOnClickListener(this);
		videoQualityLayout = (LinearLayout) view.findViewById(R.id.videoQuality);
		videoQualityLayout.setOnClickListener(this);
		speedTestLayout = (LinearLayout) view.findViewById(R.id.speedTest);
		speedTestLayout.setOnClickListener(this);
		checkUpdateLayout = (LinearLayout) view.findViewById(R.id.checkUpdate);
		checkUpdateLayout.setOnClickListener(this);
        aboutLayout = (LinearLayout) view.findViewById(R.id.about);
        aboutLayout.setOnClickListener(this);
        resolutionLayout = (LinearLayout) view.findViewById(R.id.videoResolution);
        resolutionLayout.setOnClickListener(this);
        bitratesLayout = (LinearLayout) view.findViewById(R.id.videoBitrates);
        bitratesLayout.setOnClickListener(this);
        frameratesLayout = (LinearLayout) view.findViewById(R.id.videoFramerates);
        frameratesLayout.setOnClickListener(this);
        tracerouteLayout = (LinearLayout) view.findViewById(R.id.traceroute);
        tracerouteLayout.setOnClickListener(this);

        //DEBUG:
        debugoptionsLayout = (LinearLayout) view.findViewById(R.id.debugoptions);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// get account info
		if (getActivity() != null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			myApp = (MyApplication) getActivity().getApplicationContext();
			if (myApp.mUserInfo != null) {
				accountInfoView.setText(getString(R.string.str_loginasuser, myApp.mUserInfo.getUserAddress()));
				if(videoQualityView != null) {
					try {
						// The stored value is a number string used directly as an index into
						// arr_video_quality; a stored "2" shows arr_video_quality[2], while a
						// non-numeric or out-of-range value throws and the catch shows entry 1
						// instead.
						String sValue = prefs.getString(getString(R.string.PREF_ADV_VIDEO_QUALITY),"1");
						int i = Integer.parseInt(sValue);
						videoQualityView.setText(getString(R.string.str_config_video_quality,getActivity().getResources().getStringArray(R.array.arr_video_quality)[i]));
					} catch (Exception e) {
						videoQualityView.setText(getString(R.string.str_config_video_quality,getActivity().getResources().getStringArray(R.array.arr_video_quality)[1]));
					}
				}
				if(transportView != null) {
					try {
						// The default is the TLS transport constant as a string; as with video
						// quality, the parsed number indexes arr_transport and any failure falls
						// back to entry 1.
						String value = prefs.getString(getString(R.string.PREF_ACCOUNT_TRANSPORT),String.valueOf(CCISipEnumDefine.ENUM_TRANSPORT_TLS));
						int i = Integer.parseInt(value);
						transportView.setText(getString(R.string.str_config_transport,getActivity().getResources().getStringArray(R.array.arr_transport)[i]));
					} catch (Exception e) {
						transportView.setText(getString(R.string.str_config_transport,getActivity().getResources().getStringArray(R.array.arr_transport)[1]));
					}
				}
				if(autoAnswerCheckbox != null) {
					try {
						// Both states are set explicitly, and a failed read leaves the switch off.
						boolean value = prefs.getBoolean(getString(R.string.PREF_ADV_AUTOACCEPT),false);
						if(value) autoAnswerCheckbox.setToggleOn();
						else autoAnswerCheckbox.setToggleOff();
					} catch (Exception e) {
						autoAnswerCheckbox.setToggleOff();
					}
				}
				if(silentModeCheckbox != null) {
					try {
						boolean value = prefs.getBoolean(getString(R.string.PREF_ADV_SILENTMODE),false);
						if(value) silentModeCheckbox.setToggleOn();
						else silentModeCheckbox.setToggleOff();
					} catch (Exception e) {
						silentModeCheckbox.setToggleOff();
					}
				}
                // Re-evaluated on every resume, so the debug rows follow the application's current
                // debug flag.
                if(myApp.getIsDebug()) debugoptionsLayout.setVisibility(View.VISIBLE);
                else debugoptionsLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Ends SIP activity and forgets the current user: a ringing incoming call is rejected or an
	 * outgoing or active one hung up before session.reset(), then the logged-in flag is cleared.
	 */
	private void sipOffline() {
		Session session = myApp.getCurrentSession();
		if (myApp.isRecevingCallStatus()) {
			// 486 = SIP "Busy Here"
			myApp.getSipSDK().rejectCall(myApp.getCurSessionId(), 486);
		} else if (myApp.isCallingStatus() || myApp.isInCallStatus()) {
			myApp.getSipSDK().hangUp(myApp.getCurSessionId());
		}
		session.reset();
		myApp.setSIPLogined(false);
		// Clearing credentials and contacts is wrapped so a failure here still lets updateStatus
		// and the SDK logout run.
		try {
			myApp.mUserInfo.setUserDisplayName("");
			myApp.mUserInfo.setUserName("");
			myApp.mUserInfo.setUserPwd("");
			if (EMeetingAPIHelper.listofpersonalcontact != null) {
				EMeetingAPIHelper.listofpersonalcontact.clear();
			}
			EMeetingAPIHelper.setJSessionID("");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Broadcasts the login state after setSIPLogined(false) and before the SDK logout call.
		updateStatus();
		myApp.getSipSDK().logout();
	}

	/**
	 * Announces the login state to other components as one of two broadcast actions; sends nothing
	 * while myApp is still null before the first onResume, or when the fragment is detached.
	 */
	void updateStatus() {
		if (myApp != null && getActivity() != null) {
			if (myApp.isSIPLogined()) {
				Intent intent = new Intent("com.pelmenix.sipphone.loginsuccess");
				getActivity().sendBroadcast(intent);
			} else {
				Intent intent = new Intent("com.pelmenix.sipphone.loginfailure");
				getActivity().sendBroadcast(intent);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Nothing happens when the fragment is no longer attached to an activity.
		int id = v.getId();
		Activity activity = getActivity();
		if (activity != null) {
			if (id == R.id.accountInfo) {
				final Intent intent = new Intent(activity, AccountActivity.class);
				startActivity(intent);
			} else if (id == R.id.changePass) {
				((MainActivity) activity).loadChangePasswordActivity();
			} else if (id == R.id.speedTest) {
				final Intent intent = new Intent();
				intent.setClass(activity, SpeedTestActivity.class);
				startActivity(intent);
			} else if (id == R.id.checkUpdate) {
				// A new UpdateManager is created and executed for each tap.
				final UpdateManager um = new UpdateManager(activity);
				um.execute();
			} else if (id == R.id.transportInfo) {
                // Labels and stored values are parallel arrays: position which in the dialog maps
                // to arrTrans[which] for the label and arrTransValue[which] for what is saved.
                final String[] arrTrans = getResources().getStringArray(R.array.arr_transport);
                final int[] arrTransValue = getResources().getIntArray(R.array.arr_transport_value);
                // Preselection falls back to item 1 when the stored string is not a number; the
                // parsed value is used as the checked item's position.
                int oldValue = 1;
                try {
                    String sValue = prefs.getString(getString(R.string.PREF_ACCOUNT_TRANSPORT),String.valueOf(CCISipEnumDefine.ENUM_TRANSPORT_TLS));
                    oldValue = Integer.parseInt(sValue);
                }catch(Exception e){
                    e.printStackTrace();
                }
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.PREF_ACCOUNT_TRANSPORT_TITLE))
                        .setSingleChoiceItems(arrTrans, oldValue, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Choosing the first entry saves String.valueOf(arrTransValue[0])
                                // and shows arrTrans[0]; the value is stored as a string because
                                // onResume reads it back with getString.
                                String newValue = String.valueOf(arrTransValue[which]);
                                try{
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString(getString(R.string.PREF_ACCOUNT_TRANSPORT),newValue);
                                    editor.apply();
                                }catch(Exception e){}
                                transportView.setText(getString(R.string.str_config_transport,arrTrans[which]));
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(getString(R.string.str_cancel), null).show();
            } else if (id == R.id.videoQuality) {
                final String[] arrVideo = getResources().getStringArray(R.array.arr_video_quality);
                final int[] arrVideoValue = getResources().getIntArray(R.array.arr_video_quality_value);
				// Unlike the transport dialog, an unparsable stored value preselects item 0 here,
				// while onResume would show item 1.
				int oldValue = 0;
				try{
					String sValue = prefs.getString(getString(R.string.PREF_ADV_VIDEO_QUALITY),"1");
					oldValue = Integer.parseInt(sValue);
				}catch(Exception e){
					e.printStackTrace();
				}
				new AlertDialog.Builder(getActivity())
						.setTitle(getString(R.string.PREF_ADV_VIDEO_QUALITY_TITLE))
						.setSingleChoiceItems(arrVideo, oldValue, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								int newValue = arrVideoValue[which];
								try{
									SharedPreferences.Editor editor = prefs.edit();
									editor.putString(getString(R.string.PREF_ADV_VIDEO_QUALITY),String.valueOf(newValue));
									editor.apply();
								}catch (Exception e){
									e.printStackTrace();
								}
								// Besides being saved, the chosen level is passed to the SIP SDK
								// right away as an int.
								myApp.getSipSDK().setVideoQuality(arrVideoValue[which]);
								videoQualityView.setText(getString(R.string.str_config_video_quality,arrVideo[which]));
								dialog.dismiss();
							}
						})
                        .setNegativeButton(getString(R.string.str_cancel), null).show();
            } else if (id == R.id.about) {
                ((MainActivity) activity).loadAboutActivity();
			} else if(id == R.id.logOut || id == R.id.logout_button) {
                // Logout goes through a confirmation dialog; cancelling only dismisses it.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(getString(R.string.str_confirm_logout));
                builder.setTitle(getString(R.string.app_name));
                builder.setPositiveButton(getString(R.string.str_OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Order matters: the SIP side is torn down and saved credentials wiped
                        // before LoginActivity starts, and finish() removes this activity from the
                        // back stack.
                        sipOffline();
						clearSavedAccount(activity);
                        dialog.dismiss();
						Intent intent = new Intent(activity,LoginActivity.class);
						intent.putExtra(getString(R.string.KEY_RELOGIN),true);
						startActivity(intent);
						activity.finish();
                    }
					// Wipes the remembered login from the PREF_NAME preferences file, which is
					// separate from the default preferences used elsewhere here; commit() writes
					// synchronously, so the values are stored before the login screen is launched.
					private void clearSavedAccount(Activity activity){
						SharedPreferences sp = activity.getSharedPreferences(getString(R.string.PREF_NAME), Context.MODE_PRIVATE);
						try
						{
							SharedPreferences.Editor editor = sp.edit();
							editor.putBoolean(getString(R.string.PREF_SIP_REMEMBER_ME),false);
							editor.putString(getString(R.string.PREF_SIP_USERNAME),"");
							editor.putString(getString(R.string.PREF_SIP_USERPASSWORD),"");
							// putString with null removes the server id key, while the other
							// entries are overwritten with false, empty or zero values.
							editor.putString(getString(R.string.PREF_SIP_SERVERID),null);
							editor.putLong(getString(R.string.PREF_SIP_PASSSAVEDATE),0);
							editor.commit();
						}catch(Exception e){
							e.printStackTrace();
						}
					}
                });
                builder.setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            } else if(id == R.id.videoResolution) {
            } else if(id == R.id.videoBitrates) {
            } else if(id == R.id.videoFramerates) {
            } else if(id == R.id.traceroute) {
                // getActivity() is non-null here because of the check at the top of onClick.
                Intent intent = new Intent(getActivity(), TraceActivity.class);
                getActivity().startActivity(intent);
            }
		}
	}
}
