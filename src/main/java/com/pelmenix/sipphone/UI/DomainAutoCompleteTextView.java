/*
 * After every edit it rebuilds the suggestion adapter with at most one entry: the text up to and
 * including the first '@', followed by the current SIP domain from the application. With a
 * threshold of one, the list can open after a single character.
 */
package com.pelmenix.sipphone.UI;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.pelmenix.sipphone.MyApplication;

import java.util.ArrayList;

/** An address field that, once "@" is typed, offers the current SIP domain to complete it. */
public class DomainAutoCompleteTextView extends AutoCompleteTextView {

	public DomainAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setThreshold(1);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				int at = text.indexOf('@');
				ArrayList<String> options = new ArrayList<String>();
				// Without an '@', an application instance or a domain, the list stays empty. For
				// example, "alice@ex" with domain d offers "alice@d".
				if (at >= 0 && MyApplication.getInstance() != null && MyApplication.getInstance().mConnInfo.getSipDomain() != null) {
					options.add(text.substring(0, at + 1) + MyApplication.getInstance().mConnInfo.getSipDomain());
				}
				setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_dropdown_item_1line, options));
			}
		});
	}
}
