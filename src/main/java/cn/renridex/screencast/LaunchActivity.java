/*
 * Acts as the entry screen. On every start it reads a "shown" flag from the default shared
 * preferences and either forwards straight to MainActivity or first shows a privacy policy dialog
 * that cannot be cancelled. Both the agree and the disagree button record that the policy was
 * shown and store the answer, then launch MainActivity and finish this activity. The stored answer
 * can be read anywhere through hasUserAgreedToPrivacyPolicy. Public static forwarders expose the
 * private handlers to callers outside the class.
 */
package cn.renridex.screencast;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import unnamed.PrivacyPolicyClickListener;

public final class LaunchActivity extends AppCompatActivity {
    /**
     * The shown key decides whether the dialog appears again. The agreed key holds the answer and
     * reads as false until agree is pressed.
     */
    private static final String PREF_PRIVACY_POLICY_SHOWN = "privacy_policy_shown";
    private static final String PREF_PRIVACY_POLICY_AGREED = "privacy_policy_agreed";
    private final String TAG = LaunchActivity.class.getSimpleName();
    /**
     * The dialog on screen, if any; it is kept so that a new dialog can dismiss the previous one
     * before showing itself.
     */
    private AlertDialog mAlert;

    /**
     * A missing key reads as false, so a fresh install goes to the dialog. Once either button has
     * written true, every later start forwards immediately.
     */
    private void checkAndShowPrivacyPolicy() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean privacyPolicyShown = sharedPreferences.getBoolean(PREF_PRIVACY_POLICY_SHOWN, false);
        
