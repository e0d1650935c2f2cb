/*
 * Collects FingerBean entries in insertion order in one list. addFingerBean appends and clear
 * empties the list. getAllList returns the field itself rather than a copy, so changes made
 * through it reach this holder.
 */
package com.belbevio.smartbabycat.utils;

import com.belbevio.smartbabycat.bean.FingerBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于保存第一次和第二次，直至第三次四次获取到的指纹
 */
public class FingerUtil {
	//用于保存用于匹配的指纹，分别为一级，二级和三级指纹
	private List<FingerBean> allList = new ArrayList<FingerBean>();
	
	/**
	 * 加入一个指纹到集合中
	 * @param fingerBean
	 */
	public void addFingerBean(FingerBean fingerBean){
		allList.add(fingerBean);
	}

	public List<FingerBean> getAllList() {
		return allList;
	}
	
	public void clear(){
		allList.clear();
	}
	
	
}
