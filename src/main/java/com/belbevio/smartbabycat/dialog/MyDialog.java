package com.belbevio.smartbabycat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Dialog with the given theme whose whole content is the given view. Used by the tip, warning,
 * disconnect and out-of-distance dialogs.
 */
public class MyDialog extends Dialog {

    /**
     * @param width  window width in pixels; 0 keeps the theme's size (wrap content for a floating
     *               dialog theme)
     * @param height window height in pixels; 0 likewise
     * @param layout the content view
     * @param style  theme resource for the dialog window
     */
    public MyDialog(Context context, int width, int height, View layout, int style) {
        super(context, style);
        setContentView(layout);

        if (width > 0 || height > 0) {
            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            if (width > 0) {
                params.width = width;
            }
            if (height > 0) {
                params.height = height;
            }
            window.setAttributes(params);
        }
    }
}
