/*
 * Edits a contact group's name, description and members, then sends the group to the server and
 * hands it back to the caller. onCreate reads the group from the launching intent into mGroup, and
 * every later step shares that object: the member picker receives its contact list and replaces
 * it, and the save click copies the text fields into it before passing it to a background task.
 * When the request succeeds, the task puts mGroup into a result intent with RESULT_OK and
 * finishes. When it fails, the server's response message appears in the hint view and the screen
 * stays open.
 */
package com.pelmenix.sipphone;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmenix.sipphone.contact.ContactGroupModel;
import com.pelmenix.sipphone.contact.ContactModel;
import com.pelmenix.sipphone.util.Utils;

import java.util.ArrayList;

public class EditGroupActivity extends Activity implements View.OnClickListener {

    private TextView hintView;
    private EditText nameEdit;
    private EditText descEdit;
    /**
     * Request code for the member picker; onActivityResult only handles results that carry this
     * code.
     */
    private static int ACTIVITY_SELECTADDMEMBER = 0;
    private ImageView memberImage;
    private TextView memberText;
    
    /**
     * Starts as an empty group, so member selection and saving have an object to work on even
     * before any intent data is read.
     */
    private ContactGroupModel mGroup = new ContactGroupModel();
    
    /**
     * Always true here, so onCreate loads the passed group and saving goes through the edit
     * request; the add path runs only where an override returns false.
     */
    protected boolean isEditMode() { return true;};
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        Utils.showTransparentStatusbar(this);
	
        setContentView(R.layout.activity_editgroup);
        
        hintView = (TextView)findViewById(R.id.editgroup_hintText);
        
        nameEdit = (EditText)findViewById(R.id.editgroup_name_edit);
        descEdit = (EditText)findViewById(R.id.editgroup_desc_edit);
        
        TextView saveText = (TextView)findViewById(R.id.editgroup_saveText);
        saveText.setOnClickListener(this);
        TextView returnText = (TextView)findViewById(R.id.editgroup_cancelText);
        returnText.setOnClickListener(this);
        
        memberImage = (ImageView)findViewById(R.id.editgroup_memberImage);
        memberImage.setOnClickListener(this);
        memberText = (TextView)findViewById(R.id.editgroup_memberText);
        memberText.setOnClickListener(this);
        
        if (isEditMode()) {
            Bundle extras = this.getIntent().getExtras();
	    
            // Without extras mGroup stays an empty group with no id. The fields and member text then
            // keep their layout defaults, and saving it is refused by the server.
            if (extras != null) {
                // The group arrives as a Serializable under KEY_GROUPDATA; if that key is absent
                // the result is null and the text fields are left alone.
                mGroup = (ContactGroupModel)extras.getSerializable(getString(R.string.KEY_GROUPDATA));
		if (mGroup != null) { 
		    	nameEdit.setText(mGroup.getName());
		    	descEdit.setText(mGroup.getDesc());
		}
                setMemberText();
                hintView.setText("");
            }

        } else {
            mGroup = new ContactGroupModel();
	    
            nameEdit.setText("");
            descEdit.setText("");
            hintView.setText("");
            
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Shows the members as one string built by Utils.contactListToString, or clears the text when
     * the group has no list; does nothing when mGroup is null.
     */
    private void setMemberText() {
	if (mGroup != null) {
	    ArrayList<ContactModel> listOfGroupContact = mGroup.getContactList();
	    if (listOfGroupContact != null) 
		memberText.setText(Utils.contactListToString(listOfGroupContact));
	    else memberText.setText("");
	}
	
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.editgroup_cancelText) {
            this.setResult(RESULT_CANCELED);
            this.finish();
        } else if (id == R.id.editgroup_memberImage) {
            showEditGroupMemberActivity();
        } else if (id == R.id.editgroup_memberText) {
            // clicking the member text does nothing
        } else if (id == R.id.editgroup_saveText) {
            // A name made only of spaces counts as empty because it is trimmed before the length
            // check, and no request is sent.
            if (nameEdit.getText().toString().trim().length() == 0) {
                hintView.setText(getString(R.string.err_groupname_empty));
        	
            }
            else {
        	// The text fields must be copied into mGroup before the task starts, since the task
        	// sends mGroup itself and never reads the views.
        	setEditToContact();
		if (isEditMode()) new InvokeEditGroupTask().execute(mGroup);
		else new InvokeAddGroupTask().execute(mGroup);
            }
                
        }
        
    }

