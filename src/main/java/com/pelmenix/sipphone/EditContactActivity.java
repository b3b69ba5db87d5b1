/*
 * Edits a contact on the meeting server. It fills the form from a serialized ContactModel passed
 * in the starting intent, validates the input on save, and sends it in an AsyncTask.
 * isEditContactMode picks between the edit path, which keeps the contact's id and device type, and
 * an add path that starts with empty fields and sends device type "U". Here it returns true, and
 * being protected it can be overridden. Success returns the sent ContactModel under
 * KEY_NEWCONTACTDATA with RESULT_OK. Failure shows the server's message in the hint text, and
 * cancel returns RESULT_CANCELED.
 */
package com.pelmenix.sipphone;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmenix.sipphone.UI.DomainAutoCompleteTextView;
import com.pelmenix.sipphone.contact.ContactModel;
import com.pelmenix.sipphone.util.Utils;

public class EditContactActivity extends Activity implements View.OnClickListener{

    private TextView saveText, cancelText;
    private TextView hintText;
    private EditText nameEdit;
    private DomainAutoCompleteTextView addressEdit;
    private EditText cellphoneEdit;
    private EditText emailEdit;
    protected boolean isEditContactMode() {
    	return true;
    }
    /**
     * Starts as an empty model so the edit path has an object to read its id and device type from.
     */
    private ContactModel mContact = new ContactModel();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	Utils.showTransparentStatusbar(this);
        setContentView(R.layout.activity_editcontact);
        
        hintText = (TextView) findViewById(R.id.editcontact_hintText);
        
        nameEdit = (EditText) findViewById(R.id.editcontact_name_edit);
        addressEdit = (DomainAutoCompleteTextView) findViewById(R.id.editcontact_address_edit);
        cellphoneEdit = (EditText) findViewById(R.id.editcontact_cellphone_edit);
        emailEdit = (EditText) findViewById(R.id.editcontact_email_edit);
        
        if(isEditContactMode())
        {
        	// Without extras, mContact stays an empty contact with no id and the fields keep their
        	// layout defaults; saving it is then refused by the server.
        	Bundle extras = getIntent().getExtras();
	        if(extras != null){
	        	mContact = (ContactModel)extras.getSerializable(getString(R.string.KEY_CONTACT));
	        	nameEdit.setText(mContact.getName());
	            addressEdit.setText(mContact.getAddress());
	            cellphoneEdit.setText(mContact.getCellPhone());
	            emailEdit.setText(mContact.getEmail());
	        }
        }
        else
        {
        	// The add path starts with every field empty.
        	nameEdit.setText("");
            addressEdit.setText("");
            cellphoneEdit.setText("");
            emailEdit.setText("");
        }
        
        saveText = (TextView) findViewById(R.id.editcontact_finishText);
        saveText.setOnClickListener(this);

        cancelText = (TextView) findViewById(R.id.editcontact_cancelText);
        cancelText.setOnClickListener(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Validation runs in order: the address is required and must pass Utils.isEmail, then the
        // cell phone and email are checked only when not blank. The first failure writes its
        // message to the hint text and stops the save.
        if(v.getId() == R.id.editcontact_finishText){
            String id = "";
            String name = "";
            String address = "";
            String deviceType = "";
            String cellphone = "";
            String email = "";
            
            if(addressEdit.getText().toString().trim().length() == 0){
            	hintText.setText(getString(R.string.err_contactaddress_empty));
                return;
            }
            if (!Utils.isEmail(addressEdit.getText().toString())) {
            	hintText.setText(getString(R.string.err_contactaddress_formatwrong));
                return ;
            }
            
            if (cellphoneEdit.getText().toString().trim().length() > 0) {
            	if(!Utils.isMobileNO(cellphoneEdit.getText().toString()))
            	{
            		hintText.setText(getString(R.string.err_cellphone_formatwrong));
                    return ;
            	}	
            }
            
            if (emailEdit.getText().toString().trim().length() > 0) {
            	if(!Utils.isEmail(emailEdit.getText().toString()))
            	{
            		hintText.setText(getString(R.string.err_emailaddress_formatwrong));
                    return ;
            	}
            }
            
            if(isEditContactMode())
            {
            	id = mContact.getId();
            	name = nameEdit.getText().toString().trim();
            	address = addressEdit.getText().toString().trim();
            	if("".equals(name))
            	{
            		// An empty name falls back to the part of the address before "@". For example,
            		// "user@host" gives "user".
            		name = address.split("@")[0];
            	}
            	deviceType = mContact.getDeviceType();
            	cellphone = cellphoneEdit.getText().toString().trim();
            	email = emailEdit.getText().toString().trim();
            	// The argument order id, name, address, deviceType, cellphone, email must match
            	// params[0] to params[5] in InvokeEditContactTask.
            	new InvokeEditContactTask().execute(id,name,address,deviceType,cellphone,email);
            }
            else
            {
            	name = nameEdit.getText().toString().trim();
            	address = addressEdit.getText().toString().trim();
            	if("".equals(name))
            	{
            		name = address.split("@")[0];
            	}
            	deviceType = "U";
            	cellphone = cellphoneEdit.getText().toString().trim();
            	email = emailEdit.getText().toString().trim();
            	// The order name, address, deviceType, cellphone, email maps to params[0] to
            	// params[4] in InvokeAddContactTask.
            	new InvokeAddContactTask().execute(name,address,deviceType,cellphone,email);
            }
        }
        if(v.getId() == R.id.editcontact_cancelText){
            // Cancel returns RESULT_CANCELED with no data.
            setResult(RESULT_CANCELED, null);
            finish();
        }
    }
    
