package cn.renridex.screencast;

import static org.junit.Assert.assertEquals;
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

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import unnamed.Priority;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ScreenDevice.ShadowProjectionManager.class, ScreenDevice.ShadowProjection.class,
        ScreenDevice.ShadowEncoder.class})
public class RtmpCastTest {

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

    private static Connection active(String name, String url) {
        Connection connection = new Connection(name, url);
        connection.active = true;
        return connection;
    }

    private static boolean has(List<byte[]> messages, int first, int second) {
        for (byte[] message : messages) {
            if ((message[0] & 0xFF) == first && message[1] == second) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void castPublishesToAnRtmpServerAndReportsRefusedAndDownServers() throws Exception {
        ScreencastApplication app = AppHost.startProcess();
        AppHost host = new AppHost(app);
        ScreenDevice.install();
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        active("live", "rtmp://127.0.0.1:19020/live/key1").save();
        Connection refused = active("auth", "rtmp://127.0.0.1:19021/live/key2");
        refused.auth = Priority.RTMP.ordinal();
        refused.username = "user";
        refused.password = "wrong";
        refused.save();
        active("down", "rtmp://127.0.0.1:19022/live/key3").save();

        try (RtmpTestServer server = new RtmpTestServer(19020, false);
             RtmpTestServer refusing = new RtmpTestServer(19021, true)) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            host.deliverStartedServices();
            activity.findViewById(R.id.sound_mic).performClick();
            ShadowLooper.idleMainLooper();
            activity.findViewById(R.id.btn_capture).performClick();
            ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
            shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, new Intent());

            // AVC and AAC sequence headers, then frames of both
            waitFor(() -> has(server.video(), 0x17, 0) && has(server.audio(), 0xAF, 0)
                    && has(server.video(), 0x27, 1) && has(server.audio(), 0xAF, 1));
            assertEquals("key1", server.publishedKey);
            waitFor(() -> ShadowToast.showedToast(app.getString(R.string.connection_status_auth_fail).replace("%s", "auth"))
                    && ShadowToast.showedToast(app.getString(R.string.connection_status_fail).replace("%s", "down")));
            StreamerService service = host.service(StreamerService.class);
            assertTrue(service.isBroadcastOn());
            service.stopScreenCast();
        }
    }
}
