/*
 * Activity form that builds and saves a new streaming connection from a URI plus protocol-specific
 * options. Spinner listeners copy the chosen position into mCdn, mPbkeylen, mLatency and
 * mRistProfile, and the URI text watcher toggles which option groups are visible for the typed
 * scheme. onSaveClick reads the fields and those stored choices, validates them in order, stores a
 * Connection through SugarRecord and finishes; a failed check shows a toast and leaves the form
 * open. Toasts go through showToast so at most one is held in mToast, and onPause cancels it.
 */
package cn.renridex.screencast.preference;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.ArrayRes;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import cn.renridex.screencast.Connection;
import cn.renridex.screencast.R;
import cn.renridex.screencast.SettingsUtils;
import cn.renridex.screencast.databinding.WizardBinding;

import com.orm.SugarRecord;

import unnamed.Priority;
import unnamed.RistProfile;
import unnamed.WizardClickListener;
import unnamed.WizardFocusListener;

public class ConnectionWizard extends AppCompatActivity {
    protected static final String TAG = "ConnectionWizard";

    /**
     * The CDN spinner's position indexes this array directly, so its order and length must match
     * R.array.cdn_entries; the chosen value's ordinal is what gets saved as connection.auth.
     */
    protected static final Priority[] mCdnArray = new Priority[] {
            Priority.DEFAULT,
            Priority.RTMP,
            Priority.AKAMAI,
            Priority.LLNW,
            Priority.PERISCOPE
    };

    /**
     * Indexed by the key length spinner's position, so it must line up with
     * R.array.pbkeylen_entries; position 0 gives 16, the same as mPbkeylen's starting value.
     */
    protected static final int[] mPbkeylenArray = new int[] {
            16, 24, 32,
    };

    /**
     * Indexed by the latency spinner's position and kept in step with R.array.latency_entries;
     * position 0 gives 2000, matching mLatency's initial value.
     */
    protected static final int[] mLatencyArray = new int[] {
            2000, 1500, 1000, 500, 0,
    };

    /**
     * Indexed by the RIST profile spinner; onCreate selects position 1, which maps to MAIN and so
     * agrees with mRistProfile's starting value.
     */
    protected static final RistProfile[] mRistProfileArray = new RistProfile[] {
            RistProfile.SIMPLE,
            RistProfile.MAIN,
    };

    protected WizardBinding binding;

    /**
     * Current spinner choices, written by the select listeners below and read only by onSaveClick
     * when it builds the Connection.
     */
    protected Priority mCdn = Priority.DEFAULT;
    protected int mPbkeylen = 16;
    protected int mLatency = 2000;
    protected RistProfile mRistProfile = RistProfile.MAIN;
    /**
     * The toast currently shown, or null; replaced by showToast and cleared by dismissToast.
     */
    protected Toast mToast;

    protected final View.OnFocusChangeListener mFocusListener = new WizardFocusListener(0, this);

