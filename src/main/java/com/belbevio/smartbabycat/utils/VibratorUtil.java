/*
 * Drives the system vibrator: a repeating pattern or a single one-second buzz, skipped while the
 * application reports shutdown, and a cancel call.
 */
package com.belbevio.smartbabycat.utils;

import android.content.Context;
import android.os.Vibrator;

import com.belbevio.smartbabycat.BluetoothApplication;

/**
 * 震动辅助类
 */
public class VibratorUtil {
	private Vibrator vib;
	/**
	 * Durations in ms alternate off and on: 0 off, 2000 on, 2000 off, 2000 on. Repeat index 1
	 * loops from the first 2000 on until cancelled.
	 */
	private long[] pattern = { 0, 2000, 2000, 2000 };
	private Context context;
	
	public VibratorUtil(Context context){
		this.context = context;
		vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	/**
	 * 是否重复震荡
	 * @param isRepeat
	 */
	public void Vibrate(boolean isRepeat) {
		// While the application's shutdown flag is set, no vibration of either kind starts.
		if (BluetoothApplication.getInstance().getIsShutDown()){
			return;
		}
		if (isRepeat) {
			//开启重复震动
			vib.vibrate(pattern, 1);
		} else {
			//震动一秒
			vib.vibrate(1000);
		}
	}
	
	/**
	 * 停止震动
	 */
	public void stopVibrate(){
		if(vib != null){
			vib.cancel();//会关闭震动功能
		}
	}

}
