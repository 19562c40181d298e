/*
 * Casts the screen under Robolectric to real SRT listeners and parses the MPEG-TS each one
 * receives, checking that a program table, the declared stream types, and both video and audio PES
 * arrive. setUp starts the app process and installs ScreenDevice before each test.
 * activeConnection saves the targets the cast sends to. A target with no listener must fail by
 * itself while the others keep streaming. Stopping from the capture button must end the broadcast
 * and end every SRT session.
 */
package cn.renridex.screencast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ScreenDevice.ShadowProjectionManager.class, ScreenDevice.ShadowProjection.class,
        ScreenDevice.ShadowEncoder.class})
public class SrtCastTest {
    private ScreencastApplication app;
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        app = AppHost.startProcess();
        host = new AppHost(app);
        ScreenDevice.install(app);
    }

    // Saves a connection that is already marked active; the test makes one per target URL.
    private static void activeConnection(String name, String url) {
        Connection connection = new Connection(name, url);
        connection.active = true;
        connection.save();
    }

    /** The stream types that the PMTs of a TS stream name, and whether PES start on the video and audio PIDs. */
    static Set<Integer> tsContent(byte[] ts) {
        // Collects -1 for each PAT start (PID 0), the stream_type bytes of each PMT on PID 0x1000,
        // and 1000 plus the stream id of each PES start on any other PID. Stream types and stream
        // ids both lie in 0..255, so the offset of 1000 keeps them apart.
        Set<Integer> found = new HashSet<>();
        // Walks whole 188-byte packets only, so a partial packet at the end of a snapshot is
        // ignored.
        for (int i = 0; i + 188 <= ts.length; i += 188) {
            assertEquals(0x47, ts[i]);
            // The PID is the low 5 bits of byte 1 plus all of byte 2; bit 0x40 of byte 1 marks
            // where a section or PES starts.
            int pid = (ts[i + 1] & 0x1F) << 8 | ts[i + 2] & 0xFF;
            boolean start = (ts[i + 1] & 0x40) != 0;
            // When the adaptation-field bit is set, the payload moves past the length byte and
            // that many bytes; for example, a length of 7 moves it 8 bytes further.
            int adaptation = (ts[i + 3] & 0x20) != 0 ? 1 + (ts[i + 4] & 0xFF) : 0;
            int payload = i + 4 + adaptation;
            if (pid == 0 && start) {
                found.add(-1);
            } else if (pid == 0x1000 && start) {
                // pointer field, then the PMT section
                int section = payload + 1;
                // section_length counts from just after its own field, so the section ends at
                // section + 3 + sectionLength, and the loop stops before the 4-byte CRC at its
                // end.
                int sectionLength = (ts[section + 1] & 0x0F) << 8 | ts[section + 2] & 0xFF;
                int infoLength = (ts[section + 10] & 0x0F) << 8 | ts[section + 11] & 0xFF;
                // Stepping 5 bytes reads each entry as stream_type, a two-byte PID and a zero
                // ES_info_length, and records only the stream_type.
                for (int p = section + 12 + infoLength; p < section + 3 + sectionLength - 4; p += 5) {
                    found.add(ts[p] & 0xFF);
                }
            } else if (start) {
                int p = payload;
                // 00 00 01 is the PES start code, and the next byte is the stream id; 0xE0 and
                // 0xC0 are the first video and audio ids that the waits below look for.
                if (ts[p] == 0 && ts[p + 1] == 0 && ts[p + 2] == 1) {
                    found.add(1000 + (ts[p + 3] & 0xFF));
                }
            }
        }
        return found;
    }

    @Test
    public void castSendsTsToEachSrtListenerAndStopEndsIt() throws Exception {
        try (SrtListener first = new SrtListener(19001); SrtListener second = new SrtListener(19002)) {
            activeConnection("cam1", "srt://127.0.0.1:19001");
            activeConnection("cam2", "srt://127.0.0.1:19002");
            activeConnection("cam3", "srt://127.0.0.1:19003");
            MainActivity activity = ScreenDevice.startCast(host, false);
            StreamerService service = host.service(StreamerService.class);
            assertTrue(service.isBroadcastOn());

            // Data arrives on the listener threads, so this polls until both listeners have seen
            // an audio and a video PES start.
            AppHost.waitFor(() -> tsContent(first.received()).contains(1000 + 0xC0) && tsContent(second.received()).contains(1000 + 0xC0)
                    && tsContent(first.received()).contains(1000 + 0xE0) && tsContent(second.received()).contains(1000 + 0xE0));
            for (SrtListener listener : new SrtListener[]{first, second}) {
                Set<Integer> content = tsContent(listener.received());
                // -1 shows that at least one PAT arrived; 0x1B and 0x0F must both be listed in a
                // PMT.
                assertTrue(content.contains(-1));
                assertTrue(content.contains(0x1B));
                assertTrue(content.contains(0x0F));
            }
            // The connection that nobody answers fails alone
            AppHost.waitFor(() -> app.getString(R.string.connection_status_fail).replace("%s", "cam3")
                    .equals(ShadowToast.getTextOfLatestToast()));
            // This is checked after the failure toast, so the failed connection has already been
            // handled when the broadcast is found still on.
            assertTrue(service.isBroadcastOn());

            // Tapping capture while live asks for confirmation, and the positive button of that
            // dialog stops the cast. Idling the main looper lets the stop reach the service and
            // the status view.
            activity.findViewById(R.id.btn_capture).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(!service.isBroadcastOn());
            assertEquals(app.getString(R.string.start_live), ((TextView) activity.findViewById(R.id.live_status)).getText().toString());
            // Each listener's receive loop ends only when srt_recvmsg stops returning data, so
            // both flags show that each session ended after the stop.
            AppHost.waitFor(() -> first.closedByPeer && second.closedByPeer);
        }
    }
}
