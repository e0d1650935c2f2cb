package com.belbevio.smartbabycat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * Dialog with the given theme whose whole content is the given view. Used by the tip, warning,
 * disconnect and out-of-distance dialogs.
 */
public class MyDialog extends Dialog {

    /**
     * @param width  unused; callers pass 0 and the theme gives the size
     * @param height unused; callers pass 0
     * @param layout the content view
     * @param style  theme resource for the dialog window
     */
    public MyDialog(Context context, int width, int height, View layout, int style) {
        super(context, style);
        setContentView(layout);
    }
}
