/*
 * Exercises the Bluetooth link: connecting from the scan screen and reconnecting at the next
 * start, a deliberate disconnect, a failed connection, quitting, and joining reply packets. Tests
 * start through AppHost, either fresh or with a saved stroller through startConnected. They drive
 * taps and stroller range changes, then check the service's connected flag, dialog titles, the
 * btstate text, saved settings and which services were stopped or unbound. The last test feeds raw
 * notifications and collects the FINGER_MESSAGE_MAIN broadcasts the service sends.
 */
package com.belbevio.smartbabycat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.belbevio.smartbabycat.activity.BluetoothScanActivity;
import com.belbevio.smartbabycat.host.AppHost;
import com.belbevio.smartbabycat.host.Stroller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Connecting, disconnecting, a failed connection and quitting. */
@RunWith(RobolectricTestRunner.class)
public class LinkTest extends AppTest {

    @Test
    public void connectsFromTheScanScreenAndAgainAtTheNextStart() {
        // Starts with no saved stroller, so nothing connects until a device is picked.
        main = AppHost.start();
        click(main.get(), R.id.bluebt);
        ActivityController<BluetoothScanActivity> scan = AppHost.open(main, BluetoothScanActivity.class);
        Dialog searching = latestDialog();
        // Even across a pause and resume, the searching dialog closes and one device is listed
        // after 3500.
        scan.pause().resume();
        AppHost.pass(3500);
        assertFalse(searching.isShowing());
        ListView list = (ListView) scan.get().findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        // Refresh empties the list until the next scan fills it again.
        click(scan.get(), R.id.refreshIv);
        assertEquals(0, list.getAdapter().getCount());
        AppHost.pass(3500);
        assertEquals(1, list.getAdapter().getCount());
        // Tapping the row connects and finishes the scan screen with CONNECTSUCCESS.
        list.getAdapter().getView(0, null, list).performClick();
        AppHost.pass(500);

        assertTrue(scan.get().isFinishing());
        assertEquals(BluetoothScanActivity.CONNECTSUCCESS, shadowOf(scan.get()).getResultCode());
        AppHost.close(scan, main);
        // Main shows the connect text with the stroller's name, the connected dialog and the
        // pressed Bluetooth picture.
        assertEquals(main.get().getString(R.string.connect) + Stroller.NAME, text(R.id.btstate));
        assertNotNull(dialogTitled("已连上婴儿车!"));
        assertEquals("main_btpress", picture(main.get(), R.id.bluebt));
        AppHost.pass(2500);
        assertEquals("main_signal4", picture(main.get(), R.id.signalIv));
        // The address is saved, which is what lets the next start reconnect within 500.
        assertEquals(Stroller.ADDRESS, app().getmNormalSettings().getDeviceAddress());

        ActivityController<MainActivity> next = AppHost.start();
        AppHost.pass(500);
        assertTrue(app().getBluetoothLeService().getmConnected());
        assertEquals(next.get().getString(R.string.connect) + Stroller.NAME,
                ((TextView) next.get().findViewById(R.id.btstate)).getText().toString());
    }

    @Test
    public void disconnectsOnPurposeWithoutAlarm() {
        startConnected();
        // The tap arms first, so the check below shows that a chosen disconnect raises no alarm
        // even while armed.
        click(main.get(), R.id.lockImg);
        click(main.get(), R.id.bluebt);
        assertEquals(main.get().getString(R.string.disconnectdevic), dialogTitle());
        clickDialog(R.id.okbt);
        AppHost.pass(1600);

        assertFalse(app().getBluetoothLeService().getmConnected());
        assertFalse(app().getDisconnectDialog().getIsWorking());
        // After the disconnect, btstate is empty and a toast confirms it.
        assertEquals("", text(R.id.btstate));
        assertEquals("已断开连接婴儿车", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedConnectionShowsTheErrorDialog() {
        // The stroller is out of range before start, so the saved-device reconnect fails with the
        // error dialog and the noconnect state.
        stroller.goOutOfRange();
        startConnected();

        assertEquals(main.get().getString(R.string.errorconncet), dialogTitle());
        assertEquals(main.get().getString(R.string.noconnect), text(R.id.btstate));
    }

    @Test
    public void quitDisconnectsAndClosesAll() {
        startConnected();
        click(main.get(), R.id.lockImg);
        // Quitting while armed and confirming sets the shutdown flag and finishes main. It
        // disconnects without an alarm, stops BluetoothLeService and unbinds one connection.
        click(main.get(), R.id.quitbt);
        assertEquals(main.get().getString(R.string.shutdown), dialogTitle());
        clickDialog(R.id.okbt);
        AppHost.pass(4100);

        assertTrue(app().getIsShutDown());
        assertTrue(main.get().isFinishing());
        assertFalse(app().getBluetoothLeService().getmConnected());
        assertFalse(app().getDisconnectDialog().getIsWorking());
        assertEquals(BluetoothLeService.class.getName(),
                shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertEquals(1, shadowOf(app()).getUnboundServiceConnections().size());
    }

    @Test
    public void repliesAreJoinedAcrossNotificationsAndBadChecksumsDropped() {
        startConnected();
        // Cleared so that only replies to these notifications are counted.
        shadowOf(app()).clearBroadcastIntents();
        // template count 7, cut in three; then the same with a bad checksum; then a whole one
        stroller.notifyApp(new byte[]{(byte) 0xEF, 0x01, (byte) 0xFF});
        stroller.notifyApp(new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0x07, 0x00});
        stroller.notifyApp(new byte[]{0x05, 0x00, 0x00, 0x07, 0x00, 0x13});
        stroller.notifyApp(new byte[]{(byte) 0xEF, 0x01, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0x07, 0x00, 0x05, 0x00, 0x00, 0x07, 0x00, 0x14});
        stroller.notifyApp(new byte[]{(byte) 0xEF, 0x01, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0x07, 0x00, 0x03, 0x09, 0x00, 0x13});
        AppHost.pass(100);

        List<byte[]> replies = new ArrayList<byte[]>();
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            if (BluetoothLeService.FINGER_MESSAGE_MAIN.equals(intent.getAction())) {
                replies.add(intent.getByteArrayExtra("data"));
            }
        }
        // The three pieces give one joined reply of 0,0,7; the bad-checksum copy gives none; the
        // last packet gives the single byte 9.
        assertEquals(2, replies.size());
        assertArrayEquals(new byte[]{0x00, 0x00, 0x07}, replies.get(0));
        assertArrayEquals(new byte[]{0x09}, replies.get(1));
    }

    /**
     * Reads a view's text from the main screen.
     */
    private String text(int id) {
        return ((TextView) main.get().findViewById(id)).getText().toString();
    }
}
