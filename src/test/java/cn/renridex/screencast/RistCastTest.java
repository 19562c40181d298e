package cn.renridex.screencast;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ScreenDevice.ShadowProjectionManager.class, ScreenDevice.ShadowProjection.class,
        ScreenDevice.ShadowEncoder.class})
public class RistCastTest {

    @Test
    public void castReachesARistReceiverAndAFailedConnectIsReported() throws Exception {
        ScreencastApplication app = AppHost.startProcess();
        AppHost host = new AppHost(app);
        ScreenDevice.install(app);
        Connection rist = new Connection("rist1", "rist://127.0.0.1:19010");
        rist.active = true;
        rist.ristProfile = 0;
        rist.save();
        Connection unreachable = new Connection("rist2", "rist://127.0.0.1:19014");
        unreachable.active = true;
        unreachable.save();

        try (RistListener receiver = new RistListener(19010)) {
            MainActivity activity = ScreenDevice.startCast(host, false);

            AppHost.waitFor(() -> app.getString(R.string.connection_status_fail).replace("%s", "rist2")
                    .equals(ShadowToast.getTextOfLatestToast()));
            AppHost.waitFor(() -> {
                Set<Integer> content = SrtCastTest.tsContent(receiver.received());
                return content.contains(0x1B) && content.contains(0x0F) && content.contains(1000 + 0xE0)
                        && content.contains(1000 + 0xC0);
            });
            assertTrue(host.service(StreamerService.class).isBroadcastOn());
            host.service(StreamerService.class).stopScreenCast();
        }
    }
}
