/*
 * Screen that runs a hop-by-hop reachability probe on a background AsyncTask and lists each hop as
 * soon as it arrives. The host is the host part of the API server address, parsed as a URI.
 * doInBackground publishes one TracerouteContainer per attempt. onProgressUpdate appends it to the
 * list the adapter shows, and onPostExecute enables the start button again. Any view other than
 * start closes the screen.
 */
package com.pelmenix.sipphone;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.pelmenix.sipphone.util.TracerouteContainer;
import com.pelmenix.sipphone.util.Utils;

import java.net.InetAddress;
import java.util.ArrayList;

/**
 * Traceroute to the current server: a probe with a growing time-to-live per hop, until the server
 * answers or 30 hops have passed. A hop that does not answer is listed with "*".
 */
public class TraceActivity extends Activity implements View.OnClickListener {
	private static final int MAX_HOPS = 30;
	private static final int TIMEOUT_MILLIS = 1000;
	/**
	 * Backing list of the adapter. It is changed only on the main thread, in onClick and
	 * onProgressUpdate, and each change is followed by notifyDataSetChanged.
	 */
	private final ArrayList<TracerouteContainer> hops = new ArrayList<TracerouteContainer>();
	private ArrayAdapter<TracerouteContainer> adapter;
	private Button startButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Utils.showTransparentStatusbar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trace);
		findViewById(R.id.trace_returnImage).setOnClickListener(this);
		findViewById(R.id.trace_returnText).setOnClickListener(this);
		adapter = new ArrayAdapter<TracerouteContainer>(this, android.R.layout.simple_list_item_1, hops);
		((ListView) findViewById(R.id.trace_list)).setAdapter(adapter);
		startButton = (Button) findViewById(R.id.trace_start);
		startButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.trace_start) {
			finish();
			return;
		}
		startButton.setEnabled(false);
		// Drops the previous run's rows before a new run starts adding its own.
		hops.clear();
		adapter.notifyDataSetChanged();
		final String host = Uri.parse(((MyApplication) getApplicationContext()).mConnInfo.getApiServer()).getHost();
		new AsyncTask<Void, TracerouteContainer, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					InetAddress target = InetAddress.getByName(host);
					for (int ttl = 1; ttl <= MAX_HOPS; ttl++) {
						long start = System.nanoTime();
						// The ttl argument caps how many hops the probe may take, so the first ttl
						// that reaches the target ends the loop. A ttl that does not reach it is
						// listed as "*" with the time spent waiting, up to the 1000 ms timeout.
						boolean reached = target.isReachable(null, ttl, TIMEOUT_MILLIS);
						float ms = (System.nanoTime() - start) / 1000000f;
						publishProgress(new TracerouteContainer(reached ? host : "*", reached ? target.getHostAddress() : "*", ms, reached));
						if (reached) {
							break;
						}
					}
				} catch (Exception e) {
					// A failed name lookup or any error in probing ends the run with a single row
					// that has "?" as the address and 0 ms.
					publishProgress(new TracerouteContainer(host, "?", 0, false));
				}
				return null;
			}

			@Override
			protected void onProgressUpdate(TracerouteContainer... values) {
				hops.add(values[0]);
				adapter.notifyDataSetChanged();
			}

			@Override
			protected void onPostExecute(Void result) {
				startButton.setEnabled(true);
			}
		}.execute();
	}
}
