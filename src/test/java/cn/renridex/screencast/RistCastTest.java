package cn.renridex.screencast;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ScreenDevice.ShadowProjectionManager.class, ScreenDevice.ShadowProjection.class,
        ScreenDevice.ShadowEncoder.class})
public class RistCastTest {

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(33, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void castReachesARistReceiverAndAFailedConnectIsReported() throws Exception {
        ScreencastApplication app = AppHost.startProcess();
        AppHost host = new AppHost(app);
        ScreenDevice.install();
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Connection rist = new Connection("rist1", "rist://127.0.0.1:19010");
        rist.active = true;
        rist.ristProfile = 0;
        rist.save();
        Connection unreachable = new Connection("rist2", "rist://127.0.0.1:19014");
        unreachable.active = true;
        unreachable.save();

        try (RistListener receiver = new RistListener(19010)) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            host.deliverStartedServices();
            activity.findViewById(R.id.sound_mic).performClick();
            ShadowLooper.idleMainLooper();
            activity.findViewById(R.id.btn_capture).performClick();
            ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
            shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, new Intent());

            // A RIST connect reports no errno: a receiver that never answers ends as an unknown failure
            waitFor(() -> app.getString(R.string.connection_status_unknown_fail).replace("%s", "rist2")
                    .equals(ShadowToast.getTextOfLatestToast()));
            waitFor(() -> {
                Set<Integer> content = SrtCastTest.tsContent(receiver.received());
                return content.contains(0x1B) && content.contains(0x0F) && content.contains(1000 + 0xE0)
                        && content.contains(1000 + 0xC0);
            });
            assertTrue(host.service(StreamerService.class).isBroadcastOn());
            host.service(StreamerService.class).stopScreenCast();
        }
    }
}
