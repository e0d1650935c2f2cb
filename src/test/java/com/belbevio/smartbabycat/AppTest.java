package com.belbevio.smartbabycat;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.belbevio.smartbabycat.host.AppHost;
import com.belbevio.smartbabycat.host.Stroller;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the screen tests share: the stroller in range, the app started in its host, and a user's
 * taps.
 */
abstract class AppTest {
    Stroller stroller = new Stroller();
    ActivityController<MainActivity> main;

    BluetoothApplication app() {
        return BluetoothApplication.getInstance();
    }

    /** Starts the app with the stroller an earlier run saved, so it reconnects at start. */
    void startConnected() {
        app().getmNormalSettings().saveDeviceName(Stroller.NAME);
        app().getmNormalSettings().saveDeviceAddress(Stroller.ADDRESS);
        main = AppHost.start();
        AppHost.pass(2500);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        AppHost.pass(50);
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Taps a button of the dialog shown last. */
    static void clickDialog(int id) {
        latestDialog().findViewById(id).performClick();
        AppHost.pass(50);
    }

    static Dialog dialogTitled(String title) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView tv = (TextView) dialog.findViewById(R.id.tvTitle);
            if (tv != null && title.contentEquals(tv.getText())) {
                return dialog;
            }
        }
        return null;
    }

    static String dialogTitle() {
        return ((TextView) latestDialog().findViewById(R.id.tvTitle)).getText().toString();
    }

    static String picture(Activity activity, int id) {
        return AppHost.picture(activity.findViewById(id).getBackground());
    }
}
