/*
 * Runs a full cast under Robolectric. It restarts the app process, puts the manifest's services
 * under AppHost and saves one active connection from the url property. It then starts the cast and
 * keeps the main looper running until the seconds property runs out or the broadcast stops.
 */
package cn.renridex.screencast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * A cast by hand (not one of the tests): the main screen casts, with the stand-in capture device of
 * ScreenDevice, to -Durl (srt://127.0.0.1:9000 by default) for -Dseconds (10), then stops.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ScreenDevice.ShadowProjectionManager.class, ScreenDevice.ShadowProjection.class,
        ScreenDevice.ShadowEncoder.class})
public class CastApp {

    @Test
    public void cast() throws Exception {
        ScreencastApplication app = AppHost.startProcess();
        AppHost host = new AppHost(app);
        ScreenDevice.install(app);
        Connection connection = new Connection("cast", System.getProperty("url", "srt://127.0.0.1:9000"));
        connection.active = true;
        connection.save();

        ScreenDevice.startCast(host, false);
        StreamerService service = host.service(StreamerService.class);
        long end = System.currentTimeMillis() + 1000L * Integer.parseInt(System.getProperty("seconds", "10"));
        // Each turn sleeps 33 ms of real time so the streaming threads can work, then advances the
        // main looper by the same amount so posted callbacks run.
        while (System.currentTimeMillis() < end && service.isBroadcastOn()) {
            Thread.sleep(33);
            ShadowLooper.idleMainLooper(33, TimeUnit.MILLISECONDS);
        }
        // If the cast ended early, the latest toast usually carries the reason.
        System.out.println(service.isBroadcastOn() ? "Cast done" : "Cast ended: " + ShadowToast.getTextOfLatestToast());
        service.stopScreenCast();
        // Runs what stopScreenCast posted, so the service finishes its teardown before the test
        // returns.
        ShadowLooper.idleMainLooper();
    }
}
