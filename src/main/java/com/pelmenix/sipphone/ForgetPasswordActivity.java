/*
 * Asks the server to reset the password for an account email and reports the outcome. A tap on the
 * change button checks that the text is an email, disables the button and runs the reset request
 * in the background. onPostExecute re-enables the button, then either shows the
 * str_forgetpass_checkemail tip and closes the screen, or shows a bad-account message.
 */
package com.pelmenix.sipphone;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmenix.sipphone.UI.DomainAutoCompleteTextView;
import com.pelmenix.sipphone.util.Utils;

public class ForgetPasswordActivity extends Activity implements View.OnClickListener{

    private ImageView returnImage;
    private TextView returnText;
    private Button findPasswordButton;

    private DomainAutoCompleteTextView emailEdit; // 帐号邮件
    private TextView hintText; // 提示信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	Utils.showTransparentStatusbar(this);
	
	setContentView(R.layout.activity_forgetpassword);
	
	initViews();
    }

    private void initViews() {
	returnImage = (ImageView)findViewById(R.id.forgetpass_returnImage);
	returnText = (TextView)findViewById(R.id.forgetpass_returnText);
	findPasswordButton = (Button)findViewById(R.id.forgetpass_change);
	emailEdit = (DomainAutoCompleteTextView)findViewById(R.id.forgetpass_emailEdit);
	
	returnImage.setOnClickListener(this);
	returnText.setOnClickListener(this);
	findPasswordButton.setOnClickListener(this);
	
	hintText = (TextView)findViewById(R.id.forgetpass_hint);
    }
    
    
    @Override
    protected void onDestroy() {
	super.onDestroy();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    
    private class InvokeResetPasswordTask extends AsyncTask<String,Void,Boolean> {

        @Override
        protected Boolean doInBackground(String... params) { 
	
    	    return EMeetingAPIHelper.resetPasword(params[0]);
    	    
        }
        
        @Override
        protected void onPostExecute(Boolean result) {
            
            // On success the server's response message stays in the hint view; on failure it is
            // replaced by the fixed err_bad_account text.
            String msg = EMeetingAPIHelper.getResponseMsg();
            hintText.setText(msg);
    	    if (result) {
    		Utils.showTips(getString(R.string.str_forgetpass_checkemail));
    		finish();
    	    }
    	    else 
    	    {
    		msg = getString(R.string.err_bad_account);
    		hintText.setText(msg);
    	    }
            findPasswordButton.setEnabled(true);
            super.onPostExecute(result);
        }
    }
    
    @Override
    public void onClick(View v) {
	switch(v.getId()) {
	case R.id.forgetpass_returnImage:
	case R.id.forgetpass_returnText:{
	    closeThisActivity();
	}
	    break;
	    
	case R.id.forgetpass_change:{
	    
	    // Input that fails Utils.isEmail never reaches the server; only the hint changes.
	    if (Utils.isEmail(emailEdit.getText().toString())) {
		hintText.setText(getString(R.string.str_empty));
		// The button stays disabled until the task's onPostExecute, so a second tap cannot start
		// another request in the meantime.
		findPasswordButton.setEnabled(false);
		new InvokeResetPasswordTask().execute(emailEdit.getText().toString());
	    } else {
		hintText.setText(getString(R.string.err_bad_email));
	    }
	}	
	    
	    
	default: break;
	}
	
	
    }

    private void closeThisActivity() {
	this.finish();
    }

}
