package com.belbevio.smartbabycat.progressbar;

import android.content.Context;

/**
 * 尺寸换算辅助类
 */
public class Helper {

	/**
	 * dp转px，四舍五入
	 * @param dp
	 * @param context
	 * @return
	 */
	public static int dpToPixel(float dp, Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}
}
