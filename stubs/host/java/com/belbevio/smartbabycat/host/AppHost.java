package com.belbevio.smartbabycat.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belbevio.smartbabycat.BluetoothLeService;
import com.belbevio.smartbabycat.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/**
 * The host's part of a phone, under Robolectric: Bluetooth LE present and on, the service bound
 * the way Robolectric's bindService needs and unbound as a phone does (no onServiceDisconnected,
 * which a phone calls only when the service's process dies), screens opened and closed as
 * Android's activity stack does, and time let pass. Used by the start command and by the tests.
 */
public final class AppHost {

    private static final Set<Activity> forResult = new HashSet<Activity>();

    private AppHost() {
    }

    /** Starts the app as the launcher does: BluetoothApplication is up, MainActivity opens. */
    public static ActivityController<MainActivity> start() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothLeService.class), service.onBind(null));
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Lets ms of the phone's time pass on the main looper; while a thread of the app's own runs
     * (frames sent with pauses), real time passes with it.
     */
    public static void pass(long ms) {
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (appThreadRunning()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private static boolean appThreadRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().startsWith("com.belbevio.") && thread.isAlive()) {
                return true;
            }
        }
        return false;
    }

    /** Opens the screen that `from` last started, over it. */
    public static <T extends Activity> ActivityController<T> open(ActivityController<?> from, Class<T> screen) {
        Intent intent = shadowOf(from.get()).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(screen.getName())) {
            throw new IllegalStateException(screen.getSimpleName() + " was not started");
        }
        from.pause();
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        if (shadowOf(from.get()).getNextStartedActivityForResult() != null) {
            forResult.add(controller.get());
        }
        from.stop();
        return controller;
    }

    /** Closes a finished screen: its result goes to the one under it, which comes back. */
    public static void close(ActivityController<?> top, ActivityController<?> under) {
        top.pause();
        if (forResult.remove(top.get())) {
            shadowOf(under.get()).receiveResult(top.get().getIntent(), shadowOf(top.get()).getResultCode(),
                    shadowOf(top.get()).getResultIntent());
        }
        under.restart().resume();
        top.stop().destroy();
    }

    /** What a screen shows: each text, and the picture behind each view that has one. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
        describe(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f
                ? view.getResources().getResourceEntryName(view.getId()) : null;
        String picture = picture(view.getBackground());
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        if (view.getClass().getName().startsWith("com.belbevio.")) {
            out.append("  ").append(view.getClass().getSimpleName()).append(" shown\n");
        } else if (id != null && (picture != null || !text.isEmpty())) {
            out.append("  ").append(id).append(": ").append(text);
            if (picture != null) {
                out.append(" [").append(picture).append(']');
            }
            out.append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The drawable resource a background was made from, by name. */
    public static String picture(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        int res = shadowOf(drawable).getCreatedFromResId();
        return res > 0 ? RuntimeEnvironment.getApplication().getResources().getResourceEntryName(res) : null;
    }
}
