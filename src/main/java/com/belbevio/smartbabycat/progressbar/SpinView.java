/*
 * Spins an image in 30-degree steps by posting a runnable on the view's own queue. Each run
 * advances the angle, invalidates the view and posts itself again. onDraw rotates the canvas about
 * the centre before the image is drawn. The loop starts on attach and ends on detach.
 */
package com.belbevio.smartbabycat.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ImageView;

import com.belbevio.smartbabycat.R;

/**
 * 旋转的加载图标：显示R.drawable.spinview，每帧转30度
 * 只在附着到窗口期间转动
 */
public class SpinView extends ImageView {

	private float mRotateDegrees;
	/**
	 * 每帧间隔：速度为1时1000/12=83ms，12帧即一秒转一圈
	 */
	private int mFrameTime = 1000 / 12;
	private boolean mNeedToUpdateView;
	private Runnable mUpdateViewRunnable = new Runnable() {
		@Override
		public void run() {
			// The modulo keeps the angle between 0 and 330.
			mRotateDegrees = (mRotateDegrees + 30) % 360;
			invalidate();
			// Once detach has cleared the flag, the runnable stops posting itself.
			if (mNeedToUpdateView) {
				postDelayed(this, mFrameTime);
			}
		}
	};

	public SpinView(Context context) {
		super(context);
		setImageResource(R.drawable.spinview);
	}

	/**
	 * 设置转动速度，1为每83ms转一步，越大越快
	 * @param scale
	 */
	public void setAnimationSpeed(float scale) {
		// 1000/12 is integer division and gives 83, which is then divided by scale: scale 2 gives
		// 41.5, cut to 41ms.
		mFrameTime = (int) (1000 / 12 / scale);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Rotating before super.onDraw turns the drawn image, not the view's bounds.
		canvas.rotate(mRotateDegrees, getWidth() / 2, getHeight() / 2);
		super.onDraw(canvas);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mNeedToUpdateView = true;
		post(mUpdateViewRunnable);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Clearing the flag and removing the pending runnable together end the loop, even when a
		// run is already queued.
		mNeedToUpdateView = false;
		removeCallbacks(mUpdateViewRunnable);
		super.onDetachedFromWindow();
	}
}
