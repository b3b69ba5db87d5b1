/*
 * Background service that keeps an ongoing status-bar notification in step with the app's state
 * and refreshes the meeting server session at intervals. onCreate schedules two self-reposting
 * runnables on handlers: every 3000 ms one checks whether this app's process is in the foreground
 * and shows or removes the notification, and every ten minutes the other starts a KeepSessionTask.
 * onDestroy removes both pending runnables. Bound clients reach the service instance through
 * MyBinder.
 */
package com.pelmenix.sipphone.service;

import a_vcard.android.util.Log;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.pelmenix.sipphone.EMeetingAPIHelper;
import com.pelmenix.sipphone.MainActivity;
import com.pelmenix.sipphone.MyApplication;
import com.pelmenix.sipphone.R;

import java.util.List;

public class SipService extends Service {

    /**
     * One id shared by setNotify and cancelNotification, so each repost replaces the same
     * notification and cancel removes it.
     */
    static int NOTIFY_ID = 20150301;


    private MyBinder myBinder = new MyBinder();

    /**
     * myApp, activityManager and packageName are set only on the first run of the icon task, not
     * in onCreate; until then cancelNotification does nothing, and isAppOnForeground or
     * isServiceRunning would dereference a null activityManager.
     */
    MyApplication myApp;
    private Handler mPeriodKeepIconHandler;
    private Runnable doPeriodIconTask;
    private ActivityManager activityManager;
    private String packageName;
    /**
     * Milliseconds between notification checks.
     */
    private final int PERIOD_KEEPICON_TIMEOUT = 3000;
    /**
     * 10 * 60 * 1000 = 600000 ms, so ten minutes between session refreshes.
     */
    private final int PERIOD_KEEPSESSION_TIMEOUT = 10 * 60 * 1000;
    private Handler mPeriodKeepSessionHandler;
    private Runnable doPeriodTouchTask;

    public SipService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Built on the thread running onCreate, which for a service is the main thread, so both
        // runnables and the notification work run there.
        mPeriodKeepIconHandler = new Handler();

