/*
 * Screen for writing a text message to everyone in a meeting or to one contact, sending it in the
 * background and listing what was sent. The launching intent's extras give the meeting id, and a
 * contact extra switches from send-to-all to one recipient; onCreate reads them before it builds
 * the input hint. Each send starts an AsyncTask that calls the meeting API helper off the main
 * thread. On success its onPostExecute appends a Msg to the shared list, refreshes the adapter and
 * clears the input; on failure it shows the helper's last response message.
 */
package com.pelmenix.sipphone.sendmessage;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmenix.sipphone.EMeetingAPIHelper;
import com.pelmenix.sipphone.MyApplication;
import com.pelmenix.sipphone.R;
import com.pelmenix.sipphone.contact.ContactModel;
import com.pelmenix.sipphone.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class MessageLogActivity extends Activity implements View.OnClickListener
{
    private MsgAdapter msgAdapter;
    private EditText inputText;
    private Button sendButton;
    private ListView msgListview;
    /**
     * Static, so the log outlives this activity and is shared by every instance; the adapter wraps
     * this same list, so adding to it and calling notifyDataSetChanged is how new rows appear.
     */
    public static List<Msg> msgList = new ArrayList<Msg>();
    /**
     * Stays empty when the intent has no meeting id extra, and is passed to the send tasks as it
     * is.
     */
    private String mMeetingId = "";
    /**
     * Default recipient label, used as the row name of messages sent to everyone; it is read
     * through the application instance while the activity object is constructed, and replaced by
     * the contact's name when a contact extra arrives.
     */
    private String mToName = MyApplication.getInstance().getResources()
            .getString(R.string.str_send_allpeople);
    private ContactModel mContact = null;
    /**
     * True unless setIntentData finds a contact; it picks the task onClick starts and the hint the
     * input shows.
     */
    private boolean mIsSendAll = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Utils.showTransparentStatusbar(this);
        setContentView(R.layout.activity_messagelog);

        // Must run before the hint is built below, since the hint depends on mIsSendAll and
        // mToName.
        setIntentData();

        TextView returnText = (TextView) findViewById(R.id.messagelog_returnText);
        returnText.setOnClickListener(this);
        ImageView returnImage = (ImageView) findViewById(R.id.messagelog_returnImage);
        returnImage.setOnClickListener(this);

        msgAdapter = new MsgAdapter(this, R.layout.layout_messagelog_item, msgList);

        inputText = (EditText) findViewById(R.id.input_text);

        String strHint;
        // With no contact extra, str_sendto is filled with the all-people text; with a contact, it
        // is filled with that contact's name.
        if (mIsSendAll)
        {
            strHint = getString(R.string.str_sendto,
                    getString(R.string.str_send_allpeople));
        } else
        {
            strHint = getString(R.string.str_sendto, mToName);
        }
        inputText.setHint(strHint);

        sendButton = (Button) findViewById(R.id.send_sms);
        msgListview = (ListView) findViewById(R.id.msgListview);
        msgListview.setAdapter(msgAdapter);
        sendButton.setOnClickListener(this);
    }

    private void setIntentData()
    {
        Intent intent = getIntent();

        if (intent != null)
        {
            Bundle extras = intent.getExtras();

            if (extras != null)
            {
                // Extras are looked up by keys held in string resources; a present meeting id is
                // cast to String, so a value of another type throws ClassCastException here.
                Object meetingIdObj = extras
                        .get(getString(R.string.KEY_MEETINGID));
                if (meetingIdObj != null)
                {
                    mMeetingId = (String) meetingIdObj;
                }

                // Any non-null contact extra switches to single-recipient mode; it must be a
                // ContactModel or the cast throws.
                Object contactObj = extras
                        .get(getString(R.string.KEY_CONTACT));
                if (contactObj != null)
                {
                    mIsSendAll = false;
                    mContact = (ContactModel) contactObj;
                    mToName = mContact.getName();
                }
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.send_sms:
                String strContent = inputText.getText().toString();

                // Empty input sends nothing; the text is not trimmed, so whitespace-only input is
                // still sent.
                if (!"".equals(strContent))
                {
                    if (mIsSendAll)
                    {
                        // Parameters are positional and must match the indexes read in
                        // doInBackground: meeting id then content here; meeting id, contact
                        // address, content for one recipient.
                        new InvokeSendMessageToALLTask().execute(mMeetingId,
                                strContent);
                    } else
                    {
                        new InvokeSendMessageTask()
                                .execute(mMeetingId, mContact.getAddress(),
                                        strContent);
                    }
                }
                break;
            case R.id.messagelog_returnText:
            case R.id.messagelog_returnImage:
                closeMessageActivity();
                break;
            default:
                break;
        }
    }

    private void closeMessageActivity()
    {
        finish();
    }

    private class InvokeSendMessageToALLTask extends
            AsyncTask<String, Void, Boolean>
    {
        /**
         * Set in doInBackground and read in onPostExecute, so the new row shows exactly the text
         * that was sent even if the input box changed meanwhile.
         */
        private String strContent = "";

        @Override
        protected Boolean doInBackground(String... params)
        {
            Boolean b = false;
            // Without a session id no request is made; the not-logged-in text is stored in the
            // helper so the failure branch of onPostExecute shows it.
            if (!EMeetingAPIHelper.getJSessionID().equals(""))
            {
                String strMeetingId = params[0];
                strContent = params[1];
                try
                {
                    // Any exception leaves b false, so the user sees whatever response message the
                    // helper holds at that moment.
                    b = EMeetingAPIHelper.sendMessageToAll(strMeetingId,
                            strContent);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            } else
            {
                EMeetingAPIHelper.setResponseMsg(getString(R.string.err_not_login));
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean param)
        {
            // Unboxed here; doInBackground always returns a non-null Boolean, so this cannot
            // throw.
            if (param)
            {
                // In this task mToName is still the all-people label.
                Msg msg = new Msg(mToName, strContent);
                msgList.add(msg);

                msgAdapter.notifyDataSetChanged();

                // 将listview定位到最后一行
                msgListview.setSelection(msgList.size());

                // 清空输入框中的内容
                inputText.setText("");
            } else
            {
                Utils.showTips(EMeetingAPIHelper.getResponseMsg());
            }
        }
    }

    /**
     * Same flow as the send-all task, but it takes three parameters and sends to the single
     * contact's address.
     */
    private class InvokeSendMessageTask extends
            AsyncTask<String, Void, Boolean>
    {
        private String strContent = "";

        @Override
        protected Boolean doInBackground(String... params)
        {
            Boolean b = false;
            if (!EMeetingAPIHelper.getJSessionID().equals(""))
            {
                String strMeetingId = params[0];
                String strAddr = params[1];
                strContent = params[2];
                try
                {
                    b = EMeetingAPIHelper.sendMessageTo(strMeetingId, strAddr,
                            strContent);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            } else
            {
                EMeetingAPIHelper.setResponseMsg(getString(R.string.err_not_login));
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean param)
        {
            if (param)
            {
                // The row is labelled with the contact's name held in mToName.
                Msg msg = new Msg(mToName, strContent);
                msgList.add(msg);

                msgAdapter.notifyDataSetChanged();

                // 将listview定位到最后一行
                msgListview.setSelection(msgList.size());

                // 清空输入框中的内容
                inputText.setText("");
            } else
            {
                Utils.showTips(EMeetingAPIHelper.getResponseMsg());
            }
        }
    }
}
