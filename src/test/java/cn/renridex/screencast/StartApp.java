/*
 * Starts the app the way a launcher tap would, follows its chain of explicit activity starts, and
 * then renders the final screen to a PNG. Each round builds and sets up the activity named by the
 * current intent, delivers the services it started, and drains the main looper. It then confirms a
 * showing AlertDialog if asked to and takes the next activity intent that was started. The loop
 * ends when no intent was started or the intent has no component.
 */
package cn.renridex.screencast;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The start command of the README (not one of the tests): creates the Application from the manifest,
 * launches the launcher activity as Android would, follows the activities it starts (-Dagree accepts the
 * privacy dialog of the first start), and writes a PNG of the last screen, or of its dialog, to
 * -Dscreenshot (target/screen.png by default).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        AppHost host = new AppHost(app);
        Activity activity = null;
        // Each pass uses the intent that the previous activity started, so the app's own sequence
        // of screens is followed in order.
        while (intent != null) {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("Starting " + type.getName());
            // setup() drives create, start, resume and visibility. The service delivery and looper
            // drain must come after it, so that whatever those callbacks start has run before the
            // next intent is read.
            activity = Robolectric.buildActivity(type, intent).setup().get();
            host.deliverStartedServices();
            ShadowLooper.idleMainLooper();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A positive button is pressed only when -Dagree is set and the latest dialog is a
            // showing AlertDialog.
            if (dialog instanceof AlertDialog && dialog.isShowing() && System.getProperty("agree") != null) {
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                ShadowLooper.idleMainLooper();
            }
            intent = shadowOf(activity).getNextStartedActivity();
            // An intent without a component points outside this app, so it ends the chain instead
            // of being loaded as a class.
            if (intent != null && intent.getComponent() == null) {
                System.out.println("Leaves the app with " + intent);
                intent = null;
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that is still showing covers the activity, so its window is drawn instead.
        View root = (dialog != null && dialog.isShowing() ? dialog.getWindow() : activity.getWindow()).getDecorView();
        // Measures and lays out at exactly 720x1280 pixels to match the bitmap, because no real
        // display sizes the views.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String path = System.getProperty("screenshot", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + activity.getClass().getName() + " written to " + path);
    }
}
