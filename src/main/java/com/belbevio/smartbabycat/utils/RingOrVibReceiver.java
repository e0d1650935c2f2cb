/*
 * On each broadcast it reads the boolean "type" extra, which defaults to false. It picks an alert
 * from the application's ring and vibrate flags, then wakes the screen for ten seconds. A true
 * type asks for repeating vibration and permits sound or flashlight; a false type gives only a
 * one-second vibration, and only when vibration is on.
 */
package com.belbevio.smartbabycat.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import com.belbevio.smartbabycat.BluetoothApplication;

/**
 * 控制震动与蜂鸣器
 * 该广播接收器控制蜂鸣器与震动器，type为true为重复震动，false为震动一秒
 * 收到广播时，唤醒屏幕
 */
public class RingOrVibReceiver extends BroadcastReceiver{
	
	public static final String ACTION = "com.belbevio.smartbabycat.ringorvib.action";
	public static final boolean REPEAT = true;
	public static final boolean NOREPEAT = false;
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		//获取通知类型
		boolean type = intent.getBooleanExtra("type", false);
		// Cases: both on means ring if type is true and vibrate either way; vibrate only means
		// vibrate; ring only means ring if type is true; neither means flashlight if type is true.
		if (BluetoothApplication.getInstance().getIsRing() && BluetoothApplication.getInstance().getIsVibrator()) {
			if (type) BluetoothApplication.getInstance().getRingUtils().play();
			BluetoothApplication.getInstance().getVibratorUtil().Vibrate(type);
		} else if (BluetoothApplication.getInstance().getIsVibrator()) {
			BluetoothApplication.getInstance().getVibratorUtil().Vibrate(type);
		} else if (BluetoothApplication.getInstance().getIsRing()) {
			if (type) BluetoothApplication.getInstance().getRingUtils().play();
		} else {
			if (type) BluetoothApplication.getInstance().getFlashlightUtil().shine();
		}
		
		//唤醒屏幕
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		// The ACQUIRE_CAUSES_WAKEUP flag makes acquiring the lock turn the screen on, not just
		// keep it on.
		final WakeLock mWakelock = pm.newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP, "target");

		// The handler is bound to the looper of the thread running onReceive, which is where the
		// release below runs.
		Handler handler = new Handler();
		mWakelock.acquire();
		// Each broadcast acquires its own lock and schedules its own release after 10 * 1000 =
		// 10,000 ms.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mWakelock.release();
			}
		},10 * 1000);
	}
	
	
}
