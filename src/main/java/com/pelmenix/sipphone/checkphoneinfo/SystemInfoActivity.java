/*
 * Shows a one-screen summary of the device's hardware and software, and whether the device meets
 * the app's requirements. onCreate binds the views first, then fills each text view from static
 * PhoneSysInfo queries, and finally sets the match text and icon. Both fill steps share one try
 * block. The two buttons either close the screen or open SpeedTestActivity.
 */
package com.pelmenix.sipphone.checkphoneinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmenix.sipphone.R;
import com.pelmenix.sipphone.SpeedTestActivity;
import com.pelmenix.sipphone.util.Utils;

public class SystemInfoActivity extends Activity implements View.OnClickListener{

	TextView rom;
	TextView cpuFreq;
	TextView ram;
	TextView screenSize;
	TextView camera;
	TextView sysVersion;
	TextView imei;
	TextView meetdemand;
	ImageView iv_meetdemand;
	Button speedTest_button;
	Button exitSystemInfo_button;

	PhoneSysInfo phoneSysInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.showTransparentStatusbar(SystemInfoActivity.this);
		setContentView(R.layout.activity_system_info);
		// Views must be bound before the fill steps below, because those steps write into these
		// fields and would throw on null otherwise.
		initViews();
		try
		{
			// A failure anywhere in getPhoneinfo also skips checkHardwareRequires, which leaves
			// the remaining views at their layout defaults; the stack trace is only printed.
			getPhoneinfo();
			checkHardwareRequires();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();	
		}

	}

	private void checkHardwareRequires()
	{
		//检查硬件是否满足需求.
		if(PhoneSysInfo.meetDemand(this))
		{
			meetdemand.setText(R.string.str_systemmatch);
			iv_meetdemand.setImageResource(R.drawable.match);
		}
		else
		{
			// The overall demand failed, so the version check chooses the message: an unsupported
			// Android version gets a text naming the running version, and otherwise a generic
			// mismatch text is shown. The icon is the mismatch one in both cases.
			if(!PhoneSysInfo.meetVersionDemand(this))
			{
				meetdemand.setText(getString(R.string.str_androidversionnotsupport,PhoneSysInfo.getSystemVersion()));
			}
			else
					meetdemand.setText(R.string.str_system_notmatch);
			
			iv_meetdemand.setImageResource(R.drawable.notmatch);
		}
	}

	private void getPhoneinfo()
	{
		// ROM
		rom.setText(getString(R.string.str_internalstorage,
				PhoneSysInfo.getAvailableInternalMemorySize(),PhoneSysInfo.getTotalInternalMemorySize()));

		// RAM
		ram.setText(PhoneSysInfo.getRamMemory()+getString(R.string.str_mega));
		// CPU		
		cpuFreq.setText(getString(R.string.str_cpu_core, PhoneSysInfo.getNumCores(),
				PhoneSysInfo.getMaxCpuFreq()));	
		// 屏幕分辨率		
		screenSize.setText(PhoneSysInfo.getScreenResolution(this));
		//摄像头
		int backCameraId = PhoneSysInfo.getBackCameraId();
		// Each id is -1 when no such camera exists, and the checks below rely on that.
		int frontCameraId = PhoneSysInfo.getFrontCameraId();

		String _strNoCamera = getString(R.string.str_nocamera);
		// Starts as the no-camera text so the front-camera step can tell whether a back-camera
		// line was already written. Back only gives just the back line; front only replaces the
		// placeholder with the front line; both give the back line, a newline, then the front
		// line; neither leaves the no-camera text.
		String _strCameraPx = _strNoCamera;


		if ( backCameraId != -1 ) {
			_strCameraPx = getString(R.string.str_backcamera_px, PhoneSysInfo.getCameraPixels(backCameraId));
		}

		if ( frontCameraId != -1 ) {
			String _strFrontCameraPx = getString(R.string.str_frontcamera_px, PhoneSysInfo.getCameraPixels(frontCameraId));

			if(_strCameraPx.equals(_strNoCamera))
				_strCameraPx = _strFrontCameraPx;
			else
				_strCameraPx =  _strCameraPx+"\n"+_strFrontCameraPx;
		}

		camera.setText(_strCameraPx);


		//系统版本
		sysVersion.setText(getString(R.string.str_android)+PhoneSysInfo.getSystemVersion());

		//Imei.	
		imei.setText(PhoneSysInfo.getImei(this));
	
	}
	/** 初始化控件 */

	private void  initViews() {
		rom = (TextView)findViewById(R.id.tv_rom);
		cpuFreq = (TextView)findViewById(R.id.tv_cpu_freq);	
		ram = (TextView)findViewById(R.id.tv_ram);	
		screenSize = (TextView)findViewById(R.id.tv_screen_size);
		camera = (TextView)findViewById(R.id.tv_camera);
		sysVersion = (TextView)findViewById(R.id.tv_system_version);
		imei = (TextView)findViewById(R.id.tv_imei);
		meetdemand = (TextView)findViewById(R.id.tv_meetdemand);
		meetdemand.setOnClickListener(this);
		speedTest_button = (Button)findViewById(R.id.speedTest_button);
		speedTest_button.setOnClickListener(this);
		exitSystemInfo_button = (Button)findViewById(R.id.exitSystemInfo_button);
		exitSystemInfo_button.setOnClickListener(this);
		iv_meetdemand = (ImageView)findViewById(R.id.iv_meetdemand);
	}

	@Override
	public void onClick(View v) {
		// Only the two buttons are handled here; any other click falls through with no action.
		int nViewId = v.getId();
		if (nViewId == R.id.exitSystemInfo_button){
			finish();
		}else if (nViewId == R.id.speedTest_button) {
			Intent intent = new Intent(SystemInfoActivity.this, SpeedTestActivity.class);
			startActivity(intent);
		}
	}

}
