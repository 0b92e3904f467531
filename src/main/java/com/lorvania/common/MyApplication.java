/*
 * Initializes the map SDK and then crash reporting once when the process starts, before any
 * component uses them, with isDebug as the crash reporter's switch.
 */
package com.lorvania.common;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;
import com.tencent.bugly.crashreport.CrashReport;

public class MyApplication extends Application {

    /**
     * 腾讯应用注册的ID
     */
    private String appId = "YOUR_BUGLY_APP_ID";
    /**
     * true表示在测试,false表示已经发布
     */
    private boolean isDebug = true;

    @Override
    public void onCreate() {
        super.onCreate();
        SDKInitializer.initialize(this);// 在使用 SDK 各组间之前初始化 context 信息，传入 ApplicationContext

        /**
         * 第三个参数为SDK调试模式开关，测试阶段建议设置为true，发布时设置为false
         */
        CrashReport.initCrashReport(getApplicationContext(), appId, isDebug);

    }

}
