/*
 * Shows one contact passed in an Intent extra and offers call and edit actions. onCreate binds the
 * views, reads the extras, then fills the views; the extras also decide whether the call and edit
 * controls are visible. Calling sends a broadcast with the displayed address and name. Editing
 * opens EditContactActivity for a result, and if a new contact comes back it replaces the shown
 * one and the views are refreshed.
 */
package com.pelmenix.sipphone.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmenix.sipphone.EditContactActivity;
import com.pelmenix.sipphone.R;
import com.pelmenix.sipphone.util.Utils;

/**
 * 联系人详细信息显示界面.
 *
 */
public class ContactDetailActivity extends Activity implements View.OnClickListener
{
	private ImageView returnImage;
	private TextView returnText;
	private TextView nameText;
	private TextView addrText;
	private TextView phoneText;
	private TextView emailText;
	private Button callButton;
	private TextView editText;
	/**
	 * Null when no extras arrive; the text views then keep their layout values.
	 */
	private ContactModel contact;
	/**
	 * Both flags stay false unless the extras say otherwise, which hides the controls.
	 */
	private boolean showCallButton = false;
	private boolean showEditButton = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		Utils.showTransparentStatusbar(ContactDetailActivity.this);
		setContentView(R.layout.activity_contactdetail);
		// 初始化界面
		initViews();
		// 获取传入的联系人数据
		getIntentData();

		// 设置界面显示
		setViewText();
	}

	/**
	 * 获取传入的联系人信息
	 */
	private void getIntentData()
	{
		// 获取Intent传进来的数据
		Intent intent = getIntent();
		Bundle extra = intent.getExtras();
		if(extra != null)
		{
			//取得联系人信息
			contact = (ContactModel) extra.get(getString(R.string.KEY_CONTACT));
			
			//取得是否显示通话按钮和编辑按钮
            try 
            {            	
            	// getBoolean yields false for a missing key, so absent flags hide the controls.
            	showCallButton = extra.getBoolean("SHOWCALLBUTTON"); 
            	showEditButton = extra.getBoolean("SHOWEDITBUTTON");
            } 
            catch(Exception ex)
            {
            	ex.printStackTrace();
            }  
		}
	}

	/**
	 * 设置界面上控件的值
	 */
	private void setViewText()
	{
		if(contact != null)
		{
			nameText.setText(contact.getName());
			addrText.setText(contact.getAddress());
			phoneText.setText(contact.getCellPhone());
			emailText.setText(contact.getEmail());
		}
		
		if(showCallButton)
		{
			callButton.setVisibility(View.VISIBLE);
		}
		else
		{
			callButton.setVisibility(View.GONE);
		}
		
		if(showEditButton)
		{
			editText.setVisibility(View.VISIBLE);
		}
		else
		{
			editText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 初始化界面上的控件
	 */
	private void initViews()
	{	
		returnImage = (ImageView) findViewById(R.id.contactdetail_returnButton);
		returnImage.setOnClickListener(this);
		returnText = (TextView) findViewById(R.id.contactdetail_returnText);
		returnText.setOnClickListener(this);		
		nameText = (TextView) findViewById(R.id.contactdetail_nameText);
		addrText = (TextView) findViewById(R.id.contactdetail_addrText);
		phoneText = (TextView) findViewById(R.id.contactdetail_phoneText);
		emailText =(TextView) findViewById(R.id.contactdetail_emailText);
		//通话
		callButton = (Button) findViewById(R.id.contactdetail_callButton);
		callButton.setOnClickListener(this);
		//编辑
		editText = (TextView) findViewById(R.id.contactdetail_editText);
        editText.setOnClickListener(this);       
	}
	
	@Override
	public void onClick(View v)
	{
		int nViewId = v.getId();
		// Both return controls close the screen.
		if(nViewId == returnImage.getId()||nViewId == returnText.getId())
		{
			finish();
		}
		else if(nViewId == R.id.contactdetail_callButton)
		{
			callContact();
		}else if (nViewId == R.id.contactdetail_editText) {
			showEditContactActivity();
		}
	}

	//编辑联系人的Activity返回的请求码
	private static int ENUM_EDITCONTACT = 0;
	/**
	 * Request code 0 identifies results from the edit screen. Results with any other code, or a
	 * non-OK result, are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		//通过REQUESTCODE判断是否是编辑联系人返回;
		if(requestCode==ENUM_EDITCONTACT && resultCode == RESULT_OK)//返回请求码是ENUM_EDITCONTACT并且操作码是OK
		{
			Bundle extras = data.getExtras();
			// The contact is replaced only when the edit screen put one under this key.
			Object newContact = extras.get(getString(R.string.KEY_NEWCONTACTDATA));
			if(newContact != null)
			{
				contact= (ContactModel)newContact;
				setViewText();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 编辑联系人.
	 */
	private void showEditContactActivity() 
	{
		if(contact != null)
		{
			Intent intent = new Intent(this,EditContactActivity.class);
			// 传递联系人数据到EditContactActivity
			intent.putExtra(getString(R.string.KEY_CONTACT),contact);
			
			startActivityForResult(intent, ENUM_EDITCONTACT);
		}		
	}
	
	private void callContact()
	{
		try 
		{
			// Disabled so that repeated taps within the delay don't send several call broadcasts.
			callButton.setEnabled(false);
			
			// Reads from the text views rather than the model, so the broadcast carries whatever
			// setViewText last displayed.
			String name = nameText.getText().toString();
			String address = addrText.getText().toString();

			Intent intent = new Intent("com.pelmenix.sipphone.callto");
        	intent.putExtra("ADDRESS", address);
        	intent.putExtra("NAME", name);
        	sendBroadcast(intent); // 发送广播
        	
        	//1.5秒后恢复通话按钮
			Handler handler = new Handler();
			// The Handler is created on the UI thread, so the re-enable runs there after 1500 ms.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					callButton.setEnabled(true);
				}
			}, 1500);
				
		}
		catch (Exception ex)	
		{
			ex.printStackTrace();
		}
	}	
}
