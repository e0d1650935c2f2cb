/*
 * Checks each alarm path against a simulated stroller: weak signal, the safe-distance choice, the
 * lock toggle, the baby taken out while armed, and link loss. It also checks the sound, vibration
 * and flashlight an alert produces, and the weight screen. Tests change the stroller's readings
 * and call AppHost.pass between steps. They then read alarm state from the application's dialogs
 * and read pictures and text from the activity's views. Private helpers use reflection to reach
 * the SoundPool and camera held by RingUtils and FlashlightUtil.
 */
package com.belbevio.smartbabycat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.SoundPool;
import android.os.Vibrator;
import android.widget.TextView;

import com.belbevio.smartbabycat.activity.SafeDistanceActivity;
import com.belbevio.smartbabycat.activity.TestTwoActivity;
import com.belbevio.smartbabycat.host.AppHost;
import com.belbevio.smartbabycat.utils.FlashlightUtil;
import com.belbevio.smartbabycat.utils.NormalSettings;
import com.belbevio.smartbabycat.utils.RingOrVibReceiver;
import com.belbevio.smartbabycat.utils.RingUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import java.lang.reflect.Field;

/** Signal, distance, lock, baby-out and link-lost alarms, their output and the weight screen. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest extends AppTest {

    @Test
    public void weakSignalShowsLevelAndDistanceAlarmUnlessMuted() {
        startConnected();
        // At -70 the signal icon shows level two and the default safe distance raises the
        // outdistance alarm.
        stroller.setRssi(-70);
        AppHost.pass(2100);
        assertEquals("main_signal2", picture(main.get(), R.id.signalIv));
        assertTrue(app().getOutDistanceWarningDialog().getIsWorking());
        assertEquals(main.get().getString(R.string.outdistance), dialogTitle());
        // Tapping OK ends the distance alarm.
        clickDialog(R.id.okbt);
        assertFalse(app().getOutDistanceWarningDialog().getIsWorking());

        // After securitybt is tapped, the same -70 reading raises no alarm within 4100.
        click(main.get(), R.id.securitybt);
        AppHost.pass(4100);
        assertFalse(app().getOutDistanceWarningDialog().getIsWorking());
    }

    @Test
    public void safeDistanceChoiceMovesTheAlarmThreshold() {
        startConnected();
        click(main.get(), R.id.title_main);
        ActivityController<SafeDistanceActivity> safe = AppHost.open(main, SafeDistanceActivity.class);
        // Choosing the second distance and confirming finishes the safe-distance screen.
        click(safe.get(), R.id.safetwobt);
        click(safe.get(), R.id.surebt);
        assertTrue(safe.get().isFinishing());
        AppHost.close(safe, main);

        stroller.setRssi(-70);
        AppHost.pass(2100);
        // With the new choice, -70 no longer alarms but -85 does, so the threshold now lies
        // between the two.
        assertFalse(app().getOutDistanceWarningDialog().getIsWorking());
        stroller.setRssi(-85);
        AppHost.pass(2100);
        assertTrue(app().getOutDistanceWarningDialog().getIsWorking());
    }

    @Test
    public void lockImageArmsAndDisarms() {
        startConnected();
        // The first tap arms, with warningIgnore false and the lockin picture; the second tap
        // disarms.
        click(main.get(), R.id.lockImg);
        assertFalse(app().getWarningIgnore());
        assertEquals("lockin", picture(main.get(), R.id.lockImg));
        click(main.get(), R.id.lockImg);
        assertTrue(app().getWarningIgnore());
        assertEquals("lockout", picture(main.get(), R.id.lockImg));
    }

    @Test
    public void babyTakenOutWhileArmedRaisesTheAlarm() throws Exception {
        startConnected();
        // The third seat value is the baby weight the service reports.
        stroller.seat(1500, 1500, 3000);
        AppHost.pass(50);
        assertEquals(3000, app().getBluetoothLeService().getWeightBaby());
        // Emptying the seat while disarmed raises no alarm.
        stroller.seat(0, 0, 0);
        AppHost.pass(50);
        assertFalse(app().getWarningDialog().getIsWorking());

        stroller.seat(1500, 1500, 3000);
        click(main.get(), R.id.lockImg);
        // Armed, the same removal raises the outcar alarm with one notification, the warning
        // sound, vibration and a held wake lock.
        stroller.seat(0, 0, 0);
        AppHost.pass(50);
        assertTrue(app().getWarningDialog().getIsWorking());
        assertEquals(main.get().getString(R.string.outcar), dialogTitle());
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        assertTrue(ringPlayed());
        assertTrue(shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // OK closes the alarm, disarms and stops the vibration.
        clickDialog(R.id.okbt);
        assertFalse(app().getWarningDialog().getIsWorking());
        assertTrue(app().getWarningIgnore());
        assertFalse(shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void alertOutputFollowsTheSettings() throws Exception {
        main = AppHost.start();
        NormalSettings settings = app().getmNormalSettings();
        Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);

        // The alert broadcast here stands alone, with no alarm condition behind it; each setting
        // change is followed by one alert.
        settings.saveSetting(NormalSettings.M_RING, false);
        alert();
        assertFalse(ringPlayed());
        assertTrue(shadowOf(vibrator).isVibrating());

        // The vibrator is cancelled so that the next check sees only vibration from the next
        // alert.
        vibrator.cancel();
        settings.saveSetting(NormalSettings.M_RING, true);
        settings.saveSetting(NormalSettings.M_VIBRATE, false);
        alert();
        assertTrue(ringPlayed());
        assertFalse(shadowOf(vibrator).isVibrating());

        // With both ring and vibration off, the alert falls to the flashlight.
        settings.saveSetting(NormalSettings.M_RING, false);
        Field field = FlashlightUtil.class.getDeclaredField("camera");
        field.setAccessible(true);
        // The camera is fetched before the alert so that its release can be checked afterwards.
        Camera camera = (Camera) field.get(app().getFlashlightUtil());
        alert();
        Thread shine = shineThread();
        assertNotNull(shine);
        // Joining the flashlight thread makes sure it has finished before the release is checked.
        shine.join();
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void linkLostAlarmsOnlyWhileArmedAndReconnects() {
        startConnected();
        click(main.get(), R.id.lockImg);
        // Link loss while armed shows the disconnect alarm.
        stroller.goOutOfRange();
        AppHost.pass(300);
        assertTrue(app().getDisconnectDialog().getIsWorking());
        Dialog lost = dialogTitled(main.get().getString(R.string.disconnect_bluetooth));
        // The stroller returns before OK is tapped; within 5300 the service reconnects and the
        // alarm ends.
        stroller.comeBack();
        lost.findViewById(R.id.okbt).performClick();
        AppHost.pass(5300);
        assertTrue(app().getBluetoothLeService().getmConnected());
        assertFalse(app().getDisconnectDialog().getIsWorking());

        // This tap disarms, so the next link loss disconnects without any alarm.
        click(main.get(), R.id.lockImg);
        stroller.goOutOfRange();
        AppHost.pass(300);
        assertFalse(app().getBluetoothLeService().getmConnected());
        assertFalse(app().getDisconnectDialog().getIsWorking());
    }

    @Test
    public void weightScreenShowsTheReadings() {
        startConnected();
        stroller.seat(1200, 1300, 2000);
        AppHost.pass(50);
        // A long press on the title opens the weight screen, which shows the baby weight 2000.
        assertTrue(main.get().findViewById(R.id.title_main).performLongClick());
        ActivityController<TestTwoActivity> weight = AppHost.open(main, TestTwoActivity.class);
        assertEquals("2000", text(weight.get(), R.id.babyweighttv));

        stroller.seat(1000, 1000, 1500);
        AppHost.pass(50);
        // After reseating, textView2 keeps the earlier 2000 while textView4 shows the new 1500.
        assertEquals("2000", text(weight.get(), R.id.textView2));
        assertEquals("1500", text(weight.get(), R.id.textView4));
    }

    private void alert() {
        // Sends the REPEAT alert broadcast directly, as an alarm repeat would.
        app().sendBroadcast(new Intent(RingOrVibReceiver.ACTION).putExtra("type", RingOrVibReceiver.REPEAT));
        AppHost.pass(20);
    }

    /**
     * Reads the private SoundPool by reflection. Clearing the played record afterwards means each
     * call reports only plays since the previous call.
     */
    private boolean ringPlayed() throws Exception {
        Field field = RingUtils.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        SoundPool pool = (SoundPool) field.get(app().getRingUtils());
        boolean played = shadowOf(pool).wasResourcePlayed(R.raw.warning);
        shadowOf(pool).clearPlayed();
        return played;
    }

    /**
     * Scans live threads for the flashlight's inner thread class and returns null when none is
     * running.
     */
    private static Thread shineThread() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().endsWith("FlashlightUtil$ShineThread")) {
                return thread;
            }
        }
        return null;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
