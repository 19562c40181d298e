package cn.renridex.screencast;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.ArraySet;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class ExportGroveActivity extends AppCompatActivity {

    private static final String TAG = "ExportGroveActivity";

    /**
     * These positions must match the order of the fixed rows in grove_export_parameters;
     * connection rows start right after them at CONNECTION_START_POS.
     */
    private static final int VIDEO_ITEM_POS = 0;
    private static final int AUDIO_ITEM_POS = 1;
    private static final int RECORD_ITEM_POS = 2;
    private static final int CONNECTION_START_POS = 3;

    private static final int COLOR_BLACK = 0xFF000000;
    private static final int COLOR_WHITE = 0xFFFFFFFF;

    /**
     * Side length of the QR bitmap in pixels. It is 800 until the first layout, after which sizeQr
     * overwrites it.
     */
    private int CODE_SIZE = 800;

    ImageView qrView;
    TextView linkText;
    ListView itemsTable;
    Button btnCopy;
    Button btnShare;

    List<Connection> connectionList;
    /**
     * Holds list positions, not connections; each one is mapped back to a settings group or a
     * connection in generateLink.
     */
    Set<Integer> selectedItems;

    private String generateLink() {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("larix");
        builder.authority("set");
        builder.appendPath("v1");

        // Every selected item appends its own query parameters to the same builder, so the link's
        // parameter order follows the set's iteration order.
        for (int pos : selectedItems) {
            switch (pos) {
                case VIDEO_ITEM_POS:
                    SettingsUtils.groveVideoConfig(this, builder);
                    break;
                case AUDIO_ITEM_POS:
                    SettingsUtils.groveAudioConfig(this, builder);
                    break;
                case RECORD_ITEM_POS:
                    SettingsUtils.groveRecordConfig(this, builder);
                    break;
                default:
                    // Row index minus 3 gives the connectionList index, e.g. row 5 is connection
                    // 2. This holds because the list rows are appended in connectionList order.
                    Connection connection = connectionList.get(pos - CONNECTION_START_POS);
                    if (connection != null) {
                        SettingsUtils.connToGrove(connection, builder);
                    }
                    break;
            }
        }

        return builder.build().toString();
    }

    public void copyLink() {
        String link = linkText.getText().toString();

        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        CharSequence label = getText(R.string.grove_link_label);
        ClipData clip = ClipData.newPlainText(label, link);

        clipboard.setPrimaryClip(clip);
    }

    public Bitmap encodeAsBitmap(String stringToEncode) throws WriterException {
        BitMatrix bitMatrix;
        try {
            // An IllegalArgumentException from the writer yields a null bitmap, which clears the
            // image; a WriterException propagates to updateQR.
            bitMatrix = new MultiFormatWriter().encode(
                    stringToEncode,
                    BarcodeFormat.QR_CODE,
                    CODE_SIZE, CODE_SIZE, null);
        } catch (IllegalArgumentException ignored) {
            return null;
        }

        int bitMatrixWidth = bitMatrix.getWidth();
        int bitMatrixHeight = bitMatrix.getHeight();

        int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];

        // The pixels are filled row by row: module (x, y) lands at index y * width + x, black
        // where the module is set and white elsewhere.
        for (int y = 0; y < bitMatrixHeight; y++) {
            int offset = y * bitMatrixWidth;

            for (int x = 0; x < bitMatrixWidth; x++) {
                pixels[offset + x] = bitMatrix.get(x, y) ?
                        COLOR_BLACK : COLOR_WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, bitMatrixWidth, 0, 0, bitMatrixWidth, bitMatrixHeight);
        return bitmap;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export_grove);

        qrView = findViewById(R.id.qr_image);
        linkText = findViewById(R.id.link_text);
        itemsTable = findViewById(R.id.items_table);
        btnCopy = findViewById(R.id.btn_copy);
        btnShare = findViewById(R.id.btn_share);

        btnCopy.setOnClickListener(view -> copyLink());
        btnShare.setOnClickListener(view -> shareLink());

        selectedItems = new ArraySet<>();

        // Connections are sorted by name, so their row order matches their index in
        // connectionList.
        connectionList = SugarRecord.find(Connection.class, null, null, null,"name", null);        

        String[] exportParams = getResources().getStringArray(R.array.grove_export_parameters);

        List<String> itemList = new ArrayList<>(Arrays.asList(exportParams));
        for (Connection item : connectionList) {
            itemList.add(item.name);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_checked, itemList);

        itemsTable.setAdapter(adapter);

        // Active connections start checked, and they are added to selectedItems too so the set
        // agrees with the checkboxes. No QR is drawn here; the first one comes from the layout
        // listener.
        int pos = CONNECTION_START_POS;
        for (Connection connection : connectionList) {
            if (connection.active) {
                selectedItems.add(pos);
                itemsTable.setItemChecked(pos, true);
            }
            ++pos;
        }

        // Reads the row's state after the list has already toggled it. position is boxed, so remove
        // takes the Integer element, not an index.
        itemsTable.setOnItemClickListener((adapterView, view, position, id) -> {
            CheckedTextView checkedTextView = (CheckedTextView) view;
            if (checkedTextView.isChecked()) {
                selectedItems.add(position);
            } else {
                selectedItems.remove(position);
            }
            updateQR();
        });

        // This fires on each layout of the QR view, including the first, and that is what renders
        // the initial code at the view's real size.
        qrView.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                sizeQr(right - left, bottom - top));
    }

    /**
     * Shares whatever link text is currently shown, without regenerating it.
     */
    public void shareLink() {
        String link = linkText.getText().toString();

        CharSequence label = getText(R.string.grove_link_label);

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, label);
        sendIntent.putExtra(Intent.EXTRA_TEXT, link);
        Intent shareIntent = Intent.createChooser(sendIntent, label);
        startActivity(shareIntent);
    }

    public void sizeQr(int w, int h) {
        // The smaller side is used so the square fits. Above 800 it is halved, then the low two
        // bits are cleared to round down to a multiple of 4: 1050x1200 gives 1050, then 525, then
        // 524.
        int size = Math.min(w, h);
        CODE_SIZE = size;

        if (CODE_SIZE > 800) {
            CODE_SIZE /= 2;
        }
        CODE_SIZE &= ~0x03;
        updateQR();
    }

    public void updateQR() {
        try {
            String link = generateLink();
            // A null bitmap from encodeAsBitmap clears the image while the link text is still
            // updated.
            qrView.setImageBitmap(encodeAsBitmap(link));

            linkText.setText(link);
        } catch (Exception e) {
            // A stale QR and link would no longer match the selection
            qrView.setImageBitmap(null);
            linkText.setText(null);
            // The exception's message is shown so that the failure is visible after both views are
            // cleared.
            Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