        doPeriodIconTask = new Runnable() {
            @Override
            public void run() {

                myApp = (MyApplication) getApplicationContext();
                activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                packageName = getPackageName();
                // Any exception is printed and does not skip the repost below, so one failed tick
                // does not end the cycle.
                try
                {
                    // 应用程序在前台时，不需要显示通知
                    if (isAppOnForeground())
                    {
                        // 取消显示的通知
                        cancelNotification();
                    } else
                    { //后台
                        if (myApp != null)
                        {
                            // The notification is shown only when the app is in the background and
                            // SIP is logged in, with the user's address in its text; every other
                            // case cancels it.
                            if (myApp.isSIPLogined())
                            {
                                setNotify(getString(R.string.app_name),
                                        getString(R.string.app_notify_runing_logon, myApp.mUserInfo.getUserAddress()));
                            } else
                            {
                                // 取消显示的通知
                                cancelNotification();
                            }
                        } else
                        {
                            // 取消显示的通知
                            cancelNotification();
                        }
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

                // Reposting at the end keeps the check running every 3000 ms until onDestroy
                // removes the callback.
                mPeriodKeepIconHandler.postDelayed(doPeriodIconTask, PERIOD_KEEPICON_TIMEOUT);
            }
        };

        // The first check runs 3000 ms after creation.
        mPeriodKeepIconHandler.postDelayed(doPeriodIconTask, PERIOD_KEEPICON_TIMEOUT);

        mPeriodKeepSessionHandler = new Handler();

        doPeriodTouchTask = new Runnable()
        {
            @Override
            public void run()
            {

                // The network call runs off the main thread in the task; the next refresh is
                // scheduled whatever its result.
                new KeepSessionTask().execute();
                mPeriodKeepSessionHandler.postDelayed(doPeriodTouchTask, PERIOD_KEEPSESSION_TIMEOUT);
            }
        };

        // The first refresh comes after ten minutes, not at start-up.
        mPeriodKeepSessionHandler.postDelayed(doPeriodTouchTask, PERIOD_KEEPSESSION_TIMEOUT);
    }

    private class KeepSessionTask extends AsyncTask<String, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(String... params)
        {
            Boolean b = false;
            // With no session id nothing is sent and false is returned.
            if (!EMeetingAPIHelper.getJSessionID().equals(""))
            {
                b = EMeetingAPIHelper.keepSession();
            }
            return b;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return myBinder;
    }
    /**
     * Local binder: clients in the same process cast the IBinder to MyBinder and call
     * getSipService to get this instance directly.
     */
    public class MyBinder extends Binder {

        public SipService getSipService() {
            // 返回一个Service对象
            return SipService.this;
        }
    }


    @Override
    public void onDestroy()
    {
        try
        {
            // Removing the callbacks stops further ticks; a KeepSessionTask already running is not
            // cancelled.
            Log.i("CCI", "停止周期刷新会话和app图标");
            mPeriodKeepIconHandler.removeCallbacks(doPeriodIconTask);
            mPeriodKeepSessionHandler.removeCallbacks(doPeriodTouchTask);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /*******************************************
     * 隐藏通知功能
     *******************************************/
    public void cancelNotification()
    {
        try
        {
            if (myApp != null)
            {
                if (myApp.getSystemService(Context.NOTIFICATION_SERVICE) != null)
                {
                    NotificationManager mNotificationManager = (NotificationManager) myApp
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotificationManager.cancel(NOTIFY_ID);
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /*******************************************
     * 显示通知
     *
     * @param title
     *            标题
     * @param content
     *            内容
     *******************************************/
    private void setNotify(String title, String content)
    {

        // Builds on myApp, so this must only run after the icon task has set it, as the background
        // branch does.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(myApp);

        mBuilder.setContentTitle(title);
        mBuilder.setContentText(content);

        mBuilder.setSmallIcon(R.drawable.icon);
        // Ongoing and not auto-cancelled, the notification stays until cancelNotification removes
        // it.
        mBuilder.setAutoCancel(false);
        // 常驻标题栏
        mBuilder.setOngoing(true);
        // 设置该通知优先级
        mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

        // A MAIN/LAUNCHER intent for MainActivity, so tapping the notification opens the app as
        // its launcher icon would.
        Intent it = new Intent(myApp, MainActivity.class);
        it.setAction(Intent.ACTION_MAIN);
        it.addCategory(Intent.CATEGORY_LAUNCHER);

        // Request code 0 with FLAG_UPDATE_CURRENT keeps one PendingIntent across the 3-second
        // reposts, updating it instead of creating new ones.
        PendingIntent pendIntent = PendingIntent.getActivity(myApp,
                0, it, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendIntent);

        NotificationManager mNotificationManager = (NotificationManager) myApp.getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.notify(NOTIFY_ID, mBuilder.build());

    }
    /*******************************************
     * 判断程序是否在前台运行
     *
     * @return 是否在前台运行
     *******************************************/
    public boolean isAppOnForeground()
    {
        // Returns a list of application processes that are running on the
        // device

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // A null process list is treated as background.
        if (appProcesses == null)
            return false;

        // True only for a process named exactly as the package with IMPORTANCE_FOREGROUND; a
        // process with any other name never counts.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses)
        {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
            {
                return true;
            }
        }
        return false;
    }
    /**
     * 检查服务是否已经在运行
     *
     * @param className 事先定义好的service类名
     * @return true 如果服务已经启动<br/>
     *         false 如果服务已经停止
     */
    public boolean isServiceRunning(String className)
    {
        boolean bIsRunning = false;
        // 获取服务的管理器
        // 获取正在运行的服务
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                .getRunningServices(30);
        if (serviceList == null || serviceList.size() <= 0)
        {
            return false;
        }
        for (ActivityManager.RunningServiceInfo serviceInfo : serviceList)
        {
            // 得到当前服务的全路径
            String mName = serviceInfo.service.getClassName();
            // 如果该服务获取在运行中
            if (mName.equals(className))
            {
                bIsRunning = true;
                break;
            }
        }
        return bIsRunning;
    }
}
