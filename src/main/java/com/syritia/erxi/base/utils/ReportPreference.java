/*
 * Keeps crash-report and behaviour-log bookkeeping in one private SharedPreferences file, reached
 * through a single lazily created instance. Each setter opens an editor, writes one key and calls
 * commit(), so the value is written synchronously before the call returns; each getter reads one
 * key and supplies its own default when the key is absent. The last upload count and time, the
 * behaviour-log window, switch and count, the crash flag, the versions and the device id are
 * independent keys, and the class keeps no state beyond the preferences handle.
 */
package com.syritia.erxi.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 数据收集实体类
 *
 */
public class ReportPreference
{
    private static final String PREFS_NAME = "report_pref";    

    /**
     * Keys inside the file; renaming one leaves values already saved under the old name unread, so
     * the matching getter falls back to its default.
     */
    private static final String CRASH_REPORT_VERSION = "crash_report_ver";
    private static final String SERVICE_STARTUP_VERSION = "service_startup_version";

    // 已经开始传输的数目
    private static final String LAST_UPLOAD_CRASH_FILE_COUNT = "last_upload_crash_file_count";
    private static final String LAST_UPLOAD_CRASH_FILE_TIME = "last_upload_crash_file_time";

    private static final String USRBEHAVIORLOG_REPORT_START_TIME = "usrbehaviorlog_report_start_time";
    private static final String USRBEHAVIORLOG_REPORT_END_TIME = "usrbehaviorlog_report_end_time";
    private static final String USRBEHAVIORLOG_SWITCH_ON = "usrbehaviorlog_switch_on";
    private static final String USRBEHAVIORLOG_ACCUMULATE_COUNT = "usrbehaviorlog_accumulate_count";

    private static final String DEVICE_ID = "device_id";
    private static final String CRASH_STATE = "crash_state"; 

    private final SharedPreferences mSharedPreferences;

    private static ReportPreference sReportPref;

    private ReportPreference(Context context)
    {
        // The application context is used so the long-lived singleton holds no reference to the
        // Activity or Service that first asked for it.
        mSharedPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME,
            Context.MODE_PRIVATE);
    }

    /**
     * Synchronized on the class, so two threads racing on first use still get one instance; only
     * the first caller's context is used and later arguments are ignored.
     */
    public synchronized static ReportPreference getInstanse(Context context)
    {
        if (null == sReportPref)
        {
            sReportPref = new ReportPreference(context);
        }

        return sReportPref;
    }
    public int getLastUploadCrashFileCount()
    {
        return mSharedPreferences.getInt(LAST_UPLOAD_CRASH_FILE_COUNT, 0);
    }

    public void setLastUploadCrashFileCount(int count)
    {
    	SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(LAST_UPLOAD_CRASH_FILE_COUNT, count);
        editor.commit();
    }

    public long getLastUploadCrashFileTime()
    {
        // Returns 0 until setLastUploadCrashFileTime has stored a value.
        return mSharedPreferences.getLong(LAST_UPLOAD_CRASH_FILE_TIME, 0);
    }
    
    public boolean getCrashState(){
    	// False until setCrashState(true) has been stored.
    	return mSharedPreferences.getBoolean(CRASH_STATE, false);
    }
    
    public void setCrashState(boolean flag){
    	SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(CRASH_STATE, flag);
        editor.commit();    	
    }

    public void setLastUploadCrashFileTime(long time)
    {
    	SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putLong(LAST_UPLOAD_CRASH_FILE_TIME, time);
        editor.commit();

    }

    public void setServiceStartupVersion(String ver)
    {
    	SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(SERVICE_STARTUP_VERSION,ver);
        editor.commit();
    }
    
    /**
     * 保存程序行为日志上传开始时间
     */
    public void putUsrBehaviorLogReportStartTime(long startTime)
    {
    	SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putLong(USRBEHAVIORLOG_REPORT_START_TIME, startTime);
        editor.commit();
    }

    /**
     * 获取程序行为日志上传开始时间
     */
    public long getUsrBehaviorLogReportStartTime() {
        return mSharedPreferences.getLong(USRBEHAVIORLOG_REPORT_START_TIME, 0);
    }
    
    /**
     * 保存程序行为日志上传结束时间
     */
    public void putUsrBehaviorLogReportEndTime(long endTime)
    {
    	SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putLong(USRBEHAVIORLOG_REPORT_END_TIME, endTime);
        editor.commit();
    }

    /**
     * 获取程序行为日志上传结束时间
     */
    public long getUsrBehaviorLogReportEndTime() {
        return mSharedPreferences.getLong(USRBEHAVIORLOG_REPORT_END_TIME, 0);
    }
    
    /**
     * 设置程序行为日志开关
     */
    public void setUsrBehaviorLogSwitchOn(boolean val)
    {
    	SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(USRBEHAVIORLOG_SWITCH_ON, val);
        editor.commit();
    }

    /**
     * 获取程序行为日志开关
     */
    public boolean getUsrBehaviorLogSwitchOn() {
        // Defaults to true, so the behaviour log counts as switched on until
        // setUsrBehaviorLogSwitchOn(false) has been stored.
        return mSharedPreferences.getBoolean(USRBEHAVIORLOG_SWITCH_ON, true);
    }
    
    /**
     * 设置程序行为日志记录数
     */
    public void putUsrBehaviorLogAccumulateCount(int value)
    {
    	SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(USRBEHAVIORLOG_ACCUMULATE_COUNT, value);
        editor.commit();
    }

    /**
     * 获取程序行为日志记录数
     */
    public int getUsrBehaviorLogAccumulateCount() {
        return mSharedPreferences.getInt(USRBEHAVIORLOG_ACCUMULATE_COUNT, 0);
    }

    /**
     * 保存版本信息
     */
    public void putCrashReportVersion(String ver)
    {
        // A null version is ignored, leaving the stored one unchanged.
        if (null != ver)
        {
        	String oriVer=getCrashReportVersion();
        	
        	// Writes only when the version differs, skipping a disk commit when the same version
        	// is saved again; on first use the default "0" is compared, so any other version such
        	// as "1.2" gets written.
        	if(!oriVer.equals(ver)){
	        	SharedPreferences.Editor editor = mSharedPreferences.edit();
	            editor.putString(CRASH_REPORT_VERSION, ver);
	            editor.commit();
        	}
        }
    }

    /**
     * 获取版本信息
     */
    public String getCrashReportVersion()
    {
    	// Returns "0" when no version was saved, which is what putCrashReportVersion compares
    	// against on first use.
    	return mSharedPreferences.getString(CRASH_REPORT_VERSION, "0");
    }
    
    public void putIMEI(String imei)
    {
        // Null is ignored, so an existing device id is kept.
        if (null != imei)
        {
        	SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString(DEVICE_ID,imei);
            editor.commit();
        }
    }
    
    public String getIMEI()
    {
    	// Returns the empty default, not null, when no id has been stored.
    	return mSharedPreferences.getString(DEVICE_ID, "");
    }
    
    
}
