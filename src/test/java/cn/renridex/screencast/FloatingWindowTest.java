/*
 * Tests the floating overlay service, and the cast stopping when the screen turns off. The overlay
 * tests drive FloatingWindowService directly through startCommand with action intents and inspect
 * the views held by the shadow window manager. The screen-off test uses AppHost and ScreenDevice
 * to start a cast, then broadcasts ACTION_SCREEN_OFF. setUp restarts the app process and grants
 * the overlay permission, which a test may take back before showing.
 */
package cn.renridex.screencast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ScreenDevice.ShadowProjectionManager.class, ScreenDevice.ShadowProjection.class,
        ScreenDevice.ShadowEncoder.class})
public class FloatingWindowTest {
    private ScreencastApplication app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.startProcess();
        // Granted by default so SHOW can add its view; one test revokes it.
        ShadowSettings.setCanDrawOverlays(true);
    }

    private List<View> overlays() {
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // These are the views added and not yet removed, so the list size follows show and hide.
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    private static Intent action(String action) {
        return new Intent(action);
    }

    @Test
    public void overlayShowsTheRecordingStateAndTimeCodeAndHides() throws InterruptedException {
        ServiceController<FloatingWindowService> controller = Robolectric.buildService(FloatingWindowService.class).create();
        controller.withIntent(action(FloatingWindowService.ACTION_SHOW)).startCommand(0, 1);
        assertEquals(1, overlays().size());
        View overlay = overlays().get(0);
        TextView timeCode = overlay.findViewById(R.id.tv_timecode);
        // A fresh overlay shows a zero time code before any recording status arrives.
        assertEquals("00:00:00", timeCode.getText().toString());

        controller.withIntent(action(FloatingWindowService.ACTION_UPDATE_STATUS)
                .putExtra(FloatingWindowService.EXTRA_IS_RECORDING, true)).startCommand(0, 2);
        // The time code counts wall-clock time, updated each second of the main looper
        Thread.sleep(2100);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("00:00:02", timeCode.getText().toString());
        // While recording, the toggle button is described as the stop action.
        assertEquals(app.getString(R.string.floating_window_stop),
                overlay.findViewById(R.id.btn_toggle_recording).getContentDescription().toString());

        overlay.findViewById(R.id.btn_toggle_recording).performClick();
        // The click does not toggle in place; it starts MainActivity with the TOGGLE_RECORDING
        // action, which shows up on the service's shadow.
        Intent toggle = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("TOGGLE_RECORDING", toggle.getAction());
        assertEquals(MainActivity.class.getName(), toggle.getComponent().getClassName());

        controller.withIntent(action(FloatingWindowService.ACTION_HIDE)).startCommand(0, 3);
        // HIDE removes the view the window manager held.
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void showWithoutOverlayPermissionShowsNothing() {
        // Without the permission, SHOW must add nothing to the window manager.
        ShadowSettings.setCanDrawOverlays(false);
        Robolectric.buildService(FloatingWindowService.class).create()
                .withIntent(action(FloatingWindowService.ACTION_SHOW)).startCommand(0, 1);
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void screenTurningOffStopsTheCast() throws Exception {
        AppHost host = new AppHost(app);
        ScreenDevice.install(app);
        Connection connection = new Connection("cam", "srt://127.0.0.1:19005");
        connection.active = true;
        connection.save();
        MainActivity activity = ScreenDevice.startCast(host, false);
        StreamerService service = host.service(StreamerService.class);
        assertTrue(service.isBroadcastOn());

        // Running the main looper delivers the broadcast to the registered receiver. The cast then
        // stops and the main screen's status text returns to the start label.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertFalse(service.isBroadcastOn());
        assertEquals(app.getString(R.string.start_live), ((TextView) activity.findViewById(R.id.live_status)).getText().toString());
    }
}
