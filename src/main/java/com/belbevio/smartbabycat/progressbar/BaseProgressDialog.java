/*
 * Builds a borderless loading dialog on a transparent window. onCreate stacks the subclass's
 * indicator view above an optional white label, centred horizontally in a vertical layout. The
 * label is read only in onCreate, so it has to be set before the first show().
 */
package com.belbevio.smartbabycat.progressbar;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 加载对话框基类：无标题、透明背景，中间是子类给出的指示view，下方可显示一行文字
 */
public abstract class BaseProgressDialog extends Dialog {

	/**
	 * Null means no label row is added.
	 */
	private String mLabel;

	public BaseProgressDialog(Context context) {
		super(context);
	}

	/**
	 * 返回要显示的指示view。在onCreate中调用，即第一次show()时
	 */
	protected abstract View setContentView();

	/**
	 * 设置指示view下方的文字，不设置则不显示文字
	 * Read in onCreate, so set it before the first show().
	 * @param label
	 * @return this, for chaining after the constructor
	 */
	public BaseProgressDialog setLabel(String label) {
		mLabel = label;
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before the setContentView call at the end, because window features cannot be
		// requested once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		LinearLayout container = new LinearLayout(getContext());
		container.setOrientation(LinearLayout.VERTICAL);
		container.setGravity(Gravity.CENTER_HORIZONTAL);
		// Calls the abstract no-argument hook, not Dialog's setContentView(View) used below.
		container.addView(setContentView());

		if (mLabel != null) {
			TextView labelText = new TextView(getContext());
			labelText.setText(mLabel);
			labelText.setTextColor(Color.WHITE);
			// The top padding is 8dp: at density 2 that is 8*2+0.5 = 16.5, cut to 16px.
			labelText.setPadding(0, Helper.dpToPixel(8, getContext()), 0, 0);
			container.addView(labelText);
		}

		setContentView(container);
	}
}
