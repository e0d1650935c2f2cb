package com.belbevio.smartbabycat.host;

import com.belbevio.smartbabycat.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start command (see README): starts the app in its host, Robolectric, as Android does, with
 * the stroller stand-in in range, and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        new Stroller();
        ActivityController<MainActivity> main = AppHost.start();
        AppHost.pass(2500);
        System.out.println(AppHost.describe(main.get()));
    }
}
