/*
 * Wraps one SharedPreferences store. It holds four boolean feature flags chosen by a selector, a
 * day counter, names for fingers 1 to 3, an RSSI value, the Bluetooth device name and address, and
 * three weights. Every write uses commit, so the value is stored before the method returns.
 */
package com.belbevio.smartbabycat.utils;

import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NormalSettings {

	/**
	 * The only store behind every key read or written here.
	 */
	SharedPreferences mSettings;
	/**
	 * These selectors are public static but not final, and saveSetting compares against whatever
	 * values they hold at the time of the call.
	 */
	public static int M_FIRST = 0;// first
	public static int M_VIBRATE = 1;
	public static int M_RING = 2;
	public static int M_DISTANCE = 3;
	/**
	 * @param settings
	 */
	public NormalSettings(SharedPreferences settings) {
		this.mSettings = settings;
	}

	/**
	 * 保存是否打开震动、蜂鸣器、超距离蜂鸣功能与first标记
	 * @param maintain
	 * @param data
	 */
	public void saveSetting(int maintain, boolean data) {
		SharedPreferences.Editor editor = mSettings.edit();

		// A selector that matches no constant puts nothing, and the commit below then writes no
		// change.
		if (maintain == M_FIRST) {
			editor.putBoolean("first", data);
		} else if (maintain == M_VIBRATE) {
			editor.putBoolean("vibrate", data);
		} else if (maintain == M_RING) {
			editor.putBoolean("ring", data);
		} else if (maintain == M_DISTANCE) {
			editor.putBoolean("distance", data);
		}

		editor.commit();
	}

	/**
	 * 获取first标记
	 * @return
	 */
	public boolean getFist() {
		// Defaults to false, so this is true only after saveSetting(M_FIRST, true).
		return mSettings.getBoolean("first", false);
	}
	
	/**
	 * 获取是否打开震动功能
	 * @return
	 */
	public boolean getVibrate() {
		// Vibration and ring default to on; first and distance default to off.
		return mSettings.getBoolean("vibrate", true);
	}

	/**
	 * 获取是否打开蜂鸣器功能
	 * @return
	 */
	public boolean getRing() {
		return mSettings.getBoolean("ring", true);
	}
	
	/**
	 * 获取是否打开超距离蜂鸣功能
	 * @return
	 */
	public boolean getDistance() {
		return mSettings.getBoolean("distance", false);
	}

	/**
	 * 获取当前用户使用天数，新的一天加一
	 * @return
	 */
	public int getDate() {
		// Counts the days on which this method is called, not the days elapsed. On the first call
		// "datetime" is null and differs from today, so the count goes from 0 to 1. Further calls
		// the same day return 1. The next call on any later day returns 2, even if days were
		// skipped.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());
		String nowTime = formatter.format(curDate);

		int date = mSettings.getInt("date", 0);
		String time = mSettings.getString("datetime", null);

		if (!nowTime.equals(time)) {
			date++;
			SharedPreferences.Editor editor = mSettings.edit();
			editor.putString("datetime", nowTime);
			editor.putInt("date", date);
			editor.commit();
		}
		// Re-reads after the commit, so the incremented value is returned.
		return mSettings.getInt("date", 0);
	}

	// 保存指纹名称
	public boolean saveFingerName(int m_finger, String value) {
		// Returns false only for an index outside 1 to 3; in that case the editor is dropped
		// without a commit.
		boolean issuccess = true;
		SharedPreferences.Editor editor = mSettings.edit();
		String fingerName = null;
		if (m_finger == 1) {
			fingerName = "firstFingerName";
		} else if (m_finger == 2) {
			fingerName = "secondFingerName";
		} else if (m_finger == 3) {
			fingerName = "thirdFingerName";
		}
		if(fingerName == null){
			issuccess = false;
		}else{
			editor.putString(fingerName, value);
			editor.commit();
		}
		return issuccess;
	}

	// 获取指纹名称
	public String getFingerName(int m_finger) {
		// Null for an index outside 1 to 3 or for a name never saved.
		String result = null;
		if (m_finger == 1) {
			result = mSettings.getString("firstFingerName", null);
		} else if (m_finger == 2) {
			result = mSettings.getString("secondFingerName", null);
		} else if (m_finger == 3) {
			result = mSettings.getString("thirdFingerName", null);
		}
		return result;
	}
	
	// 获取信号强度
	public int getRssi() {
		// -60 until saveRssi stores a value.
		return mSettings.getInt("rssi", -60);
	}
	
	// 保存信号强度
	public void saveRssi(int rssi) {
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putInt("rssi", rssi);
		editor.commit();
	}
	
	// 保存蓝牙设备名
	public void saveDeviceName(String value){
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putString("devicename", value);
		editor.commit();
	}
	
	// 保存蓝牙设备地址
	public void saveDeviceAddress(String value){
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putString("deviceadd", value);
		editor.commit();
	}

	// 获取蓝牙设备名
	public String getDeviceName() {
		return mSettings.getString("devicename", null);
	}
	
	// 获取蓝牙设备地址
	public String getDeviceAddress() {
		return mSettings.getString("deviceadd", null);
	}
	
	//保存三个指纹的重量
	public void saveWeight(int leftweight,int rightweight,int threeweight){
		// All three weights go out in one commit, so they are stored together.
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putInt("leftweight", leftweight);
		editor.putInt("rightweight", rightweight);
		editor.putInt("threeweight", threeweight);
		editor.commit();
	}
	
	//获取左指纹的重量
	public int getLeftweight(){
		// 0 until saveWeight has run; the same holds for the other two weights.
		return mSettings.getInt("leftweight",0);
	}
	
	//获取右指纹的重量
	public int getRightweight(){
		return mSettings.getInt("rightweight", 0);
	}
	
	//获取第三个指纹的重量
	public int getThreeweight(){
		return mSettings.getInt("threeweight",0);
	}
	
}
