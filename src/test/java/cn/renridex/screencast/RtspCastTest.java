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

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ScreenDevice.ShadowProjectionManager.class, ScreenDevice.ShadowProjection.class,
        ScreenDevice.ShadowEncoder.class})
public class RtspCastTest {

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

    private static Connection active(String name, String url, String user, String password) {
        Connection connection = new Connection(name, url);
        connection.active = true;
        connection.username = user;
        connection.password = password;
        connection.save();
        return connection;
    }

    @Test
    public void castRecordsBothTracksToAnRtspServerAndWrongCredentialsFail() throws Exception {
        ScreencastApplication app = AppHost.startProcess();
        AppHost host = new AppHost(app);
        ScreenDevice.install();
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        active("rtsp1", "rtsp://127.0.0.1:19030/live/cast", "user", "secret");
        active("rtsp2", "rtsp://127.0.0.1:19031/live/cast", "user", "wrong");

        try (RtspTestServer server = new RtspTestServer(19030, "secret");
             RtspTestServer other = new RtspTestServer(19031, "secret")) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            host.deliverStartedServices();
            activity.findViewById(R.id.sound_mic).performClick();
            ShadowLooper.idleMainLooper();
            activity.findViewById(R.id.btn_capture).performClick();
            ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
            shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, new Intent());

            waitFor(() -> server.packets(0).size() > 5 && server.packets(2).size() > 5);
            assertTrue(server.sdp, server.sdp.contains("H264/90000") && server.sdp.contains("MPEG4-GENERIC/44100/1"));
            List<byte[]> video = server.packets(0);
            assertEquals(0x80, video.get(0)[0] & 0xFF);
            assertEquals(96, video.get(0)[1] & 0x7F);
            assertEquals(97, server.packets(2).get(0)[1] & 0x7F);
            waitFor(() -> ShadowToast.showedToast(app.getString(R.string.connection_status_auth_fail).replace("%s", "rtsp2")));
            StreamerService service = host.service(StreamerService.class);
            assertTrue(service.isBroadcastOn());
            service.stopScreenCast();
        }
    }
}
