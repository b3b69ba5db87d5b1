/*
 * Callback for a running byte count; FileDownloadAsyncTask passes one to CountingInputStream.
 */
package com.pelmenix.sipphone.netspeed;

public interface ProgressListener { 
    void transferred( long num ); 
}