        if (!privacyPolicyShown) {
            showPrivacyPolicyDialog();
        } else {
            launch();
        }
    }

    private void dismissDialog() {
        if (mAlert != null && mAlert.isShowing()) {
            mAlert.dismiss();
        }
    }

    private Intent getLaunchIntent() {
        return new Intent(this, MainActivity.class);
    }

    /**
     * These forwarders take the activity explicitly, so code without access to the private
     * handlers can still trigger them.
     */
    public static void onPrivacyPolicyAgreed(LaunchActivity activity, DialogInterface dialogInterface, int which) {
        activity.handlePrivacyPolicyAgreed(dialogInterface, which);
    }

    
    public static void onPrivacyPolicyDisagreed(LaunchActivity activity, DialogInterface dialogInterface, int which) {
        activity.handlePrivacyPolicyDisagreed(dialogInterface, which);
    }
    
    /**
     * Returns false both before any choice and after a disagree, so callers cannot tell those two
     * cases apart.
     */
    public static boolean hasUserAgreedToPrivacyPolicy(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean(PREF_PRIVACY_POLICY_AGREED, false);
    }

    public static void onQuitClicked(LaunchActivity activity, DialogInterface dialogInterface, int which) {
        activity.handleQuitClicked(dialogInterface, which);
    }

    public static void invokeOpenPrivacyPolicyUrl(LaunchActivity activity) {
        activity.openPrivacyPolicyUrl();
    }

    /**
     * Closes only this activity, without launching MainActivity or writing preferences, so the
     * next start runs the check again.
     */
    private void handleQuitClicked(DialogInterface dialogInterface, int which) {
        finish();
    }   
    
    private void handlePrivacyPolicyDisagreed(DialogInterface dialogInterface, int which) {
        // Mark that the privacy policy has been shown and the user disagreed
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // apply writes to disk asynchronously but updates the in-memory values at once, so
        // launching without waiting still lets later reads in this process see the new flags.
        sharedPreferences.edit()
            .putBoolean(PREF_PRIVACY_POLICY_SHOWN, true)
            .putBoolean(PREF_PRIVACY_POLICY_AGREED, false)
            .apply();
        
        // Proceed with launching the app
        launch();
    }

    private void handlePrivacyPolicyAgreed(DialogInterface dialogInterface, int which) {
        // Mark that the privacy policy has been shown and the user agreed
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPreferences.edit()
            .putBoolean(PREF_PRIVACY_POLICY_SHOWN, true)
            .putBoolean(PREF_PRIVACY_POLICY_AGREED, true)
            .apply();
        
        // Proceed with launching the app
        launch();
    }

    /**
     * Hands the configured address to whatever app handles ACTION_VIEW. The dialog stays open
     * behind it.
     */
    private void openPrivacyPolicyUrl() {
        try {
            String privacyPolicyUrl = getString(R.string.privacy_policy_url);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicyUrl));
            startActivity(intent);
        } catch (Exception e) {
            // Ignore failures, e.g. when no browser is available
        }
    }   
    
    /**
     * Builds a permission-denied dialog that cannot be cancelled. Below Android 10 (Q) it shows
     * one hint string, and from Q on it shows another. The negative button carries the quit label
     * and a PrivacyPolicyClickListener with code 2, while the caller supplies the positive label
     * and action.
     */
    private void showDialog(@StringRes int positiveTextId, DialogInterface.OnClickListener positiveButtonListener) {
        @StringRes int errorTextId = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? R.string.permissions_denied_hint : R.string.permissions_denied_hint_q;
        showDialog(new AlertDialog.Builder(this).setTitle(R.string.permissions_denied).setMessage(errorTextId).setNegativeButton(R.string.permissions_quit, new PrivacyPolicyClickListener(this, 2)).setPositiveButton(positiveTextId, positiveButtonListener).setCancelable(false));
    }

    private void showPrivacyPolicyDialog() {
        // Create a custom view for the dialog that can hold a scrollable message
        ScrollView scrollView = new ScrollView(this);
        TextView textView = new TextView(this);
        
        // Add some padding for better readability
        textView.setPadding(60, 40, 60, 40);
        textView.setTextSize(15);
        
        // Dark text color for better readability
        textView.setTextColor(getResources().getColor(android.R.color.black));
        
        // Set background color to white for better contrast
        textView.setBackgroundColor(getResources().getColor(android.R.color.white));
        
        // Add line spacing for better readability
        textView.setLineSpacing(8, 1.3f);
        
        // Set rounded corners for background with white color
        GradientDrawable background = new GradientDrawable();
        background.setColor(getResources().getColor(android.R.color.white));
        background.setCornerRadius(16);
        textView.setBackground(background);
        
        // Get the privacy policy text
        String privacyText = getString(R.string.privacy_policy_message);
        String linkText = getString(R.string.privacy_policy_link_text);
        // The link text goes last, after a blank line, so that only that tail becomes clickable.
        String fullText = privacyText + "\n\n" + linkText;
        
        SpannableString spannableString = new SpannableString(fullText);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                invokeOpenPrivacyPolicyUrl(LaunchActivity.this);
            }
        };
        
        // With a 100-character message and a 4-character link text, fullText is 106 characters
        // long, so linkStart is 102 and linkEnd is 106. EXCLUSIVE_EXCLUSIVE stops the span from
        // growing when text is inserted at its edges.
        int linkStart = fullText.indexOf(linkText);
        int linkEnd = linkStart + linkText.length();
        spannableString.setSpan(clickableSpan, linkStart, linkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        textView.setText(spannableString);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        scrollView.addView(textView);
        
        // Add padding to the scroll view
        scrollView.setPadding(20, 20, 20, 20);
        
        // Set layout parameters to a reasonable size
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, 
            (int)(getResources().getDisplayMetrics().heightPixels * 0.6)
        ));
        
        // Set rounded corners for the scroll view with a transparent color
        GradientDrawable dialogBackground = new GradientDrawable();
        dialogBackground.setColor(getResources().getColor(android.R.color.transparent));
        dialogBackground.setCornerRadius(20);
        scrollView.setBackground(dialogBackground);
        
        // Uses the platform light Material dialog theme instead of the app theme. Because it
        // cannot be cancelled, back presses and outside taps do nothing, and only the two buttons
        // close it.
        AlertDialog dialog = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog)
            .setTitle(R.string.privacy_policy_title)
            .setView(scrollView)
            .setCancelable(false)
            .setNegativeButton(R.string.privacy_policy_disagree, 
                new PrivacyPolicyClickListener(this, 0))
            .setPositiveButton(R.string.privacy_policy_agree, 
                new PrivacyPolicyClickListener(this, 1))
            .create();
        // A start while the dialog is still open replaces it instead of stacking a second one.
        dismissDialog();
        dialog.show();
        // Stored after showing, so a later dismissDialog call can close this instance.
        mAlert = dialog;
    }
    
    /**
     * CLEAR_TOP together with SINGLE_TOP reuses a MainActivity already in the task instead of
     * stacking a new one. Calling finish removes this screen, so back does not return to it.
     */
    public void launch() {
        Intent launchIntent = getLaunchIntent();
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(launchIntent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {supportActionBar.hide();}
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, not only on creation, so coming back to this activity repeats the
        // check.
        checkAndShowPrivacyPolicy();
    }

    private void showDialog(AlertDialog.Builder builder) {
        // Skips the dialog while the activity is closing, so no window is attached to a screen
        // that is going away.
        if (!isFinishing()) {
            dismissDialog();
            mAlert = builder.show();
        }
    }
}
