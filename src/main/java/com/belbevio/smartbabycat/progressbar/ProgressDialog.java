/*
 * Supplies the body of a BaseProgressDialog: setContentView builds a SpinView at speed 1.0 and
 * sizes it to 40 by 40 dp, converted to pixels for the current context.
 */
package com.belbevio.smartbabycat.progressbar;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class ProgressDialog extends BaseProgressDialog {

	private SpinView mIndeterminateView;
	private static final float ANIMATE_SPEED = 1.0f;

	@Override
	protected View setContentView() {
		mIndeterminateView = new SpinView(getContext());
		mIndeterminateView.setAnimationSpeed(ANIMATE_SPEED);
		int width = Helper.dpToPixel(40, getContext());
		int height = Helper.dpToPixel(40, getContext());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,height);
		mIndeterminateView.setLayoutParams(lp);
		return mIndeterminateView;
	}

	public ProgressDialog(Context context) {
		super(context);
	}

	/**
	 * Works only after setContentView has run, because that method is the only place
	 * mIndeterminateView is assigned.
	 */
	public void setAnimationSpeed(int speed) {
		mIndeterminateView.setAnimationSpeed(speed);
	}
}
