/*
 * Sets up app-wide state at process start. It stores the application context in a static field and
 * starts Bugly crash reporting, allowing uploads only from the process whose name matches the
 * package or cannot be read. TimeOut uses the stored context, so it works only after onCreate has
 * run.
 */
package com.quaranix.android.car.maintain.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quaranix.android.car.maintain.database.Basic;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class MyApplication extends Application {

    public static StringBuilder payloadData = new StringBuilder();
    public static String Cid="";
    public static int index = 0;
    public static boolean isRefreshMessage = false;
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        initBugly();

    }
    public static void TimeOut(){
    	// Only a response_id of "2" leads back to MainFragmentTabActivity; any other value does
    	// nothing.
    	if (Basic.response_id.equals("2")) {
    		System.out.println("-----------登录超时，请重新登录-------------");
		    Intent intent = new Intent(context, MainFragmentTabActivity.class);
			// Starting an activity from the application context rather than from an Activity needs
			// FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		
	}
    
    private void initBugly() {
        Context context = getApplicationContext();
        // 获取当前包名
        String packageName = context.getPackageName();
        // 获取当前进程名
        String processName = getProcessName(android.os.Process.myPid());
        // 设置是否为上报进程
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        // 初始化Bugly
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", true, strategy);
    }

    /**
     * Reads the first line of /proc/<pid>/cmdline, which holds the process name followed by NUL
     * bytes. trim removes those bytes because it strips every character up to U+0020. Returns null
     * when the file cannot be read.
     */
    private static String getProcessName(int pid) {
        String processName = null;
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            processName = in.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}
