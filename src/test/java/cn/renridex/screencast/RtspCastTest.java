/*
 * Runs a cast in Robolectric to two local RTSP test servers that both require the password secret;
 * one connection gives it and the other gives a wrong one. After the Start flow from ScreenDevice,
 * the test waits until the accepting server holds more than five packets on interleaved channels 0
 * and 2. It then checks the announced SDP and the RTP headers of the first packets. Finally it
 * waits for the auth-fail toast of the second connection and stops the cast through
 * StreamerService.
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

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ScreenDevice.ShadowProjectionManager.class, ScreenDevice.ShadowProjection.class,
        ScreenDevice.ShadowEncoder.class})
public class RtspCastTest {

    // Unlike the helper in the RTMP test, this one saves the connection itself.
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
        ScreenDevice.install(app);
        active("rtsp1", "rtsp://127.0.0.1:19030/live/cast", "user", "secret");
        active("rtsp2", "rtsp://127.0.0.1:19031/live/cast", "user", "wrong");

        try (RtspTestServer server = new RtspTestServer(19030, "secret");
             RtspTestServer other = new RtspTestServer(19031, "secret")) {
            MainActivity activity = ScreenDevice.startCast(host, false);

            AppHost.waitFor(() -> server.packets(0).size() > 5 && server.packets(2).size() > 5);
            assertTrue(server.sdp, server.sdp.contains("H264/90000") && server.sdp.contains("MPEG4-GENERIC/44100/1"));
            List<byte[]> video = server.packets(0);
            // 0x80 is an RTP first byte with version 2 and no padding, extension or CSRCs. The low
            // seven bits of the second byte are the payload type, with the marker bit masked off.
            assertEquals(0x80, video.get(0)[0] & 0xFF);
            assertEquals(96, video.get(0)[1] & 0x7F);
            assertEquals(97, server.packets(2).get(0)[1] & 0x7F);
            AppHost.waitFor(() -> ShadowToast.showedToast(app.getString(R.string.connection_status_auth_fail).replace("%s", "rtsp2")));
            StreamerService service = host.service(StreamerService.class);
            assertTrue(service.isBroadcastOn());
            service.stopScreenCast();
        }
    }
}
