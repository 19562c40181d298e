/*
 * Checks LaunchActivity's privacy dialog under Robolectric. Each test builds the activity, presses
 * one dialog button through answerPrivacyDialog, then checks the stored preferences and the
 * activity that was started next. Either answer is expected to lead to MainActivity. The refusal
 * test also launches the activity again to check that a stored answer skips the dialog.
 */
package cn.renridex.screencast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * setup() takes the activity through create, start and resume, so the dialog must already be
     * showing. Idling the main looper runs the work the click posted before finishing is checked.
     * The return is the next started activity's intent, which callers dereference.
     */
    private Intent answerPrivacyDialog(int button) {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void agreeingStoresConsentAndOpensMainScreen() {
        Intent next = answerPrivacyDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The default passed to getBoolean is false, so a true result proves each flag was
        // written.
        assertTrue(prefs.getBoolean("privacy_policy_shown", false));
        assertTrue(prefs.getBoolean("privacy_policy_agreed", false));
    }

    @Test
    public void disagreeingStoresRefusalAndStillOpensMainScreenThenLaterStartsSkipTheDialog() {
        Intent next = answerPrivacyDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(prefs.getBoolean("privacy_policy_shown", false));
        // The default here is true, so passing proves a stored false rather than a missing key.
        assertFalse(prefs.getBoolean("privacy_policy_agreed", true));

        // Clearing the latest dialog makes the null check below reflect only the second launch.
        ShadowDialog.reset();
        LaunchActivity again = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
