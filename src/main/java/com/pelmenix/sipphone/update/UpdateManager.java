/*
 * Checks a server for a newer app version in the background, then offers, downloads and installs
 * it on the UI side. The AsyncTask runs getServerVerCode off the main thread, which fills the
 * newVer* fields from the first entry of a JSON array. onPostExecute then compares the returned
 * code with the local one and picks a dialog. Choosing Update creates the progress dialog and
 * starts a plain thread that saves the APK into the app's files folder. That thread then posts
 * back through the handler to either install the APK or report failure.
 */
package com.pelmenix.sipphone.update;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.pelmenix.sipphone.R;
import com.pelmenix.sipphone.util.URLConnectionUtil;
import com.pelmenix.sipphone.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateManager extends AsyncTask<Void, Void, Integer>{

	private static final String TAG = "UPDATE";

	/**
	 * Created with no Looper argument, so it posts to the thread that constructs this object; down
	 * and downFailed rely on that being the UI thread because they cancel a dialog and start an
	 * activity.
	 */
	private Handler handler = new Handler();
	
	private int newVerCode = 0;
	private String newVerName = "";
	private String newApkName = "";
	private String newVerDesc = "";
	private boolean forceUpdate = false;
	
	public ProgressDialog pBar;
	private Context context = null;
	/**
	 * When true, only a newer version produces a dialog, and both a failed check and the
	 * up-to-date case stay quiet.
	 */
	private boolean keepNoNewSilent = false;

	public UpdateManager(Context context){
		this.context = context;
		keepNoNewSilent = false;
	}
	
	public UpdateManager(Context context, boolean keepsilent){
		this.context = context;
		keepNoNewSilent = keepsilent;
	}
	
	// 获取服务器端版本 并判断是否需要更新
	private boolean getServerVerCode(){
		// Stays true when the array is empty; newVerCode then keeps 0, doInBackground returns 0,
		// and onPostExecute treats it as no newer version.
		boolean result = true;
		try {
            String sCheckVerUrl = UpdateConfig.getUpdateServer() + UpdateConfig.getUpdateVerJson();
            HttpURLConnection conn = URLConnectionUtil.createGETUrlConnection(sCheckVerUrl);
            conn.connect();
            // Any status other than 200 counts as a failed check.
            if(conn.getResponseCode() == 200){
            	InputStream inStream = conn.getInputStream();
            	String verjson = URLConnectionUtil.convertInputStreamToString(inStream);
            	JSONArray array = new JSONArray(verjson);
            	if(array.length() > 0){
            		JSONObject obj = array.getJSONObject(0);
            		try{
            			// verCode arrives as a string; a missing key or non-numeric text lands in
            			// the catch below, which resets every field and makes doInBackground
            			// return -1.
            			newVerCode = Integer.parseInt(obj.getString("verCode"));
            			newVerName = obj.getString("verName");
            			newApkName = obj.getString("apkname");
            			newVerDesc = obj.getString("verDesc");
            			// Only the exact string "1" forces the update; any other value leaves it
            			// optional.
            			forceUpdate = "1".equals(obj.getString("force"));
            		}catch(Exception e) {
            			newVerCode = -1;
            			newVerName = "";
            			newApkName = "";
            			newVerDesc = "";
            			forceUpdate = false;
            			result = false;
            		}
            	}
            } else {
            	result = false;
            }
		} catch (Exception e) {
			Log.e(TAG, "version check failed", e);
			result = false;
		}
		return result;
	}
	
    // 显示当前已经是最新版
    private void showNoNewVersion() {  
    	int verCode = UpdateConfig.getLocalVerCode(context);
    	String verName = UpdateConfig.getLocalVerName(context);
    	StringBuffer sb = new StringBuffer();  
        sb.append(context.getString(R.string.str_update_currver));  
        sb.append(verName);  
        sb.append("/");
        sb.append(verCode);
        sb.append(context.getString(R.string.str_update_isnewest));
        
        // The OK button does nothing beyond the default dismissal.
        Dialog dialog = new AlertDialog.Builder(context).setTitle(context.getString(R.string.str_check_update)).setMessage(sb.toString())  
                .setPositiveButton(context.getString(R.string.str_OK), new DialogInterface.OnClickListener() {  
                    public void onClick(DialogInterface dialog, int which) {  
                        // 点击“确定”按钮取消对话框  
                    }  
                }).create();// 创建  
        // 显示对话框  
        dialog.show();  
    } 
	
	// 提示更新版本必须更新,还可以选择更新还是不更新版本
	private void doNewVersionUpdate() {
		int verCode = UpdateConfig.getLocalVerCode(context);
		String verName = UpdateConfig.getLocalVerName(context);
		StringBuffer sb = new StringBuffer();
		sb.append(context.getString(R.string.str_update_currver));
		sb.append(verName);
		sb.append("/");
		sb.append(verCode);
		sb.append(context.getString(R.string.str_update_findnewver));
		sb.append(newVerName);
		sb.append("/");
		sb.append(newVerCode);
		sb.append(context.getString(R.string.str_update_updatecontent) + newVerDesc);
		// A forced update gets no Later button and cannot be cancelled with Back or an outside
		// tap, so Update is the only way out of the dialog.
		if(forceUpdate){
			sb.append(context.getString(R.string.str_update_mustupdate));
			sb.append(context.getString(R.string.str_update_clicktocontinue));
		}else{
			sb.append(context.getString(R.string.str_update_updateornot));
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(context.getString(R.string.str_check_update)).setMessage(sb.toString())
				// 更新
				.setPositiveButton(context.getString(R.string.str_update_update), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// pBar must exist before downFile runs, since downFile shows it at once
						// and the posted callbacks cancel it.
						pBar = new ProgressDialog(context);
						pBar.setTitle(context.getString(R.string.str_update_downloading));
						pBar.setMessage(context.getString(R.string.str_update_downloadwaiting));
						pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						downFile(newApkName);
					}
				});
		if(!forceUpdate){
			// 稍后更新
			builder.setNegativeButton(context.getString(R.string.str_update_dontupdate),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					});
		}
		Dialog noticeDialog = builder.create();
		if(forceUpdate)
			noticeDialog.setCancelable(false);
		noticeDialog.show();
	}
	
	/**
	 * url is the apkname value from the version JSON, used as a full address. The transfer runs on
	 * its own thread so the dialog click returns at once.
	 */
	void downFile(final String url) {
		pBar.show();
		new Thread() {
			public void run() {
				HttpURLConnection conn = null;
				InputStream is = null;
				FileOutputStream fileOutputStream = null;
				try {
					conn = URLConnectionUtil.createGETUrlConnection(url);
					conn.connect();
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						// 获取到文件的大小
						is = conn.getInputStream();
						long length = conn.getContentLength();
						if (is != null) {
							// In the app's own folder, where no other app can replace it; the
							// installer only needs to read it.
							File file = new File(context.getFilesDir(), UpdateConfig.getUpdateSaveApkName());
							// The name must match the one install reads, so both go through
							// UpdateConfig.getUpdateSaveApkName.
							fileOutputStream = new FileOutputStream(file);
							file.setReadable(true, false);

							byte[] buf = new byte[1024];
							int ch = -1;
							// Copies in chunks of up to 1024 bytes, so a 3000-byte body needs at
							// least three reads.
							while ((ch = is.read(buf)) != -1) {
								fileOutputStream.write(buf, 0, ch);
							}
						}
						fileOutputStream.flush();
						if (fileOutputStream != null) {
							fileOutputStream.close();
						}
						// Success posts the install step and returns, so downFailed below is
						// reached only on a non-200 status or an exception.
						down();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs on every path, including after the early return, so the stream and
					// connection are always released.
					try {
						if (is != null) {
							is.close();
						}
						if (fileOutputStream != null) {
							fileOutputStream.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (conn != null) {
						conn.disconnect();
					}
				}
				downFailed();
			}
		}.start();
	}

	void downFailed() {
		// Posted to the handler's thread because the dialog and the tip must be handled on the UI
		// thread.
		handler.post(new Runnable() {
			public void run() {
				pBar.cancel();
				Utils.showTips(context.getString(R.string.str_update_downloadfailed));
			}
		});
	}

	void down() {
		handler.post(new Runnable() {
			public void run() {
				pBar.cancel();
				install();
			}
		});
	}

	/**
	 * Opens the saved file with the APK MIME type so the system package installer takes over.
	 */
	void install() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(context.getFilesDir(), UpdateConfig.getUpdateSaveApkName())),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * Runs on a background thread, since Android does not allow network calls on the main thread.
	 */
	@Override
	protected Integer doInBackground(Void... params) {
		// -1 when the check failed
		return getServerVerCode() ? newVerCode : -1;
	}

	/**
	 * Runs on the UI thread. With a local code of 12, a result of 13 opens the update prompt, -1
	 * shows the check-failed tip, and 0 to 12 show the up-to-date dialog; the last two appear only
	 * when not silent.
	 */
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// 版本判断
		int vercode = UpdateConfig.getLocalVerCode(context);
		if (result > vercode) {
			doNewVersionUpdate();
		} else if (result < 0) {
			if(!keepNoNewSilent)
				Utils.showTips(context.getString(R.string.str_update_checkfailed));
		} else {
			if(!keepNoNewSilent)
				showNoNewVersion();
		}
	}

}
