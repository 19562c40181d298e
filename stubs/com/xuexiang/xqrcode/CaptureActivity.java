// Stand-in for the XQRCode library's scanner screen: it reads the QR code of the image file that the
// setting XQRCode.IMAGE_PATH_KEY names, and returns RESULT_OK with the result type and text.
package com.xuexiang.xqrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = PreferenceManager.getDefaultSharedPreferences(this).getString(XQRCode.IMAGE_PATH_KEY, null);
        String text = path == null ? null : decode(path);
        Intent result = new Intent();
        result.putExtra(XQRCode.RESULT_TYPE, text == null ? XQRCode.RESULT_FAILED : XQRCode.RESULT_SUCCESS);
        result.putExtra(XQRCode.RESULT_DATA, text == null ? "" : text);
        // Finishes at once after one decode of a stored image, whereas XQRCode's screen keeps
        // scanning the camera picture until a code is read or the user leaves.
        setResult(RESULT_OK, result);
        finish();
    }

    private static String decode(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
