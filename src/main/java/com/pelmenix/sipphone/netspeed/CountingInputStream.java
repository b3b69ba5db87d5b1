/*
 * Wraps a stream and, after each bulk read that returns bytes, reports the running byte count to
 * the ProgressListener, e.g. 4096 and then 8192.
 */
package com.pelmenix.sipphone.netspeed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Tells its listener the running total of bytes read. */
public class CountingInputStream extends FilterInputStream {
	private final ProgressListener listener;
	private long total;

	public CountingInputStream(InputStream in, ProgressListener listener) {
		super(in);
		this.listener = listener;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int n = super.read(b, off, len);
		// End of stream (-1) and zero-byte reads leave the total unchanged and do not call the
		// listener.
		if (n > 0) {
			total += n;
			listener.transferred(total);
		}
		return n;
	}
}
