/*
 * Runs the org-code flow of MainActivity against an OrgServer on a free local port, which reads
 * its data from a JSON file. A QR image is drawn into a PNG and stored as xqrcode_image_path, and
 * the real scanner activity reads it. The scanner's result is then fed back to MainActivity.
 * Because network answers arrive off the main thread, tests poll through AppHost.waitFor, which
 * also runs the main looper. The checks cover the stored org and camera rows, server and parse
 * errors, device registration and the camera spinner.
 */
package cn.renridex.screencast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.Settings;
import android.widget.Spinner;

import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import cn.renridex.screencast.viewmodels.CommonViewModel;
import cn.renridex.screencast.viewmodels.UrlViewModel;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.orm.SugarRecord;
import com.sun.net.httpserver.HttpServer;
import com.xuexiang.xqrcode.CaptureActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import orgserver.OrgServer;

/**
 * Native graphics mode gives real Bitmap pixels and PNG compression, which qrImage depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrgCodeTest {
    private OrgServer server;
    private ScreencastApplication app;
    private AppHost host;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port; server.url() then gives the address for the
        // preferences below.
        server = new OrgServer(0, new File("stubs/orgserver/orgs.json"));
        app = AppHost.startProcess();
        host = new AppHost(app);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putString("device_info_url", server.url() + "/jh/get/device/info")
                .putString("urls_url", server.url() + "/api/url/urls").commit();
        // The deviceName that registration sends is later compared with this ANDROID_ID value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // The permission is granted before any activity starts, and scan() relies on the scan
        // button opening the scanner for a result.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.deliverStartedServices();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Each QR module is drawn as one black or white pixel of a 200×200 bitmap. Every call
     * overwrites the same qr.png in the cache dir and returns its path.
     */
    private String qrImage(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File file = new File(app.getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** Taps the scan button and lets the scanner screen read the image, as the camera would. */
    private void scan(MainActivity activity, String imagePath) {
        // The image path goes into preferences before the tap, so the scanner screen reads this
        // file.
        prefs.edit().putString("xqrcode_image_path", imagePath).commit();
        activity.findViewById(R.id.btn_scan).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, request.intent).setup().get();
        // The scanner's own result code and intent are delivered to MainActivity as its activity
        // result.
        shadowOf(activity).receiveResult(request.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /**
     * One old row is saved first, so after the scan three rows mean the old one was replaced. The
     * third row's empty streamid matches Connection's default, and only the first row is active.
     */
    @Test
    public void scanOfAnOrgCodeStoresItAndReplacesConnectionsWithTheOrgsCameras() throws Exception {
        new Connection("old", "srt://127.0.0.1:7000").save();
        MainActivity activity = start();
        scan(activity, qrImage("Example School|AB12345678"));
        assertEquals("Example School", prefs.getString("org_name", null));
        assertEquals("AB12345678", prefs.getString("org_code", null));

        // The rows are written off the main thread, so the test waits for the last camera's row
        // before reading them all.
        AppHost.waitFor(() -> SugarRecord.count(Connection.class, "name = ?", new String[]{"3号机"}) == 1);
        List<Connection> rows = SugarRecord.listAll(Connection.class);
        assertEquals(3, rows.size());
        assertEquals("srt://127.0.0.1:9000", rows.get(0).url);
        assertEquals("c_001", rows.get(0).streamid);
        assertEquals("", rows.get(2).streamid);
        assertTrue(rows.get(0).active);
        assertFalse(rows.get(1).active);
        Spinner spinner = activity.findViewById(R.id.camera_no_spinner);
        // The spinner fills in asynchronously; two items are expected even though three rows are
        // stored.
        AppHost.waitFor(() -> spinner.getAdapter().getCount() == 2);
        assertEquals("1号机", spinner.getAdapter().getItem(0));
    }

    @Test
    public void scanOfTextThatIsNoOrgCodeOrOfAnUnreadableImageGivesItsToast() throws Exception {
        MainActivity activity = start();
        scan(activity, qrImage("no code here"));
        assertEquals(app.getString(R.string.institution_code_is_invalid), ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs.getString("org_code", ""));

        // An empty file cannot be decoded, so the scanner's failure must lead to the parse-error
        // toast.
        File notAnImage = new File(app.getCacheDir(), "blank.txt");
        new FileOutputStream(notAnImage).close();
        scan(activity, notAnImage.getPath());
        assertEquals(app.getString(R.string.failed_to_parse_the_qr_code), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scanOfAnOrgCodeTheServerDoesNotKnowShowsItsMessage() throws Exception {
        MainActivity activity = start();
        // The code is unknown to the server, so the test waits for the server's message to appear
        // as a toast.
        scan(activity, qrImage("Nowhere|ZZ00000000"));
        AppHost.waitFor(() -> "机构码不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void cameraListArrivingAfterTheCameraFragmentIsGoneIsNoCrash() throws Exception {
        MainActivity activity = start();
        // The fragment is removed first, and observeForever watches the camera list without a
        // lifecycle. The test passes if the list arrives with no crash.
        activity.getSupportFragmentManager().beginTransaction().remove(activity.cameraNoFragment).commitNow();
        boolean[] listed = {false};
        new ViewModelProvider(activity).get(UrlViewModel.class).urls.observeForever(o -> listed[0] = true);
        scan(activity, qrImage("Example School|AB12345678"));
        AppHost.waitFor(() -> listed[0]);
    }

    @Test
    public void cameraListAnswerThatIsNoListKeepsTheConnectionsAndShowsWhy() throws Exception {
        String[] answer = {""};
        // Binding to port 0 on loopback gives a free port. The one-element array lets the handler
        // serve whatever body the loop set last.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            byte[] body = answer[0].getBytes(StandardCharsets.UTF_8);
            // Length -1 tells HttpServer there is no response body, so the first round answers
            // with an empty body.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        prefs.edit().putString("urls_url", "http://127.0.0.1:" + http.getAddress().getPort() + "/").commit();
        new Connection("old", "srt://127.0.0.1:7000").save();
        MainActivity activity = start();
        // Three answers are tried: empty, non-JSON, and JSON without a list. Resetting toasts
        // before each round means the wait sees only that round's toast, and after each one the
        // old row must still exist.
        for (String body : new String[]{"", "<html>", "{\"success\":true}"}) {
            answer[0] = body;
            ShadowToast.reset();
            scan(activity, qrImage("Example School|AB12345678"));
            AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(1, SugarRecord.count(Connection.class, "name = ?", new String[]{"old"}));
        }
        http.stop(0);
    }

    @Test
    public void startWithAnOrgRegistersTheDevice() throws Exception {
        // A stored org name makes start() register the device; the test waits for deviceInfo to
        // hold the server's JSON answer.
        prefs.edit().putString("org_name", "Example School").commit();
        MainActivity activity = start();
        CommonViewModel model = new ViewModelProvider(activity).get(CommonViewModel.class);
        AppHost.waitFor(() -> model.deviceInfo.getValue() != null);
        JSONObject device = new JSONObject(model.deviceInfo.getValue());
        assertEquals("device-1", device.getString("deviceName"));
        assertEquals("dk-example-school", device.getString("dataKey"));
        assertTrue(device.getString("deviceId").startsWith("dev-"));
    }

    @Test
    public void registrationOfAnUnknownOrgShowsTheServersError() throws Exception {
        // The test waits for the toast that carries the server's error for an org it does not
        // know.
        prefs.edit().putString("org_name", "Nowhere").commit();
        start();
        AppHost.waitFor(() -> "机构不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void choosingACameraMakesOnlyThatRowActive() {
        // Rows get fixed ids 1 and 2 with row 1 active, and camera_no starts at 2, yet the spinner
        // is expected at position 0. Selecting position 1 must make only row 2 active and store
        // camera_no as 1.
        Connection first = new Connection(1L, "1号机", "srt://127.0.0.1:9000", "c_001");
        first.active = true;
        first.save();
        new Connection(2L, "2号机", "srt://127.0.0.1:9001", "c_002").save();
        prefs.edit().putInt("camera_no", 2).commit();
        MainActivity activity = start();
        Spinner spinner = activity.findViewById(R.id.camera_no_spinner);
        assertEquals(0, spinner.getSelectedItemPosition());
        spinner.setSelection(1);
        ShadowLooper.idleMainLooper();
        assertFalse(SugarRecord.findById(Connection.class, 1L).active);
        assertTrue(SugarRecord.findById(Connection.class, 2L).active);
        assertEquals(1, prefs.getInt("camera_no", 0));
    }
}
