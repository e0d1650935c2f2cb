/*
 * Covers the fingerprint features: enrolling a slot, unlocking an armed alarm with a finger, the
 * check on adding a second slot, and viewing then deleting a slot. Tests preload enrolled fingers
 * through stroller.enrolled(slot, finger, name) and start connected. They open the finger list
 * through openList and simulate touches with press. Results are read from list rows, started
 * intents, FIRSTFINGER broadcasts and the stroller's template count.
 */
package com.belbevio.smartbabycat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.belbevio.smartbabycat.activity.FingerAddtipActivity;
import com.belbevio.smartbabycat.activity.FingerDetailsActivity;
import com.belbevio.smartbabycat.activity.FingerMangerActivity;
import com.belbevio.smartbabycat.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Unlocking, the finger list, enrolment, details and delete. */
@RunWith(RobolectricTestRunner.class)
public class FingerTest extends AppTest {
    /**
     * Set by openList; the row helpers read from it.
     */
    private ActivityController<FingerMangerActivity> list;

    private void openList() {
        click(main.get(), R.id.fingerprintbt);
        list = AppHost.open(main, FingerMangerActivity.class);
        // Rows are read only after this pass of 5100.
        AppHost.pass(5100);
    }

    private String row(int id) {
        return ((TextView) list.get().findViewById(id)).getText().toString();
    }

    /**
     * One touch: the finger is placed, 300 passes, then the finger is lifted.
     */
    private void press(int finger) {
        stroller.putFinger(finger);
        AppHost.pass(300);
        stroller.liftFinger();
    }

    @Test
    public void enrolsSlotOneThroughTheNameDialog() {
        startConnected();
        openList();
        // An empty slot shows the fingeradd text.
        assertEquals(list.get().getString(R.string.fingeradd), row(R.id.fingername));

        click(list.get(), R.id.fingerfirst);
        // OK with an empty name shows a toast and leaves the dialog open.
        clickDialog(R.id.okbt);
        assertEquals("请输入名字", ShadowToast.getTextOfLatestToast());
        assertTrue(latestDialog().isShowing());

        ((EditText) latestDialog().findViewById(R.id.nameed)).setText("妈妈");
        clickDialog(R.id.okbt);
        ActivityController<FingerAddtipActivity> add = AppHost.open(list, FingerAddtipActivity.class);
        // A different finger on the second press keeps the round at 1/6 and asks for the same
        // finger again.
        press(7);
        press(8);
        assertEquals("第1/6次", ((TextView) add.get().findViewById(R.id.roundTv)).getText().toString());
        assertEquals("请再次放上同一手指", ((TextView) add.get().findViewById(R.id.tipTv)).getText().toString());
        // This press matches finger 7; the loop then gives each of the five remaining rounds two
        // presses of finger 7.
        press(7);
        for (int round = 1; round < 6; round++) {
            press(7);
            press(7);
        }
        AppHost.pass(1000);
        // After all six rounds the add screen finishes and the stroller holds 6 templates.
        assertTrue(add.get().isFinishing());
        assertEquals(6, stroller.templateCount());

        AppHost.close(add, list);
        AppHost.pass(5100);
        // Back on the list, the finger state is reset to -1 and slot one shows the new name.
        assertEquals(-1, app().getBluetoothLeService().getFingerState());
        assertEquals("妈妈", row(R.id.fingername));
    }

    @Test
    public void enrolledFingerUnlocksAndUnknownFingerDoesNot() {
        // Slot 4 holds finger 7.
        stroller.enrolled(4, 7, "妈妈");
        startConnected();
        stroller.seat(1500, 1500, 3000);
        click(main.get(), R.id.lockImg);
        stroller.seat(0, 0, 0);
        AppHost.pass(50);
        assertTrue(app().getWarningDialog().getIsWorking());
        // Cleared so that firstFinger sees only broadcasts from the presses below.
        shadowOf(app()).clearBroadcastIntents();

        // An unknown finger changes nothing: still armed, alarm on, no FIRSTFINGER broadcast.
        press(5);
        assertFalse(app().getWarningIgnore());
        assertTrue(app().getWarningDialog().getIsWorking());
        assertNull(firstFinger());

        // The enrolled finger broadcasts FIRSTFINGER with its slot number 4. It disarms, ends the
        // alarm and clears the notification.
        press(7);
        assertEquals(4, firstFinger().getIntExtra("type", 0));
        assertTrue(app().getWarningIgnore());
        assertFalse(app().getWarningDialog().getIsWorking());
        assertEquals(0, shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).size());
        assertEquals(-1, app().getBluetoothLeService().getFingerState());
    }

    @Test
    public void addingSlotTwoWaitsForFingerOne() {
        stroller.enrolled(1, 7, "妈妈");
        stroller.enrolled(3, 9, "爸爸");
        startConnected();
        openList();
        assertEquals("妈妈", row(R.id.fingername));
        assertEquals("爸爸", row(R.id.fingerthirdname));

        click(list.get(), R.id.fingersecond);
        ((EditText) latestDialog().findViewById(R.id.nameed)).setText("奶奶");
        clickDialog(R.id.okbt);
        // Adding slot 2 starts the add screen only after slot one's finger 7 is pressed; slot
        // three's finger 9 starts nothing.
        press(9);
        assertNull(shadowOf(list.get()).getNextStartedActivity());
        press(7);
        Intent add = shadowOf(list.get()).getNextStartedActivity();
        // The started intent carries the slot number 2 and the typed name.
        assertEquals(2, add.getIntExtra("type", 0));
        assertEquals("奶奶", add.getStringExtra("name"));
    }

    @Test
    public void detailsThenDeleteEmptiesTheRow() {
        stroller.enrolled(1, 7, "妈妈");
        stroller.enrolled(2, 8, "爷爷");
        startConnected();
        openList();
        click(list.get(), R.id.fingersecond);
        // Opening slot two's details takes that slot's own finger, 8.
        click(list.get(), R.id.fingersecondbt);
        press(8);
        ActivityController<FingerDetailsActivity> details = AppHost.open(list, FingerDetailsActivity.class);
        assertEquals(list.get().getString(R.string.fingersecon),
                ((TextView) details.get().findViewById(R.id.title)).getText().toString());
        assertEquals("爷爷", ((TextView) details.get().findViewById(R.id.fingername)).getText().toString());

        AppHost.pass(1000);
        // The delete button is tapped only after this 1000 pass.
        click(details.get(), R.id.deletebt);
        AppHost.pass(5100);
        assertTrue(details.get().isFinishing());
        // After delete the screen finishes and the stroller holds 6 templates.
        assertEquals(6, stroller.templateCount());
        AppHost.close(details, list);
        AppHost.pass(5100);
        // Slot two's row goes back to fingeradd while slot one keeps its name.
        assertEquals(list.get().getString(R.string.fingeradd), row(R.id.fingersecondname));
        assertEquals("妈妈", row(R.id.fingername));
    }

    /**
     * Returns the first FIRSTFINGER broadcast since the last clear, or null.
     */
    private Intent firstFinger() {
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            if (MainActivity.FIRSTFINGER.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }
}
