/*
 * Fixed pair of recipient name and message text, one row of the sent-message list shown by the
 * message log.
 */
package com.pelmenix.sipphone.sendmessage;

public class Msg
{
    private String mContent;
    private String mToName;

    public Msg(String toName, String content)
    {
        this.mContent = content;
        this.mToName = toName;
    }

    public String getContent()
    {
        return mContent;
    }

    public String getToName()
    {
        return mToName;
    }
}
