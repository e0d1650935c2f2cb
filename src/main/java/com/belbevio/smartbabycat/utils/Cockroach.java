package com.belbevio.smartbabycat.utils;

/**
 * 异常捕捉辅助类
 * 本应用中没有地方安装捕捉器，这里只提供uninstall，恢复默认的未捕获异常处理
 */
public class Cockroach {

	/**
	 * The default handler in place when this class was loaded. The class loads on the first
	 * uninstall() call, so with no catcher installed this is whatever handler is current then.
	 */
	private static final Thread.UncaughtExceptionHandler sDefaultHandler =
			Thread.getDefaultUncaughtExceptionHandler();

	/**
	 * 卸载异常捕捉，之后未捕获的异常交回默认处理（通常结束进程）
	 */
	public static void uninstall() {
		Thread.setDefaultUncaughtExceptionHandler(sDefaultHandler);
	}
}
