/*
 * Shows the about screen: fills a text view with the about_text format string and the app's
 * version name, then routes taps on four views through one click handler. The back image and back
 * text close the screen, NetSpeed opens SpeedTestActivity, and Update starts an UpdateManager.
 */
package com.pelmenix.sipphone;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.pelmenix.sipphone.update.UpdateManager;
import com.pelmenix.sipphone.util.Utils;

public class AboutActivity extends Activity implements View.OnClickListener{

	
	@Override 
	public void onResume() {
		super.onResume();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {

	    Utils.showTransparentStatusbar(this);
		setContentView(R.layout.activity_about);
		
        TextView aboutText = (TextView) findViewById(R.id.AboutText);
        // If the version name cannot be read, the text view keeps whatever text the layout gives
        // it, and only a log line is written.
        try {
        	aboutText.setText(String.format(getString(R.string.about_text), MyApplication.getInstance().getVersionName()));
        } catch (PackageManager.NameNotFoundException e) {
        	Log.e("about","cannot get version name");
        }

        View speed = findViewById(R.id.NetSpeed);
        speed.setOnClickListener(this); 
       
        View update = findViewById(R.id.Update);
        update.setOnClickListener(this); 
        
        View returnImage = findViewById(R.id.about_returnImage);
        returnImage.setOnClickListener(this);
        
        View returnText = findViewById(R.id.about_returnText);
        returnText.setOnClickListener(this);
        
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		
    	// Both back views lead to the same finish call, so either can be tapped to leave.
    	if (v.getId() == R.id.about_returnImage || v.getId() == R.id.about_returnText){
    		closeThisActivity();
    	}
    	else if (v.getId() == R.id.NetSpeed){
      		Intent intent = new Intent();
      		intent.setClass(this, SpeedTestActivity.class);
      		startActivity(intent);
     	}
     	else if (v.getId() == R.id.Update){
     		// A new UpdateManager is created for each tap and executed at once, with this activity
     		// as its context.
     		UpdateManager um = new UpdateManager(this);
     		um.execute();
     	}	
	}

	private void closeThisActivity() {
		finish();
		
	}

}
