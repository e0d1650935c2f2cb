package com.belbevio.smartbabycat.bean;

/**
 * 一个已登记的指纹：名称与它在设备中的位置（1到10）
 */
public class FingerBean {
	private String name;
	private int position;

	public FingerBean(String name, int position) {
		this.name = name;
		this.position = position;
	}

	public String getName() {
		return name;
	}

	/**
	 * Slot 1 to 10; FingerMangerActivity shows the name in that row.
	 */
	public int getPosition() {
		return position;
	}
}
