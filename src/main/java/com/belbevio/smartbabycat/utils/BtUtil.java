/*
 * Holds one int weight reported from the Bluetooth hardware, read and written through a plain
 * getter and setter.
 */
package com.belbevio.smartbabycat.utils;

/**
 * 用于保存从蓝牙硬件获取到的体重
 *
 */
public class BtUtil {
	
	private int weightBaby;
	
	public int getWeightBaby() {
		return weightBaby;
	}
	public void setWeightBaby(int weightBaby) {
		this.weightBaby = weightBaby;
	}
	
	
}
