package com.belbevio.smartbabycat.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.belbevio.smartbabycat.R;

/**
 * 声音辅助类
 * 构造时即调用init，加载提示音
 */
public class RingUtils {
	private SoundPool soundPool;
	/**
	 * Stream started by the last play(); 0 until then, which pause() and stop() ignore.
	 */
	private int streamId;

	public RingUtils(Context context) {
		init(context);
	}

	public void init(Context context) {
		soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		soundPool.load(context, R.raw.warning, 1);
	}

	public void play() {
        // Sound ID 1 is the first sound loaded; a play call before loading finishes gives no
        // sound.
        streamId = soundPool.play(1, 1, 1, 0, 0, 1);
	}

	/**
	 * 暂停play()开始的声音
	 */
	public void pause() {
		soundPool.pause(streamId);
	}

	/**
	 * 停止play()开始的声音
	 */
	public void stop() {
		soundPool.stop(streamId);
	}
	
}