    protected final AdapterView.OnItemSelectedListener mCdnSelectListener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            mCdn = mCdnArray[position];
        }
    };

    protected final AdapterView.OnItemSelectedListener mPbkeylenSelectListener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            mPbkeylen = mPbkeylenArray[position];
        }
    };

    protected final AdapterView.OnItemSelectedListener mLatencySelectListener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            mLatency = mLatencyArray[position];
        }
    };

    protected final AdapterView.OnItemSelectedListener mRistProfileSelectListener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            mRistProfile = mRistProfileArray[position];
        }
    };

    /**
     * Runs on every edit of the URI field, so the visible option groups follow the scheme as it is
     * typed or pasted.
     */
    protected final TextWatcher mUriChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                // Trimmed so leading spaces don't hide the scheme; getScheme returns null for text
                // without one, such as "example.com", and that null is passed on as is.
                Uri uri = Uri.parse(s.toString().trim());
                showSupportedOptions(uri.getScheme());
            } catch (NullPointerException e) {
                // Invalid URL, ignore
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    /**
     * No-op base so each spinner listener above overrides only onItemSelected; clearing the
     * selection does nothing, so the last chosen value stays.
     */
    public static class OnItemSelectedListener
            implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Static entry points that forward to the matching private handler on the given instance.
     */
    public static void onSaveButtonClick(ConnectionWizard instance, View v) {
        instance.saveButtonPressed(v);
    }

    public static void onCancelButtonClick(ConnectionWizard instance, View v) {
        instance.cancelButtonPressed(v);
    }

    public static void onConnectionFocusChanged(ConnectionWizard instance, View v, boolean hasFocus) {
        instance.connectionFocusChanged(v, hasFocus);
    }

    private void connectionFocusChanged(View v, boolean hasFocus) {
        // Only losing focus hides the keyboard; gaining focus does nothing here.
        if (!hasFocus) {
            hideKeyboard(v);
        }
    }

    private void saveButtonPressed(View v) {
        onSaveClick();
    }

    private void cancelButtonPressed(View v) {
        finish();
    }

    public void dismissToast() {
        // Nulling after cancel makes repeated calls harmless and tells showToast that nothing is
        // showing.
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
    }

    public void hideKeyboard(View v) {
        final InputMethodManager inputManager =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // If the service is unavailable nothing is hidden; the window token of v selects which
        // window's keyboard is closed.
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Prefills the URI field from the first clipboard item when it holds a URI or text with a
     * supported scheme; otherwise the field is left untouched.
     */
    public void maybePasteUrl() {
        final ClipboardManager clipboard =
                (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        final ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
        String url = null;
        if (clip != null) {
            // Check to see if the URL can be pulled out of a ClipData item.
            ClipData.Item item = clip.getItemAt(0);
            // The item's Uri is preferred; its scheme is checked for null before being tested, and
            // only when it fails does the text fallback run.
            Uri uri = item.getUri();
            if (uri != null && uri.getScheme() != null &&
                    SettingsUtils.UriResult.isSupported(uri.getScheme())) {
                url = uri.toString();
            } else {
                // If the text in the clipboard has a supported scheme, paste that.
                CharSequence text = item.getText();
                if (text != null) {
                    String s = text.toString().trim();
                    Uri u = Uri.parse(s);
                    if (SettingsUtils.UriResult.isSupported(u.getScheme())) {
                        url = s;
                    }
                }
            }
        }
        if (url != null) {
            // setText fires mUriChangeListener, so a pasted URL also reveals the option groups for
            // its scheme.
            binding.connUri.setText(url);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = binding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Set button listeners
        binding.saveButton.setOnClickListener(new WizardClickListener(this, 0));
        binding.cancelButton.setOnClickListener(new WizardClickListener(this, 1));

        // Make hyperlinks clickable
        binding.docsLink.setMovementMethod(LinkMovementMethod.getInstance());
        binding.tutorialLink.setMovementMethod(LinkMovementMethod.getInstance());

        // Set focus change listeners
        binding.connName.setOnFocusChangeListener(mFocusListener);
        // One shared listener instance serves every field and spinner below.
        binding.connUri.setOnFocusChangeListener(mFocusListener);
        binding.cdnSpinner.setOnFocusChangeListener(mFocusListener);
        binding.connUsername.setOnFocusChangeListener(mFocusListener);
        binding.connPassword.setOnFocusChangeListener(mFocusListener);
        binding.connPassphrase.setOnFocusChangeListener(mFocusListener);
        binding.pbkeylenSpinner.setOnFocusChangeListener(mFocusListener);
        binding.latencySpinner.setOnFocusChangeListener(mFocusListener);
        binding.connMaxbw.setOnFocusChangeListener(mFocusListener);
        binding.connStreamid.setOnFocusChangeListener(mFocusListener);
        binding.ristprofileSpinner.setOnFocusChangeListener(mFocusListener);

        // Set spinner configs
        setupSpinner(binding.cdnSpinner, R.array.cdn_entries, mCdnSelectListener);
        setupSpinner(binding.pbkeylenSpinner, R.array.pbkeylen_entries, mPbkeylenSelectListener);
        setupSpinner(binding.latencySpinner, R.array.latency_entries, mLatencySelectListener);
        setupSpinner(binding.ristprofileSpinner, R.array.rist_profile_entries, mRistProfileSelectListener);
        // Must follow setupSpinner because selecting needs the adapter; position 1 maps to MAIN in
        // mRistProfileArray, so the spinner and mRistProfile agree before the user touches it.
        binding.ristprofileSpinner.setSelection(1); // Default: MAIN profile

        // Register a listener to assist in guiding the user for different schemes.
        binding.connUri.addTextChangedListener(mUriChangeListener);

        // Runs after the URI text watcher is registered, so a pasted URL triggers
        // showSupportedOptions.
        maybePasteUrl();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels any pending toast once the activity leaves the foreground.
        dismissToast();
    }

    /**
     * Checks run in a fixed order: empty URI, parse error, login pair, RTMP auth choice, SRT
     * passphrase and stream id. The first failure shows a toast and returns, so nothing is saved
     * until all pass, though fields changed before it, such as cleared credentials or a filled-in
     * title, stay changed in the form.
     */
    public void onSaveClick() {
        // parse the uri
        final String uriText = binding.connUri.getText().toString().trim();
        if (uriText.isEmpty()) {
            showToast(R.string.no_url);
            return;
        }
        SettingsUtils.UriResult parse = SettingsUtils.parseUrl(this, uriText);
        // A null uri signals a failed parse, and parse.error carries the message to show.
        if (parse.uri == null) {
            showToast(parse.error);
            return;
        }

        // SRT and RIST don't use login credentials.
        if (parse.isSrt() || parse.isRist()) {
            // Clearing the fields before reading them keeps credentials typed under an earlier
            // scheme, now hidden, out of the saved connection.
            binding.connUsername.setText("");
            binding.connPassword.setText("");
        }

        final String username = binding.connUsername.getText().toString().trim();
        final String password = binding.connPassword.getText().toString().trim();
        // True when exactly one is empty: username "bob" with an empty password gives false !=
        // true, so the toast is shown.
        if (username.isEmpty() != password.isEmpty()) {
            showToast(R.string.need_login_pass);
            return;
        } // else username/password is both set and both non-empty, or both are empty, which is fine

        // verify cdn selection
        if (parse.isRtmp()) {
            // For RTMP the credentials and CDN choice must agree: credentials with DEFAULT or
            // PERISCOPE give need_set_auth, while RTMP, LLNW or AKAMAI without credentials give
            // need_login_pass.
            boolean mustAuth = mCdn == Priority.RTMP
                    || mCdn == Priority.LLNW
                    || mCdn == Priority.AKAMAI;
            if (!username.isEmpty() && !mustAuth) {
                showToast(R.string.need_set_auth);
                return;
            } else if (username.isEmpty() && mustAuth) {
                showToast(R.string.need_login_pass);
                return;
            }
        }

        String title = binding.connName.getText().toString().trim();
        if (title.isEmpty()) {
            // With no name given, the parsed host is written into the field and read back, so the
            // form shows the name that gets saved.
            binding.connName.setText(parse.host);
            title = binding.connName.getText().toString();
        }

        // Counted before the new record is saved, so zero means this one will be the only
        // connection.
        final long numConnections = SugarRecord.count(Connection.class);
        final Connection connection = new Connection(title, parse.uri);
        if (numConnections == 0) {
            // by default, mark as active if there are no other connections
            connection.active = Boolean.TRUE;
        }

        if (!username.isEmpty()) {
            connection.username = username;
            connection.password = password;
        }

        if (parse.isRtmp()) {
            // The enum ordinal is stored, so reordering Priority would change how saved values map
            // back; every non-RTMP connection gets 0.
            connection.auth = mCdn.ordinal();
        } else {
            connection.auth = 0;
        }

        // Save SRT-specific data
        if (parse.isSrt()) {
            String passphrase = binding.connPassphrase.getText().toString().trim();
            if (!passphrase.isEmpty()) {
                // A non-empty passphrase must be 10 to 79 characters inclusive; an empty one
                // leaves passphrase unset, but key length and latency are still saved.
                if (passphrase.length() < 10) {
                    showToast(R.string.passphrase_too_short);
                    return;
                } else if (passphrase.length() > 79) {
                    showToast(R.string.passphrase_too_long);
                    return;
                }
                connection.passphrase = passphrase;
            }
            connection.pbkeylen = mPbkeylen;
            connection.latency = mLatency;

            try {
                // The text is not trimmed; empty, non-numeric or overflowing input throws
                // NumberFormatException and is ignored, and zero or negative values also leave
                // maxbw unset.
                int maxbw = Integer.parseInt(binding.connMaxbw.getText().toString());
                if (maxbw > 0) {
                    connection.maxbw = maxbw;
                }
            } catch (NumberFormatException e) {
                // Invalid maxbw number, ignore
            }

            String streamid = binding.connStreamid.getText().toString().trim();
            if (!streamid.isEmpty()) {
                // Stream ids up to 512 characters are accepted; 513 or more stops the save.
                if (streamid.length() > 512) {
                    showToast(R.string.streamid_too_long);
                    return;
                }
                connection.streamid = streamid;
            }
        }

        if (parse.isRist()) {
            // Stored as the enum ordinal, like auth above.
            connection.ristProfile = mRistProfile.ordinal();
        }

        // Reached only after every check has passed; finish then closes the wizard.
        connection.save();
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Treats the up arrow as a back press before letting the superclass handle it.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void setupSpinner(
            Spinner spinner,
            @ArrayRes
            int arrayRes,
            AdapterView.OnItemSelectedListener listener) {
        final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                arrayRes, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(listener);
    }

    /**
     * Shows each option group only for the scheme that uses it: CDN for RTMP, credentials for RTMP
     * or RTSP, passphrase, key length, latency, bandwidth and stream id for SRT, profile for RIST.
     * Hidden groups use GONE so they take no space.
     */
    public void showSupportedOptions(String scheme) {
        final boolean isRtmp = SettingsUtils.UriResult.isRtmp(scheme);
        final boolean isRtsp = SettingsUtils.UriResult.isRtsp(scheme);
        final boolean isSrt = SettingsUtils.UriResult.isSrt(scheme);
        final boolean isRist = SettingsUtils.UriResult.isRist(scheme);

        binding.cdnWrapper.setVisibility(isRtmp ? View.VISIBLE : View.GONE);
        binding.usernameWrapper.setVisibility((isRtmp || isRtsp) ? View.VISIBLE : View.GONE);
        binding.passwordWrapper.setVisibility((isRtmp || isRtsp) ? View.VISIBLE : View.GONE);
        binding.passphraseWrapper.setVisibility(isSrt ? View.VISIBLE : View.GONE);
        binding.pbkeylenWrapper.setVisibility(isSrt ? View.VISIBLE : View.GONE);
        binding.latencyWrapper.setVisibility(isSrt ? View.VISIBLE : View.GONE);
        binding.maxbwWrapper.setVisibility(isSrt ? View.VISIBLE : View.GONE);
        binding.streamidWrapper.setVisibility(isSrt ? View.VISIBLE : View.GONE);
        binding.ristprofileWrapper.setVisibility(isRist ? View.VISIBLE : View.GONE);

        // RTMP is tested before RIST, and every other scheme, including SRT, RTSP or none, gets
        // the generic hint.
        final @StringRes int hintStringRes =
                isRtmp ? R.string.wizard_hint_rtmp :
                isRist ? R.string.wizard_hint_rist :
                R.string.wizard_hint;
        binding.wizardHint.setText(hintStringRes);
    }

    public void showToast(@StringRes int messageId) {
        showToast(Toast.makeText(ConnectionWizard.this, messageId, Toast.LENGTH_LONG));
    }

    public void showToast(String message) {
        showToast(Toast.makeText(ConnectionWizard.this, message, Toast.LENGTH_LONG));
    }

    public void showToast(Toast toast) {
        // Skipped while finishing, so a closing activity shows no toast; otherwise the new toast
        // replaces and cancels the previous one.
        if (!isFinishing()) {
            // dismiss any previous toast
            dismissToast();

            mToast = toast;
            mToast.show();
        }
    }
}
