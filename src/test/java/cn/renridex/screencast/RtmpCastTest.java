/*
 * Runs a whole cast in Robolectric against two local RTMP test servers and one port where nothing
 * listens. Three active connections are stored first. ScreenDevice then supplies the projection,
 * encoders and microphone, and startCast presses Start and grants consent. The test polls the
 * accepting server until both sequence headers and frames of both kinds arrive, and it checks the
 * published stream key. It then waits for the status toasts of the refused and unreachable
 * connections and stops the cast through StreamerService.
 */
package cn.renridex.screencast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import unnamed.Priority;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ScreenDevice.ShadowProjectionManager.class, ScreenDevice.ShadowProjection.class,
        ScreenDevice.ShadowEncoder.class})
public class RtmpCastTest {

    // Builds an active connection without saving it, so callers can set credentials before calling
    // save.
    private static Connection active(String name, String url) {
        Connection connection = new Connection(name, url);
        connection.active = true;
        return connection;
    }

    // Looks for a captured message whose first byte, read unsigned, and second byte both match.
    // The first byte is masked because values such as 0xAF are negative as a Java byte.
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
        ScreenDevice.install(app);
        active("live", "rtmp://127.0.0.1:19020/live/key1").save();
        // Port 19021 is served by a RtmpTestServer that rejects every connect, and nothing listens
        // on 19022. These two connections should therefore end in the auth-fail and fail toasts
        // awaited below.
        Connection refused = active("auth", "rtmp://127.0.0.1:19021/live/key2");
        refused.auth = Priority.RTMP.ordinal();
        refused.username = "user";
        refused.password = "wrong";
        refused.save();
        active("down", "rtmp://127.0.0.1:19022/live/key3").save();

        try (RtmpTestServer server = new RtmpTestServer(19020, false);
             RtmpTestServer refusing = new RtmpTestServer(19021, true)) {
            MainActivity activity = ScreenDevice.startCast(host, false);

            // AVC and AAC sequence headers, then frames of both
            AppHost.waitFor(() -> has(server.video(), 0x17, 0) && has(server.audio(), 0xAF, 0)
                    && has(server.video(), 0x27, 1) && has(server.audio(), 0xAF, 1));
            assertEquals("key1", server.publishedKey);
            // Each toast is matched with the connection name put in place of %s in the string
            // resource.
            AppHost.waitFor(() -> ShadowToast.showedToast(app.getString(R.string.connection_status_auth_fail).replace("%s", "auth"))
                    && ShadowToast.showedToast(app.getString(R.string.connection_status_fail).replace("%s", "down")));
            StreamerService service = host.service(StreamerService.class);
            assertTrue(service.isBroadcastOn());
            service.stopScreenCast();
        }
    }
}