    private void setEditToContact() {
	mGroup.setName(nameEdit.getText().toString());
	mGroup.setDesc(descEdit.getText().toString());
    }
    private void showEditGroupMemberActivity() {
        Intent intent = new Intent(this, SelectMemberActivity.class);
        // Passes the current member list under KEY_SELECTION, the same key onActivityResult reads
        // the picker's answer from.
        intent.putExtra(getString(R.string.KEY_SELECTION), mGroup.getContactList());
        this.startActivityForResult(intent, ACTIVITY_SELECTADDMEMBER);
    }
    
    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ACTIVITY_SELECTADDMEMBER) {
            if (resultCode == RESULT_OK) {
              Bundle extras = data.getExtras();
              // The returned list replaces the group's members outright and the label is redrawn;
              // a cancelled pick leaves both unchanged.
              mGroup.setContactList((ArrayList<ContactModel>)extras.get(getString(R.string.KEY_SELECTION)));
              setMemberText();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends the edited group on a background thread. When no session id is stored it makes no
     * request, stores the not-logged-in message and returns false, so onPostExecute shows that
     * message.
     */
    private class InvokeEditGroupTask extends AsyncTask<ContactGroupModel,Void,Boolean> {

   	@Override
   	protected Boolean doInBackground(ContactGroupModel... params) {
   	    boolean b = false;
   	    if (!EMeetingAPIHelper.getJSessionID().equals("")) {
   		ContactGroupModel group = params[0];
   		b = EMeetingAPIHelper.editGroup(group);
   	    }
   	    else {
   		EMeetingAPIHelper.setResponseMsg(getString(R.string.err_not_login));
   	    }
   	    return b;
   	}
   	
   	@Override
   	protected void onPostExecute(Boolean result) {
   	    Log.i("CCI", "修改群组 api执行完成,结果" + result);
   	    super.onPostExecute(result);
   	    if (result) {
   		Intent intent = new Intent();
   		Bundle extras = new Bundle();
		// Returns the same mGroup that was sent, with the name, description and members set on
		// this screen.
		extras.putSerializable(getString(R.string.KEY_GROUPDATA), mGroup);
		intent.putExtras(extras);
   		setResult(RESULT_OK, intent);
   		finish();
   	    } else {
   		hintView.setText(EMeetingAPIHelper.getResponseMsg());
   	    }
   	}
       }
    
    /**
     * Same flow as the edit task but calls addGroup; used only when isEditMode returns false.
     */
    private class InvokeAddGroupTask extends AsyncTask<ContactGroupModel, Void, Boolean> {

   	@Override
   	protected Boolean doInBackground(ContactGroupModel... params) {
   	    boolean b = false;
   	    if (!EMeetingAPIHelper.getJSessionID().equals("")) {
   		ContactGroupModel group = params[0];
   		b = EMeetingAPIHelper.addGroup(group);
   	    }
   	    else {
   		EMeetingAPIHelper.setResponseMsg(getString(R.string.err_not_login));
   	    }
   	    return b;
   	}
   	
   	@Override
   	protected void onPostExecute(Boolean result) {
   	    Log.i("CCI", "增加群组 api执行完成,结果:" + result);
   	    super.onPostExecute(result);
   	    if (result) { 
   		Intent intent = new Intent();
   		Bundle extras = new Bundle();
		extras.putSerializable(getString(R.string.KEY_GROUPDATA), mGroup);
		intent.putExtras(extras);
   		setResult(RESULT_OK, intent);
   		finish();
   	    }
   	    else {
   		hintView.setText(EMeetingAPIHelper.getResponseMsg());
   	    }
   	}
    	
        }
}
