/*
 * Measures download speed by fetching a URL with GET and timing how many bytes arrive.
 * doInBackground reads the body through a CountingInputStream whose listener publishes a running
 * bytes-per-second figure. It returns the average bytes per second for the whole task. The body is
 * buffered in memory and not returned, because only the byte count matters. The pre, post and
 * progress overrides only call AsyncTask's own versions.
 */
package com.pelmenix.sipphone.netspeed;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载实现类
 */
public class FileDownloadAsyncTask extends AsyncTask<String, Long, Long> {
    private static final int BUFFER_SIZE = 4 * 1024;
    private long size = 0;
    /**
     * Bytes copied so far; divided by the elapsed seconds to give the result.
     */
    private long read = 0;
    /**
     * Taken when the task object is created, so both the running and the final speed count time
     * from construction rather than from the start of doInBackground.
     */
    private long startTime = System.currentTimeMillis();
    private long endTime;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Long result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected Long doInBackground(String... params) {
        HttpURLConnection httpConn = null;
        // Only the first parameter is used, as the URL to fetch.
        String fileDownloadUrl = params[0];
        try{
            URL url=new URL(fileDownloadUrl);
            httpConn=(HttpURLConnection)url.openConnection();
            //连接超时时间
            httpConn.setConnectTimeout(10*1000);
            //设置是否读取输入流
            httpConn.setDoInput(true);
            //设置是否发送流
            httpConn.setDoOutput(false);
            //不使用缓存
            httpConn.setUseCaches(false);
            //使用 GET 方法
            httpConn.setRequestMethod("GET");
            //取得相应的状态代码 200s_OK  404:没有找到   500:服务器内部出错
            if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                //取得文件的总大小
                size = httpConn.getContentLength();
                //创建输入流
                InputStream inputStream=httpConn.getInputStream();
                //创建一个装饰类，用于获取进度
                CountingInputStream cis = new CountingInputStream(inputStream, new ProgressListener() {
                    @Override
                    public void transferred(long transferedbytes) { //transferedbytes就是已经从数据流中读取的字节数
                        Log.i("FileDownLoadAsyncTask","总字节数："+size+" 已下载字节数："+transferedbytes);
                        //在这里把速度发送到前台上去
                        long curTime= System.currentTimeMillis();
                        // Elapsed seconds since startTime; 2,000,000 bytes after 4 seconds
                        // publishes 500,000 bytes per second.
                        float interval=(curTime-startTime)/1000f;
                        publishProgress((long)(transferedbytes/interval));
                    }
                });

                // Read failures are caught here, so the bytes read before a failure still count
                // toward the returned speed.
                try{
                    ByteArrayOutputStream outStream=new ByteArrayOutputStream();
                    //直接输出到此输出流中，最佳方法就是读取到字节数组中
                    //创建缓冲区，每次读取4096个字节到缓冲区中
                    byte[] bufferBytes=new byte[BUFFER_SIZE];
                    //保存读取数据的长度
                    int len=-1;
                    //直接通过装饰类进行读取，获得读取每次数据的长度，然后读取一整块的数据输出到流中
                    while((len= cis.read(bufferBytes))!=-1){
                        outStream.write(bufferBytes, 0, len); //一块一块的输出到流中
                        read += len;
                    }
                    outStream.close();
                    inputStream.close();
                    cis.close();
                }
                catch(Exception ex){
                    ex.printStackTrace();
                }

            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        finally{
            // Runs after both success and failure, so the connection is released before the speed
            // is computed.
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
        endTime= System.currentTimeMillis();
        float interval=(endTime-startTime)/1000f;
        // Average bytes per second over the whole task, from the bytes actually read. If the
        // response is not 200, nothing is read and the result is 0. getContentLength returns -1
        // when no length is sent; that value only reaches the log.
        return interval<=0?0:(long)(read/interval);
    }
}
