/*
 * Tests the main screen under Robolectric, with the app started through AppHost: settings saved
 * before launch must show as button pictures, and clicks must both store and repaint. The guide
 * test drives the stack through the bluebt button to the scan screen and back. AppHost.open builds
 * the scan screen from the intent main last started, and AppHost.close hands its result back to
 * main and resumes it. hasGuide walks the window's views to see whether a GuideView is still
 * attached.
 */
package com.belbevio.smartbabycat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belbevio.smartbabycat.activity.BluetoothScanActivity;
import com.belbevio.smartbabycat.guideview.GuideView;
import com.belbevio.smartbabycat.host.AppHost;
import com.belbevio.smartbabycat.utils.NormalSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The main screen, its saved settings and the first-run guide. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTest {

    @Test
    public void opensWithTheSavedSettingsShown() {
        NormalSettings settings = app().getmNormalSettings();
        // Saved before AppHost.start so the screen reads them as it is created.
        settings.saveSetting(NormalSettings.M_RING, false);
        settings.saveSetting(NormalSettings.M_DISTANCE, true);
        main = AppHost.start();
        // Lets 100 ms of main-looper time run so posted work finishes before the pictures and the
        // Bluetooth state text are read.
        AppHost.pass(100);

        assertEquals("main_ring", picture(main.get(), R.id.ringbt));
        assertEquals("main_vibraebtpress", picture(main.get(), R.id.vibratebt));
        assertEquals("main_securityclose", picture(main.get(), R.id.securitybt));
        assertEquals(main.get().getString(R.string.noconnect), ((TextView) main.get().findViewById(R.id.btstate)).getText());
    }

    @Test
    public void buttonsSaveAndRepaint() {
        main = AppHost.start();
        NormalSettings settings = app().getmNormalSettings();

        // Each button toggles its setting and its picture; a second round on ring and security
        // flips them back.
        click(main.get(), R.id.ringbt);
        click(main.get(), R.id.vibratebt);
        click(main.get(), R.id.securitybt);
        assertFalse(settings.getRing());
        assertFalse(settings.getVibrate());
        assertTrue(settings.getDistance());
        assertTrue(app().getOutDistanceWarningIgnore());
        assertEquals("main_ring", picture(main.get(), R.id.ringbt));
        assertEquals("main_vibrate", picture(main.get(), R.id.vibratebt));
        assertEquals("main_securityclose", picture(main.get(), R.id.securitybt));

        click(main.get(), R.id.ringbt);
        click(main.get(), R.id.securitybt);
        assertTrue(settings.getRing());
        assertFalse(settings.getDistance());
        assertEquals("main_ringpress", picture(main.get(), R.id.ringbt));
        assertEquals("main_security", picture(main.get(), R.id.securitybt));
    }

    @Test
    public void guideShowsUntilTheScanScreenHasOpened() {
        main = AppHost.start();
        assertTrue(hasGuide(main.get().getWindow().getDecorView()));

        click(main.get(), R.id.bluebt);
        ActivityController<BluetoothScanActivity> scan = AppHost.open(main, BluetoothScanActivity.class);
        // The back press sets result code 11, read here before close passes it down to main.
        scan.get().onBackPressed();
        assertEquals(11, shadowOf(scan.get()).getResultCode());
        AppHost.close(scan, main);
        assertFalse(hasGuide(main.get().getWindow().getDecorView()));

        // A fresh MainActivity stands for a relaunch; the guide stays hidden because its state
        // outlives the first screen.
        ActivityController<MainActivity> next = AppHost.start();
        assertFalse(hasGuide(next.get().getWindow().getDecorView()));
    }

    /**
     * Depth-first search of the view tree; true on the first GuideView found, false for a leaf
     * that is not one.
     */
    private static boolean hasGuide(View view) {
        if (view instanceof GuideView) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasGuide(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
