/*
 * Tests the update check made when the main activity starts, against an OrgServer that serves a
 * temporary copy of the stub orgs.json. serveVersion rewrites the version code and whether the
 * update may be skipped, writes the APK bytes next to the data file, and points update_url at the
 * server. Every test must call it, because tearDown stops the server it creates. The tests wait
 * for or rule out the prompt, follow the download to the install intent, and cover a broken
 * download and a failing server.
 */
package cn.renridex.screencast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import orgserver.OrgServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private OrgServer server;
    private ScreencastApplication app;
    /**
     * The tests only compare the downloaded file with these bytes and never install it.
     */
    private final byte[] apk = "not really an apk".getBytes(StandardCharsets.UTF_8);

    @Before
    public void setUp() throws Exception {
        app = AppHost.startProcess();
        new AppHost(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Serves orgs.json with the given version code, and the APK beside it. */
    private void serveVersion(int versionCode, String path) throws Exception {
        serveVersion(versionCode, path, true);
    }

    private void serveVersion(int versionCode, String path, boolean ignorable) throws Exception {
        // These are plain text replacements on the stub's exact wording; if the stub stops
        // containing these fragments, the copy keeps the stub's own values.
        String data = Files.readString(new File("stubs/orgserver/orgs.json").toPath())
                .replace("\"VersionCode\": 405", "\"VersionCode\": " + versionCode)
                .replace("\"IsIgnorable\": true", "\"IsIgnorable\": " + ignorable);
        File dataFile = folder.newFile("orgs.json");
        Files.writeString(dataFile.toPath(), data);
        // Written into the same temporary folder as the data file the server is given.
        Files.write(new File(folder.getRoot(), "screencaster.apk").toPath(), apk);
        server = new OrgServer(0, dataFile);
        // The path is appended to the server's base URL; the error test passes a path other than
        // the update one.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("update_url", server.url() + path).commit();
    }

    /**
     * Runs about 1 s of 20 ms sleeps, idling the main looper each time, so a background check has
     * had time to post any dialog before a test asserts that none appeared.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void newerVersionIsPromptedAndConfirmDownloadsAndInstallsIt() throws Exception {
        // The tests expect a prompt for 405 and none for 404, as in sameVersionShowsNothing.
        serveVersion(405, "/app/update.screencaster/android");
        Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) prompt.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("4.0.5") && message.contains("2.0MB") && message.contains("修复已知问题"));
        // The update is ignorable by default, so the cancel button must be visible.
        assertEquals(View.VISIBLE, prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Polls until the app has started an activity, then expects that activity to be the
        // install intent with the APK MIME type.
        AppHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file name carries the version string from the served data, here 4.0.5.
        File downloaded = new File(app.getExternalCacheDir(), "update_4.0.5.apk");
        assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
    }

    @Test
    public void downloadCutOffMidwayClosesItsProgress() throws Exception {
        // The APK's server sends part of the length it promises, then closes the connection
        try (ServerSocket cut = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket socket = cut.accept()) {
                    // A single read takes in the request before the reply is written. The 7 body
                    // bytes fall far short of the promised 100000, and closing the socket cuts the
                    // body off there.
                    socket.getInputStream().read(new byte[4096]);
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\nnot all".getBytes(StandardCharsets.UTF_8));
                } catch (IOException ignored) {
                }
            }).start();
            serveVersion(405, "/app/update.screencaster/android");
            File data = new File(folder.getRoot(), "orgs.json");
            // Rewritten after serveVersion, so the download link in the served data points at this
            // socket instead of the server's APK.
            Files.writeString(data.toPath(), Files.readString(data.toPath())
                    .replace("/app/download/screencaster.apk", "http://127.0.0.1:" + cut.getLocalPort() + "/screencaster.apk"));
            Robolectric.buildActivity(MainActivity.class).setup();
            AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The progress dialog closes with the error
            AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void updateThatIsNotIgnorableHasNoCancel() throws Exception {
        // When the update is not ignorable, the cancel button must be GONE so the update cannot be
        // skipped.
        serveVersion(405, "/app/update.screencaster/android", false);
        Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void sameVersionShowsNothing() throws Exception {
        serveVersion(404, "/app/update.screencaster/android");
        Robolectric.buildActivity(MainActivity.class).setup();
        // A dialog that never appears gives no condition to wait for, so the test waits a fixed
        // time instead.
        settle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void serverErrorShowsNothing() throws Exception {
        // With update_url at a path other than the update one, the check must show no dialog at
        // all.
        serveVersion(405, "/app/missing");
        Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNull(dialog);
    }
}
