package com.renlatia.tonkpro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app the way a device does, under Robolectric: the game server stand-in on this
 * machine, the manifest's permissions granted, the launcher activity built, then the main looper
 * run for launcher.seconds (default 20). Each screen that opens and the texts it shows are
 * printed, then the events the stand-in received. Not part of the plain test run (README).
 */
@RunWith(RobolectricTestRunner.class)
public class TonkLauncher {

    @Test
    public void run() throws Exception {
        long millis = Long.getLong("launcher.seconds", 20) * 1000;
        Host host = Host.launch();
        String shown = "";
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            host.run(250);
            String now = (host.top() == null ? "(none)" : host.top().getClass().getSimpleName()) + host.texts();
            if (!now.equals(shown)) {
                System.out.println("SCREEN " + now);
                shown = now;
            }
        }
        System.out.println("SERVER RECEIVED " + Host.server.received());
    }
}
