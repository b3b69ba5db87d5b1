/*
 * Screen that downloads from the server's download address when the start button is tapped, and
 * shows the running rate and the final rate. The start button stays disabled while a download task
 * runs and is enabled again once the task posts its result. Any other clicked view, such as the
 * two return controls, closes the screen. The address is read from the application's connection
 * info, both for the label and for each run.
 */
package com.pelmenix.sipphone;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelmenix.sipphone.netspeed.FileDownloadAsyncTask;
import com.pelmenix.sipphone.util.Utils;

import java.util.Locale;

/** Measures the download speed from the current server's download address. */
public class SpeedTestActivity extends Activity implements View.OnClickListener {
	private TextView currentText;
	private TextView resultText;
	private Button startButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Utils.showTransparentStatusbar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_speedtest);
		findViewById(R.id.speedtest_returnImage).setOnClickListener(this);
		findViewById(R.id.speedtest_returnText).setOnClickListener(this);
		((TextView) findViewById(R.id.speedtest_server)).setText(getDownloadUrl());
		currentText = (TextView) findViewById(R.id.speedtest_current);
		resultText = (TextView) findViewById(R.id.speedtest_result);
		startButton = (Button) findViewById(R.id.speedtest_start);
		startButton.setOnClickListener(this);
	}

	private String getDownloadUrl() {
		return ((MyApplication) getApplicationContext()).mConnInfo.getDownloadServer();
	}

	/**
	 * Turns bytes per second into kilobytes with one decimal, e.g. 153600 gives 150.0; Locale.ROOT
	 * keeps the decimal mark a dot on every device.
	 */
	private static String rate(long bytesPerSecond) {
		return String.format(Locale.ROOT, "%.1f", bytesPerSecond / 1024.0);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.speedtest_start) {
			startButton.setEnabled(false);
			resultText.setText(R.string.str_speedtest_testing);
			new FileDownloadAsyncTask() {
				@Override
				protected void onProgressUpdate(Long... values) {
					// values[0] is the latest rate from the task, in bytes per second.
					currentText.setText(getString(R.string.str_speedtest_rate, rate(values[0])));
				}

				@Override
				protected void onPostExecute(Long result) {
					// A result of zero or less is shown as the failed message instead of a rate.
					resultText.setText(result > 0 ? getString(R.string.str_speedtest_result, rate(result))
							: getString(R.string.str_speedtest_failed));
					startButton.setEnabled(true);
				}
			}.execute(getDownloadUrl());
		} else {
			finish();
		}
	}
}
