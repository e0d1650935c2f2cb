package com.belbevio.smartbabycat.host;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.belbevio.smartbabycat.MainActivity;
import com.belbevio.smartbabycat.R;
import com.belbevio.smartbabycat.activity.BluetoothScanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (see README): starts the app in its host, Robolectric, with the stroller
 * stand-in in range, prints the main screen, then connects the stroller from the scan screen as a
 * user would and prints the main screen again.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        new Stroller();
        ActivityController<MainActivity> main = AppHost.start();
        AppHost.pass(2500);
        System.out.println(AppHost.describe(main.get()));

        main.get().findViewById(R.id.bluebt).performClick();
        ActivityController<BluetoothScanActivity> scan = AppHost.open(main, BluetoothScanActivity.class);
        AppHost.pass(3500);
        System.out.println(AppHost.describe(scan.get()));
        ListView list = (ListView) scan.get().findViewById(R.id.list);
        list.getAdapter().getView(0, null, list).performClick();
        AppHost.pass(500);
        AppHost.close(scan, main);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView tip = (TextView) dialog.findViewById(R.id.tvTitle);
            if (tip != null) {
                System.out.println("dialog: " + tip.getText());
            }
        }
        AppHost.pass(4000);
        System.out.println(AppHost.describe(main.get()));
    }
}
