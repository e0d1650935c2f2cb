package com.belbevio.smartbabycat.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.belbevio.smartbabycat.R;

/**
 * 声音辅助类
 * 使用时，先init
 */
public class RingUtil {
	private SoundPool soundPool;

	public void init(Context context) {
		soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		soundPool.load(context, R.raw.warning, 1);
	}

	public void play() {
        // Sound ID 1 is the first sound loaded; a play call before loading finishes gives no
        // sound.
        soundPool.play(1, 1, 1, 0, 0, 1);
	}
	
}