    /**
     * Runs the add call off the UI thread. The API is called only when a session id exists.
     * Otherwise the not-logged-in message is stored so onPostExecute shows it.
     */
    private class InvokeAddContactTask extends AsyncTask<String, Void, Boolean> 
    {
    	/**
    	 * Built in the background and read in onPostExecute only when the result is true, to
    	 * return it to the caller.
    	 */
    	private ContactModel contact = null;
         @Override
         protected Boolean doInBackground(String... params) {
             Boolean result = false;
             if(!EMeetingAPIHelper.getJSessionID().equals(""))
             {
            	 contact = new ContactModel();
            	 contact.setName(params[0]);
            	 contact.setAddress(params[1]);
            	 contact.setDeviceType(params[2]);
            	 contact.setCellPhone(params[3]);
            	 contact.setEmail(params[4]);
            	 result = EMeetingAPIHelper.addContact(contact);
             }
             else
             {
            	 EMeetingAPIHelper.setResponseMsg(getString(R.string.err_not_login));
             }
             return result;
         }
         @Override
         protected void onPostExecute(Boolean result) {
        	 Log.i("CCI", "增加联系人 api执行完成,结果:" + result);
             super.onPostExecute(result);
             if(result){
            	 Intent intent = new Intent();
            	 intent.putExtra(getString(R.string.KEY_NEWCONTACTDATA), contact);
            	 EditContactActivity.this.setResult(RESULT_OK, intent);
            	 EditContactActivity.this.finish();
             }
             else{
            	 hintText.setText(EMeetingAPIHelper.getResponseMsg());
             }
         }
     }
    
    /**
     * Same flow as the add task, but params[0] is the existing id, so the server updates that
     * contact.
     */
    private class InvokeEditContactTask extends AsyncTask<String, Void, Boolean> 
    {
    	private ContactModel contact = null;
         @Override
         protected Boolean doInBackground(String... params) {
             Boolean result = false;
             // With an empty session id, no request is made and the result stays false.
             if(!EMeetingAPIHelper.getJSessionID().equals(""))
             {
            	 contact = new ContactModel();
            	 contact.setId(params[0]);
            	 contact.setName(params[1]);
            	 contact.setAddress(params[2]);
            	 contact.setDeviceType(params[3]);
            	 contact.setCellPhone(params[4]);
            	 contact.setEmail(params[5]);
            	 
            	 result = EMeetingAPIHelper.editContact(contact);
             }
             else
             {
            	 EMeetingAPIHelper.setResponseMsg(getString(R.string.err_not_login));
             }
             return result;
         }
         @Override
         protected void onPostExecute(Boolean result) {
        	 Log.i("CCI", "修改联系人 api执行完成,结果" + result);
             super.onPostExecute(result);
             // On success the edited contact is returned under the same key as the add path, so
             // callers handle both the same way.
             if(result){
            	 Intent intent = new Intent();
            	 intent.putExtra(getString(R.string.KEY_NEWCONTACTDATA), contact);
            	 EditContactActivity.this.setResult(RESULT_OK, intent);
            	 EditContactActivity.this.finish();
             }
             else{
            	 hintText.setText(EMeetingAPIHelper.getResponseMsg());
             }
         }
     }
}
